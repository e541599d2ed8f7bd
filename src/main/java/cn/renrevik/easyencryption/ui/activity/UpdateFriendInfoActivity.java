/*
 * Shows one saved contact's details and lets the user open a chat with them, view or change the
 * avatar, report them, or delete them. When the screen is built, the contact passed in the
 * launching intent is rendered. A phone-number lookup then runs, and if the server nickname
 * differs it refreshes the name on screen and in the local IM friend table. Deletion runs in
 * stages: a worker thread finds the local friend row, the server delete request goes out on the UI
 * thread, and a successful reply comes back through `onResponse`. That reply removes the local
 * records and the IM contact, then closes the screen. The `isDeleting` flag stops a second delete
 * from starting while one is in flight.
 */
package cn.renrevik.easyencryption.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.renrevik.easyencryption.R;
import cn.renrevik.easyencryption.application.BaseApplication;
import cn.renrevik.easyencryption.bean.ChatInfo;
import cn.renrevik.easyencryption.bean.FriendInfo;
import cn.renrevik.easyencryption.bean.IMFriendInfo;
import cn.renrevik.easyencryption.bean.UserInfo;
import cn.renrevik.easyencryption.db.DBManager;
import cn.renrevik.easyencryption.easeui.ui.EaseShowBigImageActivity;
import cn.renrevik.easyencryption.ui.widgets.dialog.LoadingDialog;
import cn.renrevik.easyencryption.ui.widgets.popupwindow.CameraPopupWindow;
import cn.renrevik.easyencryption.ui.widgets.popupwindow.DialogPopupWindow;
import cn.renrevik.easyencryption.utils.EaseConstant;
import cn.renrevik.easyencryption.utils.GSonUtil;
import cn.renrevik.easyencryption.utils.Utils;
import cn.renrevik.easyencryption.utils.VolleyUtil;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.signature.StringSignature;
import com.android.volley.VolleyError;
import com.hyphenate.chat.EMClient;
import com.hyphenate.exceptions.HyphenateException;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改联系人
 */
public class UpdateFriendInfoActivity extends BaseActivity implements View.OnClickListener, VolleyUtil.NetWorkCallback {
    private static final String TAG = "UpdateFriendActivity";
    private TextView send;
    private TextView textView_delet;
    private View view;
    /**
     * The contact currently shown, replaced by every `setDatas` call; the chat, delete, big-image
     * and `onResponse` paths all read the telephone or icon from it.
     */
    private FriendInfo data;
    private ImageView userHead;
    private TextView textView_phone;
    private TextView textView_name;
    private TextView textView_command;
    private CameraPopupWindow cameraPopupWindow;
    private DialogPopupWindow dialogPopupWindow;

    private String pictureName;
    private int type;
    /**
     * Created with this activity as callback, so the delete request sent through it reports to
     * this class's `onResponse` and `onErrorResponse`.
     */
    private VolleyUtil volleyUtil;
    /**
     * Written on the worker thread in `delet` and read afterwards inside the `runOnUiThread`
     * block, which decides whether the server delete is sent.
     */
    IMFriendInfo imFriendInfo;

