/*
 * Loads the tutorial list from the server each time the view is created and shows it in a ListView
 * through TutorialAdapter. doTask sends the current user's id and telephone as parameters.
 * onResponse parses the resultObj array into TutorialInfo objects and refills the list given to
 * the adapter. Failed, empty or malformed responses leave the shown list as it was.
 */
package cn.renrevik.easyencryption.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import cn.renrevik.easyencryption.R;
import cn.renrevik.easyencryption.application.BaseApplication;
import cn.renrevik.easyencryption.bean.TutorialInfo;
import cn.renrevik.easyencryption.ui.adapter.TutorialAdapter;
import cn.renrevik.easyencryption.utils.GSonUtil;
import cn.renrevik.easyencryption.utils.VolleyUtil;

import com.baidu.mobstat.StatService;
import com.google.gson.reflect.TypeToken;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The tutorials page (易学堂): the list of tutorial videos from appVt/queryVt, shown through
 * TutorialAdapter, which starts the comment screen from this fragment.
 */
public class EasyLearnFragmentText extends BaseFragment implements VolleyUtil.NetWorkCallback {
    private static final String TAG = "EasyLearnFragmentText";
    private View rootView;
    private TutorialAdapter adapter;
    /**
     * Given to the adapter at creation and refilled in place by onResponse.
     */
    private List<TutorialInfo> tutorials = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_layout_easylearn, null);
        adapter = new TutorialAdapter(getActivity(), tutorials, this);
        ((ListView) rootView.findViewById(R.id.tutorial_list)).setAdapter(adapter);
        StatService.onPageStart(getActivity(), TAG);
        // Each view creation fetches the list again.
        doTask();
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        StatService.onPageEnd(getActivity(), TAG);
    }

    private void doTask() {
        // With no logged-in user, the request goes out with empty parameters.
        String params = BaseApplication.curUser == null ? "" : "userid=" + BaseApplication.curUser.getId()
                + "&telephone=" + BaseApplication.curUser.getAccountTelephone();
        VolleyUtil volleyUtil = new VolleyUtil(getActivity(), this);
        volleyUtil.getFromService(params, "http://app.example/appVt/queryVt", null, getActivity(), false, false);
    }

    @Override
    public void onResponse(JSONObject result, boolean isSuccess, String json) {
        // A failed call, or a missing or null resultObj, leaves the current list alone.
        if (!isSuccess || result.isNull("resultObj")) {
            return;
        }
        try {
            List<TutorialInfo> list = GSonUtil.createGSon().fromJson(result.getJSONArray("resultObj").toString(),
                    new TypeToken<List<TutorialInfo>>() {
                    }.getType());
            // Replaced as a whole, then refreshData redraws the rows.
            tutorials.clear();
            tutorials.addAll(list);
            adapter.refreshData();
        } catch (JSONException e) {
            Log.d(TAG, "JSONException " + e.getMessage());
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // Network errors are only logged; the list keeps its earlier contents.
        Log.d(TAG, "onErrorResponse");
    }
}
