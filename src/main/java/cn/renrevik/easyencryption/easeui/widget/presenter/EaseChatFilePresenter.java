/*
 * Presenter for file message rows that creates EaseChatRowFile views and decides what a bubble
 * click does. A click first checks the burn-after-reading attributes. For messages from another
 * user it also checks whether the time since firstReadTime has reached destroy_time. Expired
 * messages only show a toast, and the timed case also calls fragementCallback.toUpdateMessage.
 * Otherwise a local file is either decoded through fragementCallback.toDecode or opened
 * externally, or EaseShowNormalFileActivity is shown, and a received one-to-one message is then
 * acknowledged as read.
 */
package cn.renrevik.easyencryption.easeui.widget.presenter;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import cn.renrevik.easyencryption.application.BaseApplication;
import cn.renrevik.easyencryption.easeui.ui.EaseShowNormalFileActivity;
import cn.renrevik.easyencryption.easeui.utils.OpenFileUtil;
import cn.renrevik.easyencryption.easeui.utils.StringUtils;
import cn.renrevik.easyencryption.easeui.widget.chatrow.EaseChatRow;
import cn.renrevik.easyencryption.easeui.widget.chatrow.EaseChatRowFile;
import cn.renrevik.easyencryption.ui.adapter.ChatAdapter;
import cn.renrevik.easyencryption.utils.Utils;

import com.example.cmaketest.EncodeUtil;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMNormalFileMessageBody;
import com.hyphenate.exceptions.HyphenateException;

import java.io.File;

public class EaseChatFilePresenter extends EaseChatRowPresenter {
    private final static String TAG = "EaseChatFilePresenter";
    @Override
    protected EaseChatRow onCreateChatRow(Context cxt, EMMessage.Direct direct, ChatAdapter adapter, int position) {
        return new EaseChatRowFile(cxt, direct, adapter, position);
    }

    @Override
    public void onBubbleClick(EMMessage message) {
        //点击查看文件详情
        try {
            Log.d(TAG, "isDestroy =" + message.getBooleanAttribute("isDestroy"));
        } catch (HyphenateException e) {
            e.printStackTrace();
        }
        // A true isDecodeDestroy ends the click with a toast; if reading the attribute throws, the
        // exception is only printed and the click goes on.
        try {
            Log.d(TAG, "isDecodeDestroy =" + message.getBooleanAttribute("isDecodeDestroy"));
            if (message.getBooleanAttribute("isDecodeDestroy")) {
                Toast.makeText(getContext(), "此消息已被阅后焚烧", Toast.LENGTH_SHORT).show();
                return;
            }
        } catch (HyphenateException e) {
            e.printStackTrace();
        }
        //判断是否是阅后即焚消息
        if (!message.getFrom().equals(BaseApplication.curUser.getAccountTelephone())) {
            float numStard = 0;
            try {
                String destroy_time = message.getStringAttribute("destroy_time");
                // numStard stays 0 when destroy_time is missing (the read throws) or empty.
                if (!StringUtils.isEmpty(destroy_time)) {
                    numStard = Float.valueOf(destroy_time);
                }
                Log.d(TAG, "numStard =" + numStard);
            } catch (HyphenateException e) {
                e.printStackTrace();
            }
            try {
                String firstReadTime = message.getStringAttribute("firstReadTime");
                Log.d(TAG, "firstReadTime =" + firstReadTime);
                float numDiffer = Float.valueOf(Utils.caculateTime(Long.valueOf(firstReadTime), 1));
                Log.d(TAG, "numDiffer =" + numDiffer);
                // The elapsed value is compared directly with the threshold: with destroy_time
                // "30", a numDiffer of 31 shows the toast, asks the fragment to update the message
                // and returns before the file is touched, while 29 falls through.
                if (numDiffer >= numStard) {
                    Toast.makeText(getContext(), "此消息已被阅后焚烧", Toast.LENGTH_SHORT).show();
                    fragementCallback.toUpdateMessage(message);//通知更新消息
                    return;
                }
            } catch (HyphenateException e) {
                e.printStackTrace();
            }
        }
        EMNormalFileMessageBody fileMessageBody = (EMNormalFileMessageBody) message.getBody();
        String filePath = fileMessageBody.getLocalUrl();
        // The local path decides the branch: an existing file is decoded or opened, otherwise
        // EaseShowNormalFileActivity is started with the message as the "msg" extra.
        File file = new File(filePath);
        if (file.exists()){
            Log.d(TAG,"LocalUrl =" + filePath );
            Log.d(TAG,"RemoteUrl=" + fileMessageBody.getRemoteUrl());
            Log.d(TAG,"FileName=" + fileMessageBody.getFileName());
            Log.d(TAG,"displayName=" + fileMessageBody.displayName());
            // Only the part before the first dot is tested, so "abc.txt.me" gives "abc".
            String name = fileMessageBody.getFileName().split("\\.")[0];
            Log.d(TAG,"name =" + name);
            //下载完成
            //判定一下是不是解密文件
            if (EncodeUtil.isEncodeStr(name) && StringUtils.getExtensionName(filePath).equals("me")){
                //是加密文件  那么直接打开这个解密界面
                Log.d(TAG,"filePath  isEncodeStr ");
                // Decoding needs both a base name that EncodeUtil.isEncodeStr accepts and the "me"
                // extension on the local path; anything else is opened via OpenFileUtil.
                fragementCallback.toDecode(filePath,message);
            }else {
                Log.d(TAG,"filePath  not  isEncodeStr ");
                Intent intent = OpenFileUtil.openFile(filePath,getContext());
                // Grants read access to the intent's URI so the app that handles it can read the
                // file.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                getContext().startActivity(intent);
            }
        }else {
            getContext().startActivity(new Intent(getContext(), EaseShowNormalFileActivity.class).putExtra("msg",message));
        }
        // The read ack is sent only after a file was decoded, opened or shown; clicks that
        // returned early for burned messages never acknowledge.
        if (message.direct() == EMMessage.Direct.RECEIVE && !message.isAcked() && message.getChatType() == EMMessage.ChatType.Chat) {
            try {
                EMClient.getInstance().chatManager().ackMessageRead(message.getFrom(), message.getMsgId());
            } catch (HyphenateException e) {
                e.printStackTrace();
            }
        }

    }
}
