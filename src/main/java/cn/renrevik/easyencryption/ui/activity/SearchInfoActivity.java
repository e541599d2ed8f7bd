/*
 * Shows the account passed in the "info" extra: its decoded nickname, its phone number, and an
 * avatar loaded by that number. Which actions appear depends on who the account is. For the user's
 * own account, every action and the title-bar menu are hidden. For a number already in the local
 * IM friend list, the add controls are hidden and the send button opens a chat unless the
 * "chattype" extra is 1. For anyone else, only the add controls remain. Adding runs doTask on a
 * new thread, which sends an IM contact request with the typed reason and then a text notice, and
 * finishes through runOnUiThread.
 */
package cn.renrevik.easyencryption.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.renrevik.easyencryption.R;
import cn.renrevik.easyencryption.application.BaseApplication;
import cn.renrevik.easyencryption.bean.ChatInfo;
import cn.renrevik.easyencryption.bean.IMFriendInfo;
import cn.renrevik.easyencryption.bean.UserInfo;
import cn.renrevik.easyencryption.db.DBManager;
import cn.renrevik.easyencryption.easeui.ui.EaseShowBigImageActivity;
import cn.renrevik.easyencryption.easeui.widget.EaseChatPrimaryMenu;
import cn.renrevik.easyencryption.ui.widgets.popupwindow.DialogPopupWindow;
import cn.renrevik.easyencryption.utils.EaseConstant;
import cn.renrevik.easyencryption.utils.GSonUtil;
import cn.renrevik.easyencryption.utils.StringUtils;
import cn.renrevik.easyencryption.utils.VolleyUtil;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.signature.StringSignature;
import com.android.volley.VolleyError;
import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.exceptions.HyphenateException;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.List;

import org.json.JSONObject;

public class SearchInfoActivity extends BaseActivity implements View.OnClickListener,VolleyUtil.NetWorkCallback{

    /**
     * Log lines from this activity appear under this tag.
     */
    private static final String TAG = "UserInfoActivity";
    private View contentView;
    private ImageView userHead;
    private TextView send,text_phone,text_name,adduser_btn;
    private EditText text_command;
    private LinearLayout setting_my_command;
    private UserInfo userInfo;

