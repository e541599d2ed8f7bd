/*
 * Shows two buttons that each open a text encryption screen: the normal one starts
 * TextCodeActivity and the top-level one starts TextCodeNewActivity. Page views are reported to
 * StatService between view creation and destruction.
 */
package cn.renrevik.easyencryption.ui.fragment;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.renrevik.easyencryption.R;
import cn.renrevik.easyencryption.ui.activity.TextCodeActivity;
import cn.renrevik.easyencryption.ui.activity.TextCodeNewActivity;

import com.baidu.mobstat.StatService;

public class WordsFragment extends BaseFragment implements View.OnClickListener{
    private View rootView;
    TextView normalEncode;
    TextView topLevelEncode;
    private static final String TAG = "WordsFragment";

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with no parent, so the container's layout parameters are not applied to the
        // root.
        rootView = inflater.inflate(R.layout.fragment_layout_words, null);
        normalEncode=(TextView)rootView.findViewById(R.id.normal_encode) ;
        topLevelEncode =(TextView)rootView.findViewById(R.id.top_level_encode) ;
        normalEncode.setOnClickListener(this);
        topLevelEncode .setOnClickListener(this);
        // Matched by onPageEnd in onDestroyView so each view lifetime counts as one visit.
        StatService.onPageStart(getActivity(), "WordsFragment");
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        StatService.onPageEnd(getActivity(), "WordsFragment");
    }

    @Override
    public void onResume() {
        super.onResume();
    }
    @Override
    public void onClick(View view) {
        // Both buttons share this listener and are told apart by view id; any other id does
        // nothing.
        switch (view.getId()){
         case  R.id.normal_encode:
             Intent  intentT=new Intent(getActivity(),TextCodeActivity.class);
             startActivity(intentT);
             break;
         case  R.id.top_level_encode:
             Intent  intentL=new Intent(getActivity(),TextCodeNewActivity.class);
             startActivity(intentL);
             break;
            default:
                break;
        }
    }

}
