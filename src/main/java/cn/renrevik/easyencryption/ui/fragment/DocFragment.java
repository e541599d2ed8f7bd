package cn.renrevik.easyencryption.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.renrevik.easyencryption.R;

import com.baidu.mobstat.StatService;

/**
 * The doc tab: encrypt a picked file to send it or to keep it locally, and the entries to the
 * voice and text screens. BaseCodeFragment handles every click.
 */
public class DocFragment extends BaseCodeFragment {
    private static final String TAG = "DocFragment";

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_layout_doc, null);
        rootView.findViewById(R.id.pick_file_send).setOnClickListener(this);
        rootView.findViewById(R.id.local_file_save).setOnClickListener(this);
        rootView.findViewById(R.id.voice_layout1).setOnClickListener(this);
        rootView.findViewById(R.id.text_layout).setOnClickListener(this);
        StatService.onPageStart(getActivity(), TAG);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        StatService.onPageEnd(getActivity(), TAG);
    }
}