    @Override
    protected void initTitleBar() {
        titleBar.setVisibility(View.VISIBLE);
        titleBar.setMasterTitle(getString(R.string.search_detail_info));
        // The right title-bar image opens a popup with a cancel button and a report button that
        // opens UserTipOffActivity. init hides this image for the user's own account and for
        // non-friends.
        titleBar.setOnRightImgClicked(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                View dialogVew = LayoutInflater.from(SearchInfoActivity.this).inflate(R.layout.dialog_pick_layout, null);
                final DialogPopupWindow dialogPopupWindow = new DialogPopupWindow(dialogVew, -1, -1, true, SearchInfoActivity.this, SearchInfoActivity.this);

                // The popup's message view is hidden, so only the two buttons show.
                dialogPopupWindow.getText().setVisibility(View.GONE);
                dialogPopupWindow.setNegativeBtn(getString(R.string.str_cancel), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialogPopupWindow.dismiss();
                    }
                })
                        .setPositiveBtn(getString(R.string.str_jubao), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(SearchInfoActivity.this, UserTipOffActivity.class);
                                startActivity(intent);
                                dialogPopupWindow.dismiss();
                            }
                        })
                        .show(view);
            }
        },R.mipmap.others);

    }

    @Override
    protected View createContentView(ViewGroup parent) {
        contentView = LayoutInflater.from(this).inflate(R.layout.activity_search_info, parent);
        init();
        return contentView;
    }


    private void init() {
        send = (TextView)contentView.findViewById(R.id.send);
        userHead = (ImageView)contentView.findViewById(R.id.user_headimg);
        adduser_btn = (TextView)contentView.findViewById(R.id.adduser_btn);
        text_phone = (TextView)contentView.findViewById(R.id.user_phone);
        text_command = (EditText)contentView.findViewById(R.id.user_command);
        text_name = (TextView)contentView.findViewById(R.id.user_name);
        setting_my_command = (LinearLayout)contentView.findViewById(R.id.setting_my_command);

        userHead.setOnClickListener(this);
        send.setOnClickListener(this);
        adduser_btn.setOnClickListener(this);

        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        // Requires an extras bundle holding a UserInfo under "info", as SearchActivity sends; a
        // missing bundle throws a NullPointerException here.
        userInfo= (UserInfo)bundle.getSerializable("info");

        // A non-empty nickname is URL-decoded as UTF-8, so "a%20b" shows as "a b" and a "+"
        // becomes a space; an empty one is set unchanged.
        if(!StringUtils.isEmpty(userInfo.getAccountNickname())){
            try {
                text_name.setText(URLDecoder.decode(userInfo.getAccountNickname(),"UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }else {
            text_name.setText(userInfo.getAccountNickname());
        }


        text_phone.setText(userInfo.getAccountTelephone());


        // The avatar URL is the base address plus the phone number. The icon string is used as the
        // cache signature, so a new icon value loads fresh instead of reusing the cached image of
        // the old one.
        Glide.with(this)
                .load("http://oss.example/" + userInfo.getAccountTelephone())
                .signature(new StringSignature(userInfo.getAccountIcon()))
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .placeholder(R.mipmap.ease_default_avatar)
                .into(userHead);


        // A null or empty list from the local database means the number is not yet a friend.
        List<IMFriendInfo> friends = DBManager.getInstance(this).queryIMFriendListByPhone(userInfo.getAccountTelephone());
        // The own-account check comes first, so it wins even if the user's own number is in the
        // friend list.
        if(userInfo.getAccountTelephone().equals(BaseApplication.curUser.getAccountTelephone())){
            setting_my_command.setVisibility(View.GONE);
            adduser_btn.setVisibility(View.GONE);
            contentView.findViewById(R.id.line_phone).setVisibility(View.GONE);
            send.setVisibility(View.GONE);
            getTitleBar().getRightImg().setVisibility(View.GONE);
        }else if (friends != null && friends.size()>0){
            setting_my_command.setVisibility(View.GONE);
            adduser_btn.setVisibility(View.GONE);
            contentView.findViewById(R.id.line_phone).setVisibility(View.GONE);

            // getInt returns 0 when "chattype" is absent, and SearchActivity puts only "info", so
            // a friend opened from search keeps the send button.
            int type = getIntent().getExtras().getInt("chattype");
            Log.d(TAG,"chattype =" + type);
            if(type == 1){
                send.setVisibility(View.GONE);
            }
        }else {
            send.setVisibility(View.GONE);
            getTitleBar().getRightImg().setVisibility(View.GONE);
        }
    }

    /**
     * Sends a contact request with the typed reason, then a text notice to the same phone-number
     * account. Runs off the UI thread.
     */
    public void doTask(final String reason_command){
        // The toast and finish below follow right after sendMessage returns; they do not wait for
        // the delivery callback.
        try {
            // If addContact throws a HyphenateException, the notice is skipped, a failure toast
            // shows, and the activity stays open.
            EMClient.getInstance().contactManager().addContact(userInfo.getAccountTelephone(), reason_command);

            EaseChatPrimaryMenu.isEmojiconText = true;
            Log.d(TAG,"getAccountTelephone =" +userInfo.getAccountTelephone());
            try {
                // If decoding fails, no notice is sent, but the "sent" toast still shows and the
                // activity still finishes.
                // A user without a nickname sends the notice without a name.
                String nickname = BaseApplication.curUser.getAccountNickname();
                final EMMessage message = EMMessage.createTxtSendMessage((StringUtils.isEmpty(nickname) ? ""
                        : URLDecoder.decode(nickname,"UTF-8")) + "请求添加好友！", userInfo.getAccountTelephone());
                if(message == null){
                    Log.d(TAG,"message==null");
                }else {
                    Log.d(TAG,"message!=null");
                    // The callback is attached before sendMessage so it sees the outcome. On
                    // success, the local conversation with that account is deleted, so the notice
                    // leaves no chat entry on this device.
                    message.setMessageStatusCallback(new EMCallBack() {
                        @Override
                        public void onSuccess() {
                            Log.d(TAG,"onSuccess");
                            EMClient.getInstance().chatManager().deleteConversation(
                                    message.conversationId(), true);
                        }
                        @Override
                        public void onError(int i, String s) {
                            Log.d(TAG,"onError");
                        }

                        @Override
                        public void onProgress(int i, String s) {

                        }
                    });

                    EMClient.getInstance().chatManager().sendMessage(message);
                }

            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            // Toasts and finish must run on the UI thread, and doTask runs on a worker thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(SearchInfoActivity.this,"已发送",Toast.LENGTH_SHORT).show();
                    finish();
                }
            });
        } catch (HyphenateException e) {
            e.printStackTrace();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(SearchInfoActivity.this,"发送失败",Toast.LENGTH_SHORT).show();
                }
            });
        }
    }


    /**
     * data must be non-null and carry extras, or getExtras().getString throws a
     * NullPointerException; this method has one caller, onActivityResult.
     */
    private String getText(Intent data, String name) {
        Bundle bundle=data.getExtras();
        return bundle.getString(name);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result with request code 200 and RESULT_OK fills the reason field with its "command"
        // extra.
        if(requestCode == 200 && resultCode == RESULT_OK){
            text_command.setText(getText(data,"command"));
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.send:
                // Opens a single chat addressed by the account's phone number. The ChatInfo
                // travels as a Gson JSON string under "chatInfo", and this screen finishes so Back
                // skips it.
                Intent intent = new Intent(SearchInfoActivity.this, ChatActivity.class);
                ChatInfo chatInfo = new ChatInfo();
                chatInfo.setChatType(EaseConstant.CHATTYPE_SINGLE);
                chatInfo.setToChatUsername(userInfo.getAccountTelephone());
                Bundle bundle = new Bundle();
                bundle.putString("chatInfo", GSonUtil.createGSon().toJson(chatInfo));
                intent.putExtras(bundle);
                startActivity(intent);
                finish();
                break;
            case R.id.user_headimg:
                Intent intent_head = new Intent(this, EaseShowBigImageActivity.class);
                // The phone is put as the CharSequence from text_phone rather than a String,
                // together with the icon value used for the cache signature above.
                intent_head.putExtra("objectkey",text_phone.getText());
                intent_head.putExtra("icon",userInfo.getAccountIcon());
                startActivity(intent_head);
                break;
            case R.id.adduser_btn:
                // The contact request waits for the server, so it runs off the UI thread.
                final String reason_command = text_command.getText().toString();
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        doTask(reason_command);
                    }
                }).start();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResponse(JSONObject jsonObject, boolean isSuccess, String message) {
        // On success, RESULT_OK is returned to the caller with an empty intent and the screen
        // closes; a failed response changes nothing.
        if(isSuccess){
            Intent intent = new Intent();
            setResult(RESULT_OK,intent);
            finish();
        }
    }

    @Override
    public void onErrorResponse(VolleyError volleyError) {

    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {

    }
}
