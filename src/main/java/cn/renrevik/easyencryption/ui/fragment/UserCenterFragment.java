/*
 * Shows the signed-in user's phone number, nickname and avatar, routes taps on the avatar and menu
 * rows to other activities, and displays the remaining VIP days fetched from the server. Profile
 * fields come from the static BaseApplication.curUser when the view is built, and again when
 * UserInfoActivity returns with request code 200. On each resume, unless MiMiHomeActivity.type is
 * "skip", doTask sends an orders request through VolleyUtil, which calls back onResponse or
 * onErrorResponse on this fragment. Baidu page statistics start in onCreateView and end in
 * onDestroyView, so the two calls stay paired for each view.
 */
package cn.renrevik.easyencryption.ui.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.renrevik.easyencryption.R;
import cn.renrevik.easyencryption.application.BaseApplication;
import cn.renrevik.easyencryption.easeui.ui.EaseShowBigImageActivity;
import cn.renrevik.easyencryption.ui.activity.MemberCenterActivity;
import cn.renrevik.easyencryption.ui.activity.MessageCenterActivity;
import cn.renrevik.easyencryption.ui.activity.MiMiHomeActivity;
import cn.renrevik.easyencryption.ui.activity.SatisfactionActivity;
import cn.renrevik.easyencryption.ui.activity.SettingActivity;
import cn.renrevik.easyencryption.ui.activity.UserInfoActivity;
import cn.renrevik.easyencryption.ui.widgets.myview.CircleNetworkImage;
import cn.renrevik.easyencryption.utils.StringUtils;
import cn.renrevik.easyencryption.utils.Utils;
import cn.renrevik.easyencryption.utils.VolleyUtil;

