/*
 * Shows three buttons for taking a photo, picking a photo and taking a video. Click handling, like
 * the rootView field, comes from BaseCodeFragment, since the buttons are given this fragment as
 * their listener. Baidu statistics page tracking starts when the view is created and ends when it
 * is destroyed.
 */
package cn.renrevik.easyencryption.ui.fragment;

import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.renrevik.easyencryption.R;

import com.baidu.mobstat.StatService;

public class CameraFragment extends BaseCodeFragment {
    private static final String TAG = "CameraFragment";

    private TextView take_photo, pick_photo, take_video;

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_layout_camera, null);
        take_photo = (TextView) rootView.findViewById(R.id.take_photo);
        pick_photo = (TextView) rootView.findViewById(R.id.pick_photo);
        take_video = (TextView) rootView.findViewById(R.id.take_video);
        take_photo.setOnClickListener(this);
        pick_photo.setOnClickListener(this);
        take_video.setOnClickListener(this);
        // Paired with onPageEnd in onDestroyView, so tracking spans the lifetime of the view
        // rather than the fragment.
        StatService.onPageStart(getActivity(), TAG);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        StatService.onPageEnd(getActivity(), TAG);
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