    @Override
    protected void initTitleBar() {
        titleBar.setVisibility(View.VISIBLE);
        titleBar.setMasterTitle(getString(R.string.search_detail_info));
        // The right title-bar icon opens a confirm dialog whose positive button starts the report
        // screen; the dialog's message text is hidden, so only the two buttons show.
        titleBar.setOnRightImgClicked(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                final DialogPopupWindow dialogPopupWindow = new DialogPopupWindow(LayoutInflater.from(UpdateFriendInfoActivity.this).inflate(R.layout.dialog_pick_layout, null), WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT, true, UpdateFriendInfoActivity.this, UpdateFriendInfoActivity.this);
                dialogPopupWindow.getText().setVisibility(View.GONE);
                dialogPopupWindow.setNegativeBtn(getString(R.string.str_cancel), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialogPopupWindow.dismiss();
                    }
                }).setPositiveBtn(getString(R.string.str_jubao), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(UpdateFriendInfoActivity.this, UserTipOffActivity.class);
                        startActivity(intent);
                        dialogPopupWindow.dismiss();
                    }
                }).show(v);
            }
        },R.mipmap.others);

    }

    @Override
    protected View createContentView(ViewGroup parent) {
        // `init` must run after `view` is assigned, because every widget lookup in it goes through
        // `view.findViewById`.
        view = LayoutInflater.from(this).inflate(R.layout.activity_update_friend_info, parent);
        init();
        return view;
    }

    /**
     *  获取好友信息设置界面
     *
     */
    private void init() {
        volleyUtil = new VolleyUtil(this, this);
        userHead = (ImageView) view.findViewById(R.id.user_headimg);
        send = (TextView) view.findViewById(R.id.send);
        textView_delet = (TextView) view.findViewById(R.id.delet);
        textView_name = (TextView) view.findViewById(R.id.textview_name);
        textView_phone = (TextView) view.findViewById(R.id.textview_phone);
        textView_command = (TextView) view.findViewById(R.id.textview_command);
        cameraPopupWindow = new CameraPopupWindow(LayoutInflater
                .from(this)
                .inflate(R.layout.camera_pick_layout, null),
                WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT, true, this, this);
        textView_delet.setOnClickListener(this);
        send.setOnClickListener(this);
        userHead.setOnClickListener(this);
        view.findViewById(R.id.head_layout).setOnClickListener(this);
        //获取intent传值
        FriendInfo friendInfo = (FriendInfo) getIntent().getExtras().getSerializable("data");
        //设置值
        setDatas(friendInfo);
        //获取网络数据通手机号码作为条件查询好友 更新好友信息
       getFriendByPhone(friendInfo);
    }

    //获取网络数据通手机号码作为条件查询好友 更新好友信息
    private void getFriendByPhone(final FriendInfo friendInfo) {
        // This anonymous callback handles only the lookup reply, keeping it apart from the
        // activity's own `onResponse`, which treats success as a finished delete.
        VolleyUtil volleyUtil = new VolleyUtil(this, new VolleyUtil.NetWorkCallback() {
            @Override
            public void onResponse(JSONObject response, boolean isSuccess, String resultObj) {
                try {
                    if (isSuccess){
                        JSONObject resultObject = response.getJSONObject("resultObj");
                        UserInfo userInfo = GSonUtil.createGSon().fromJson(resultObject.toString(), UserInfo.class);
                        Log.d(TAG, "userInfo =" + userInfo);
                        try {
                            // The server nickname is URL-encoded, so it is decoded as UTF-8 before
                            // comparing; for example an encoded value decoding to "Li" against a
                            // stored "Lee" takes the update branch.
                            if (!URLDecoder.decode(userInfo.getAccountNickname(),"UTF-8").equals(friendInfo.getAdbookUsername())) {
                                friendInfo.setAdbookUsername(URLDecoder.decode(userInfo.getAccountNickname(),"UTF-8"));
                                setDatas(friendInfo);
                                //更新联系人

                                List<IMFriendInfo> database = DBManager.getInstance(UpdateFriendInfoActivity.this).queryIMFriendListByPhone(userInfo.getAccountTelephone());
                                // Only the first local row matching the phone gets the new
                                // nickname; an empty query result leaves the database untouched.
                                if (database.size() > 0) {
                                    IMFriendInfo imFriendInfo = database.get(0);
                                    imFriendInfo.setNickName(URLDecoder.decode(userInfo.getAccountNickname(),"UTF-8"));
                                    DBManager.getInstance(UpdateFriendInfoActivity.this).updateIMFriend(imFriendInfo);
                                }
                            }else {
                                setDatas(friendInfo);
                            }
                        }catch(UnsupportedEncodingException e){
                            e.printStackTrace();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });
        // The contact's phone is the search key, and the signed-in user's id and phone are added
        // to every request in this file.
        String paramsGet = "phoneNumber=" + friendInfo.getAdbookTelephone()
                + "&userid=" + BaseApplication.curUser.getId()
                + "&telephone=" + BaseApplication.curUser.getAccountTelephone();
        volleyUtil.getFromService(paramsGet, "http://app.service.example/appAccount/queryFriendsByPhone", null, this, false, false);
    }

    //设置值
    public void setDatas(FriendInfo object) {
        data = object;
        textView_name.setText(object.getAdbookUsername());
        textView_phone.setText(object.getAdbookTelephone());
        textView_command.setText(object.getAdbookPassword());
        // The avatar URL is built from the telephone alone, so the signature keyed on the icon
        // string is what changes the cache key once the icon changes, even though the URL stays
        // the same.
        Glide.with(this)
                .load("http://oss-bucket.example/" + object.getAdbookTelephone())
                .signature(new StringSignature(object.getAdbookIcon()))
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .placeholder(R.mipmap.ease_default_avatar)
                .into(userHead);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 200 takes the image Uri straight from the returned intent and reads it without a
        // null check.
        if (requestCode == 200 && resultCode == RESULT_OK) {
            Uri selectImage = data.getData();    //获取系统返回的照片的Uri
            Bitmap bitmap = Utils.customCompressImage(selectImage, this);
            userHead.setImageBitmap(bitmap);
            upLoad(selectImage, bitmap);
        } else if (requestCode == 300 && resultCode == RESULT_OK) {
            Log.d(TAG, "开始回调");
            Uri selectImage = null;
            if (data != null && data.getData() != null) {
                selectImage = data.getData();
            }
            // For request 300 the intent may carry no data, so the Uri stored in the camera popup
            // is used instead.
            if (selectImage == null && cameraPopupWindow.getPhotoUri()!=null) {
                selectImage = cameraPopupWindow.getPhotoUri();
            }
            Bitmap bitmap = Utils.customCompressImage(selectImage, this);
            userHead.setImageBitmap(bitmap);
            upLoad(selectImage, bitmap);
        }
    }

    private String getText(Intent data, String text) {
        Bundle b = data.getExtras();
        return b.getString(text);
    }

    // 提交数据
    private void upLoad(Uri selectImage, Bitmap bitmap) {
        // A new picture name is generated for each upload and kept in the field, so it always
        // holds the most recent upload's name.
        pictureName = Utils.getPictureName();
        VolleyUtil volleyUtil = new VolleyUtil(this, null);

        final LoadingDialog dialog = new LoadingDialog(this, R.style.loadingdialogstyle,
                R.layout.dialog_photo_loading);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        // The loading dialog is passed in so the upload call can close it when it finishes.
        volleyUtil.upload(null, Utils.getByteArrary(bitmap), pictureName, dialog, this, null);
    }

    //删除标签
    boolean isDeleting = false;

    /**
     * 删除好友信息
     */
    public void delet() {
        // While a delete is in flight, a second tap only shows a toast; every end path (no local
        // row, server failure, error, success) sets the flag back to false.
        if (!isDeleting) {
            isDeleting = true;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // The database query runs off the UI thread; the local variable `data` hides
                    // the field, so the contact itself is reached through
                    // `UpdateFriendInfoActivity.this.data`.
                    List<IMFriendInfo> data = DBManager.getInstance(UpdateFriendInfoActivity.this).queryIMFriendListByPhone(UpdateFriendInfoActivity.this.data.getAdbookTelephone());
                    if (data != null && data.size() > 0) {
                        imFriendInfo = data.get(0);
                    }
                    // The toast and the network request must run on the UI thread, so the result
                    // is handed back through `runOnUiThread`.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (imFriendInfo != null) {
                                Log.d(TAG, "imFriendInfo != null");
                                deleteFriendToService(imFriendInfo.getId());
                            } else {
                                isDeleting = false;
                                Toast.makeText(UpdateFriendInfoActivity.this, "删除联系人失败", Toast.LENGTH_LONG).show();
                            }
                        }
                    });
                }
            }).start();
        }else {
            Toast.makeText(this, "操作太频繁了！", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 删除好友
     * @param relationId 联系人id
     */
    public void deleteFriendToService(String relationId) {
        //向服务器提交删除信息
        String paramsADD = "ownId=" + BaseApplication.curUser.getId() + "&relationId=" + relationId
                + "&userid=" + BaseApplication.curUser.getId()
                + "&telephone=" + BaseApplication.curUser.getAccountTelephone();
        // This goes through the shared `volleyUtil`, so the server's reply arrives at `onResponse`
        // below, where the local cleanup happens.
        volleyUtil.getFromService(paramsADD, "http://app.service.example/appFriends/deleteFriends", null, null, true, false);
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            //点击后跳到聊天界面
            case R.id.send:
                Intent intent = new Intent(this, ChatActivity.class);
                Bundle bundle = new Bundle();
                ChatInfo chatInfo = new ChatInfo();
                chatInfo.setChatType(EaseConstant.CHATTYPE_SINGLE);
                // The chat is keyed by the contact's telephone, serialized into the bundle as JSON
                // under "chatInfo"; this screen then finishes so back navigation skips it.
                chatInfo.setToChatUsername(data.getAdbookTelephone());
                bundle.putString("chatInfo", GSonUtil.createGSon().toJson(chatInfo));
                intent.putExtras(bundle);
                startActivity(intent);
                finish();
                break;
            //点击后删除联系人
            case R.id.delet:
                // A fresh dialog is stored in the field each time, so the button listeners below
                // close the one currently shown.
                dialogPopupWindow = new DialogPopupWindow(LayoutInflater.from(this)
                        .inflate(R.layout.dialog_pick_layout, null), WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT, true, this, this);
                dialogPopupWindow.setText("确认删除联系人吗？")
                        .setNegativeBtn(getString(R.string.str_cancel),
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        dialogPopupWindow.dismiss();
                                    }
                                })
                        .setPositiveBtn(getString(R.string.str_certain),
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        delet();
                                        dialogPopupWindow.dismiss();
                                    }
                                }).show(this.view);
                break;
            //修改头像
            case R.id.head_layout:
                cameraPopupWindow.show(view);
                break;
            //点击后传值 进入大图界面
            case R.id.user_headimg:
                Intent intent2 = new Intent(UpdateFriendInfoActivity.this, EaseShowBigImageActivity.class);
                // The displayed phone text serves as the object key for the big-image screen,
                // along with the icon string.
                intent2.putExtra("objectkey", textView_phone.getText());
                intent2.putExtra("icon", data.getAdbookIcon());
                startActivity(intent2);
                break;
        }
    }

    /**
     * 接受服务器消息
     */
    @Override
    public void onResponse(JSONObject response, boolean isSuccess, String resultObj) {
        // On success, the IM friend rows and invite rows matching the phone are removed on a
        // worker thread before the IM server contact is deleted.
        if (isSuccess){
            new Thread(new Runnable() {
                @Override
                public void run() {
                    //删除联系人
                    DBManager.getInstance(UpdateFriendInfoActivity.this).deleteIMFriendList(DBManager.getInstance(UpdateFriendInfoActivity.this).queryIMFriendListByPhone(data.getAdbookTelephone()));

                    DBManager.getInstance(UpdateFriendInfoActivity.this).deleteInviteFriendList(DBManager.getInstance(UpdateFriendInfoActivity.this).queryInviteFriendListByPhone(data.getAdbookTelephone()));

                    try {
                        // A failed IM contact delete is only logged, so the success toast and
                        // result still follow.
                        EMClient.getInstance().contactManager().deleteContact(data.getAdbookTelephone());
                    } catch (HyphenateException e) {
                        e.printStackTrace();
                        Log.d(TAG, "HyphenateException  deleteContact failed");
                    }
                    isDeleting = false;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(UpdateFriendInfoActivity.this, "删除联系人成功", Toast.LENGTH_SHORT).show();

                            Intent intent = new Intent();
                            // RESULT_OK with an empty intent tells the calling screen that the
                            // contact is gone.
                            setResult(RESULT_OK, intent);

                            finish();
                        }
                    });

                }
            }).start();
        }else {
            // A reply that arrives but is not successful only resets the flag and shows no
            // message.
            isDeleting = false;
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // Network-level failures reset the flag and show the delete-failed toast.
        isDeleting = false;
        Toast.makeText(UpdateFriendInfoActivity.this, "删除联系人失败", Toast.LENGTH_LONG).show();
    }
}