import com.baidu.mobstat.StatService;
import com.android.volley.VolleyError;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserCenterFragment extends BaseFragment implements View.OnClickListener,VolleyUtil.NetWorkCallback
{
    private static final String TAG="UserCenterFragment";

    private CircleNetworkImage userHeadimgIV;
    private TextView usernameTV;
    private TextView accountTV;
    private TextView vipDays;

    /**
     * Path of the shared DCIM directory on external storage, ending in a separator, computed once
     * when the class loads.
     */
    public static String pathDcim= Environment.getExternalStorageDirectory() + File.separator + Environment.DIRECTORY_DCIM+File.separator;
    private Uri selectedImage;
    private String pictureName;

    private View rootView;
    private VolleyUtil volleyUtil;

    @Override
    @RequiresApi(api = 21)
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle
            savedInstanceState) {
        rootView=inflater.inflate(R.layout.fragment_layout_usercenter,null);
        usernameTV=(TextView)rootView.findViewById(R.id.username);
        accountTV=(TextView)rootView.findViewById(R.id.user_account);
        vipDays=(TextView)rootView.findViewById(R.id.vip_day) ;
        userHeadimgIV=(CircleNetworkImage)rootView.findViewById(R.id.user_headimg);
        userHeadimgIV.setOnClickListener(this);
        rootView.findViewById(R.id.label_manage_row).setOnClickListener(this);
        rootView.findViewById(R.id.message_center_row).setOnClickListener(this);
        rootView.findViewById(R.id.setting_row).setOnClickListener(this);
        rootView.findViewById(R.id.member_center_row).setOnClickListener(this);
        rootView.findViewById(R.id.satisfaction_survey_row).setOnClickListener(this);

        volleyUtil = new VolleyUtil(getActivity(), this);

        // With no current user, the labels keep their layout text and no avatar is loaded.
        if (BaseApplication.curUser!=null){
            accountTV.setText(BaseApplication.curUser.getAccountTelephone());
            usernameTV.setText(BaseApplication.curUser.getAccountNickname());
            // The avatar URL is the storage prefix followed by the phone number, so a user with
            // phone 13800000000 loads from that prefix plus 13800000000.
            BaseApplication.app.loadNetImage(getActivity(),userHeadimgIV, "http://storage.example/"+BaseApplication.curUser.getAccountTelephone());
        }
        StatService.onPageStart(getActivity(), TAG );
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
        // The null check comes first so equals is never called on null; any value other than
        // "skip", including null, triggers the VIP refresh.
        if(MiMiHomeActivity.type == null || !MiMiHomeActivity.type.equals("skip")){
            doTask();
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d("UserCenterFragment", "onActivityResult");
        // Only a successful result from UserInfoActivity, launched with code 200 in onClick,
        // refreshes the profile. The returned intent must carry extras, since getExtras is
        // dereferenced directly.
        if(resultCode == getActivity().RESULT_OK){
            if(requestCode==200&&BaseApplication.curUser!=null){
                accountTV.setText(BaseApplication.curUser.getAccountTelephone());
                usernameTV.setText(BaseApplication.curUser.getAccountNickname());
                String icon = data.getExtras().getString("icon");
                // An empty or missing icon leaves the current avatar. Otherwise the string is
                // parsed as a Uri, and the bitmap from Utils.customCompressImage replaces the
                // network image.
                if(!StringUtils.isEmpty(icon)){
                    Bitmap bitmap = Utils.customCompressImage((Uri.parse(icon)), getActivity());
                    userHeadimgIV.setImageBitmap(bitmap);
                }

            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.user_headimg:
                //对用户头像的处理，这里进入查看大图模式
                Intent bigImageIntent = new Intent(getActivity(), EaseShowBigImageActivity.class);
                // The account label's text, normally the phone number set above, is passed as the
                // key for the enlarged image.
                bigImageIntent.putExtra("objectkey",accountTV.getText());
                startActivity(bigImageIntent);
                break;

            case R.id.member_center_row:
                Intent memberIntent = new Intent(getActivity(), MemberCenterActivity.class);
                startActivity(memberIntent);
                break;

            case R.id.label_manage_row:
                Intent intent = new Intent(getActivity(), UserInfoActivity.class);
                // Launched for a result so onActivityResult can refresh the labels and avatar
                // after the profile is edited.
                startActivityForResult(intent, 200);
                break;

            case R.id.message_center_row:
                Intent messageIntent = new Intent(getActivity(), MessageCenterActivity.class);
                startActivity(messageIntent);
                break;

            case R.id.setting_row:
                Intent settingIntent = new Intent(getActivity(), SettingActivity.class);
                startActivity(settingIntent);
                break;

            case R.id.satisfaction_survey_row:
                Intent satisfactionIntent = new Intent(getActivity(), SatisfactionActivity.class);
                startActivity(satisfactionIntent);
                break;

        }
    }

    /**
     * 获取vip时长
     */
    public void doTask() {
        // Requires BaseApplication.curUser to be set, since its id and phone are read without a
        // check; the same id is sent as both id and userid.
        String paramsADD = "id=" + BaseApplication.curUser.getId() +
                "&userid=" + BaseApplication.curUser.getId() +
                "&telephone=" + BaseApplication.curUser.getAccountTelephone();
        volleyUtil.getFromService(paramsADD, "http://app.example/appOrder/userAllOrders", null, getActivity(), false, false );
    }

    @Override
    public void onResponse(JSONObject jsonObject, boolean isSuccess, String json) {
        // Failed requests are skipped, and the label keeps its current text.
        if(isSuccess) {
            try {
                JSONArray jsonArray = jsonObject.getJSONArray("resultObj");
                if(jsonArray != null && jsonArray.length() > 0){
                    vipDays.setVisibility(View.VISIBLE);
                    // Only the first order is read. For resultObj
                    // [{"mbencriptionAccount":{"accountRemaindDay":30}}], the label shows its
                    // prefix followed by 30 and becomes visible.
                    int day = ((JSONObject) jsonArray.get(0)).getJSONObject("mbencriptionAccount").getInt("accountRemaindDay");
                    vipDays.setText("VIP剩余天数：" + day);
                }else{
                    // An empty array sets the count to 0 but does not change the label's
                    // visibility.
                    Log.d("UserCenterFragment", "jsonArray == null");
                    vipDays.setText("VIP剩余天数：" + 0);
                }

            } catch (JSONException e) {
                // A missing key or a wrong type throws JSONException, which is only printed, so
                // the label stays as it was.
                e.printStackTrace();
            }
        }
    }

    /**
     * Network errors change nothing, so the VIP label keeps whatever it last showed.
     */
    @Override
    public void onErrorResponse(VolleyError volleyError) {

    }
}
