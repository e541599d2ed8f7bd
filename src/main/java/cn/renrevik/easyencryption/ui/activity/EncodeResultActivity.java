/*
 * Shows the outcome of an encryption step and lets the user close, share, rename or send the
 * result. init reads the launch extras once, picks which panel and buttons to show, and stores the
 * result path in henchengFilePath. Both the click handler and onActivityResult read that path, and
 * the rename flow rewrites it. Which panel appears and how Share and Send behave depend on static
 * state held elsewhere: ChatActivity.endotype, MiMiHomeActivity.type, the current user's VIP level
 * and the "cansend" preference. For VIP users a share also posts a usage record through
 * volleyUtil, whose callbacks ignore the reply.
 */
package cn.renrevik.easyencryption.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.renrevik.easyencryption.R;
import cn.renrevik.easyencryption.application.BaseApplication;
import cn.renrevik.easyencryption.ui.fragment.HomeFragment;
import cn.renrevik.easyencryption.ui.widgets.popupwindow.DialogPopupWindow;
import cn.renrevik.easyencryption.utils.ActivityManager;
import cn.renrevik.easyencryption.utils.EncryptionUtil;
import cn.renrevik.easyencryption.utils.FileRunable;
import cn.renrevik.easyencryption.utils.SharedPreferenceUtil;
import cn.renrevik.easyencryption.utils.StringUtils;
import cn.renrevik.easyencryption.utils.Utils;
import cn.renrevik.easyencryption.utils.VolleyUtil;

import com.android.volley.VolleyError;

import java.io.File;
import java.text.DecimalFormat;

import org.json.JSONObject;

public class EncodeResultActivity extends  BaseActivity implements View.OnClickListener ,VolleyUtil.NetWorkCallback{
    private View rootView;
    private static final String TAG = "EncodeResultActivity";
    private static final int REAUESTCODE = 666;
    private RelativeLayout enCode_image_layout_carmea,enCode_image_layout_text,enCode_image_layout_file,enCode_image_layout_voice,enCode_layout;
    private RelativeLayout enCode_image_layout;
    private int type;
    private TextView file_name;
    /**
     * Result path taken from the "path" extra, and replaced after a successful rename. In the
     * non-file mode the same value is displayed as text in enCode_text.
     */
    private  String henchengFilePath;
    /**
     * The path split on "/", kept in step with henchengFilePath so that Save offers the current
     * file name.
     */
    String[] pathParts;
    /**
     * Extension of the result file, taken at launch and reused when the renamed path is rebuilt.
     */
    private  String lastName;
    private VolleyUtil volleyUtil;
    @Override
    protected View createContentView(ViewGroup parent) {
        // inflate with a non-null parent attaches the layout and returns the parent itself, so
        // rootView is the container and every findViewById below searches it.
        rootView = LayoutInflater.from(this).inflate(R.layout.activity_encode_result,parent);
        // init must run after rootView is assigned, since every view lookup goes through it.
        init();
        return rootView;
    }
    @Override
    protected void initTitleBar() {
        titleBar.setVisibility(View.VISIBLE);
        titleBar.setMasterTitle("加密结果");
    }
    private void init(){
        rootView.findViewById(R.id.close).setOnClickListener(this);
        rootView.findViewById(R.id.share).setOnClickListener(this);
        rootView.findViewById(R.id.save).setOnClickListener(this);
        rootView.findViewById(R.id.send).setOnClickListener(this);
        enCode_image_layout = (RelativeLayout) rootView.findViewById(R.id.enCode_image_layout);
        enCode_image_layout_carmea= (RelativeLayout) rootView.findViewById(R.id.enCode_image_layout_carmea);
        enCode_image_layout_file = (RelativeLayout) rootView.findViewById(R.id.enCode_image_layout_file);
        enCode_image_layout_voice = (RelativeLayout) rootView.findViewById(R.id.enCode_image_layout_voice);
        enCode_image_layout_text = (RelativeLayout) rootView.findViewById(R.id.enCode_image_layout_text);
        enCode_layout = (RelativeLayout) rootView.findViewById(R.id.enCode_layout);
        file_name = (TextView) rootView.findViewById(R.id.file_name);
        // The launching intent must carry extras with an int "type" and a non-null "path";
        // getExtensionName and split run on the path with no check.
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        type = bundle.getInt("type");
        Log.d(TAG, "type = "+type);
        henchengFilePath = bundle.getString("path");
        Log.d(TAG, "henchengFilePath = "+henchengFilePath);
        lastName = Utils.getExtensionName(henchengFilePath);
        pathParts=henchengFilePath.split("/");
        file_name.setText(henchengFilePath);
        // Type 1 is the file-result mode. The visible panel and title follow
        // ChatActivity.endotype, with null treated as FILE. VIDEO reuses the voice panel, and TEXT
        // keeps the title set in initTitleBar.
        if(type == 1){
            switch (ChatActivity.endotype == null ? HomeFragment.ENDOTYPE.FILE : ChatActivity.endotype){
                case TEXT:
                    enCode_image_layout_text.setVisibility(View.VISIBLE);
                    break;
                case VOICE:
                    titleBar.setMasterTitle("语音加密结果");
                    enCode_image_layout_voice.setVisibility(View.VISIBLE);
                    break;
                case PHOTO:
                    titleBar.setMasterTitle("图片加密结果");
                    enCode_image_layout_carmea.setVisibility(View.VISIBLE);
                    break;
                case VIDEO:
                    titleBar.setMasterTitle("视频加密结果");
                    enCode_image_layout_voice.setVisibility(View.VISIBLE);
                    break;
                case FILE:
                    titleBar.setMasterTitle("文件加密结果");
                    enCode_image_layout_file.setVisibility(View.VISIBLE);
                default:
                    break;

            }
            // This compares the raw static value, so a null endotype (shown as FILE above) keeps
            // Send visible; only text results hide it.
            if(ChatActivity.endotype == HomeFragment.ENDOTYPE.TEXT){
            rootView.findViewById(R.id.send).setVisibility(View.GONE);
            }
        }else{
            // Any other type shows the "path" value as plain text in enCode_text and hides Share
            // and Save, leaving only Close and Send.
            enCode_layout.setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.share).setVisibility(View.GONE);
            rootView.findViewById(R.id.save).setVisibility(View.GONE);
            ((TextView)rootView.findViewById(R.id.enCode_text)).setText(henchengFilePath);
        }
        // Created after the views, with this activity as both context and callback, so replies
        // arrive in the empty onResponse and onErrorResponse below.
        volleyUtil = new VolleyUtil(this, this);
    }

    @Override
    public void onClick(View v) {
        String params;
        switch (v.getId()){
            case R.id.close:
                finish();
                break;
            case R.id.share:
                // Share passes the result file as an attachment stream through the system chooser.
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("application/x-troff-me");
                Uri fileUri=null;
                if (Build.VERSION.SDK_INT >= 24) {
                    fileUri = FileProvider.getUriForFile(getApplicationContext(), getPackageName() + ".fileprovider", new File(henchengFilePath));
                }else {
                    fileUri = Uri.fromFile(new File(henchengFilePath));
                }
                Log.d(TAG, "fileUri =" + fileUri);
                intent.putExtra(Intent.EXTRA_STREAM, fileUri);
                // In "skip" mode sharing needs no user checks. Otherwise BaseApplication.curUser
                // must be set. VIP level above 0 always shares; level 0 shares text always and
                // other types unless the "cansend" preference equals "-100".
                if(null != MiMiHomeActivity.type && MiMiHomeActivity.type.equals("skip")){
                    startActivity(Intent.createChooser(intent, "分享"));
                }else{
                    if(BaseApplication.curUser.getAccountViplevel()>0){
                        startActivity(Intent.createChooser(intent, "分享"));
                    }else{
                        if(ChatActivity.endotype == HomeFragment.ENDOTYPE.TEXT || (BaseApplication.curUser.getAccountViplevel() == 0 && !SharedPreferenceUtil.getSahrePreference(this,"cansend").equals("-100"))){
                            startActivity(Intent.createChooser(intent, "分享"));
                        }
                    }
                    // This is the exact complement for level 0: a non-text result with "cansend"
                    // at "-100" gets a one-button upgrade prompt instead of the chooser.
                    if(ChatActivity.endotype != HomeFragment.ENDOTYPE.TEXT && (BaseApplication.curUser.getAccountViplevel() == 0 && SharedPreferenceUtil.getSahrePreference(this,"cansend").equals("-100"))){
                        final  DialogPopupWindow dialogPopupWindow = new DialogPopupWindow( LayoutInflater.from(this).inflate(R.layout.dialog_pick_layout,null), ViewGroup.LayoutParams.MATCH_PARENT,  ViewGroup.LayoutParams.MATCH_PARENT, true,this, this);
                        dialogPopupWindow.setText(getString(R.string.to_inprove_level))
                                .setPositiveBtn( getString(R.string.str_certain),
                                        new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                dialogPopupWindow.dismiss();
                                            }
                                        })
                                .show(rootView);
                    }
                }

                // Maps the result type to the msgTypes code in the usage record: TEXT 0, VOICE 1,
                // PHOTO 2, VIDEO 3, FILE 4. A null type counts as FILE and gives "4".
                HomeFragment.ENDOTYPE thisEndotype = ChatActivity.endotype;
                if(thisEndotype==null)
                    thisEndotype = HomeFragment.ENDOTYPE.FILE;
                String msgSendstyle="";
                switch (thisEndotype){
                    case TEXT:
                        msgSendstyle="0";
                        break;
                    case VOICE:
                        msgSendstyle="1";
                        break;
                    case PHOTO:
                        msgSendstyle="2";
                        break;
                    case VIDEO:
                        msgSendstyle="3";
                        break;
                    case FILE:
                        msgSendstyle="4";
                        break;

                }
                // Only VIP users are recorded. This runs whatever the share branch above decided,
                // including skip mode when a VIP user is set.
                if(null != BaseApplication.curUser && BaseApplication.curUser.getAccountViplevel() > 0){
                    params = null;
                    try {
                        // The size is formatted with no grouping and up to eleven fraction digits,
                        // so 1.5 becomes "1.5" and 2.0 becomes "2". An exception while building
                        // the string is only printed.
                        params = "id="+BaseApplication.curUser.getId()+"&msgTypes="+msgSendstyle
                                +"&msgSendstyle=1&msgReceiveorsend=0&msgSize="+new DecimalFormat("###################.###########").format(Utils.getFileSize(new File(henchengFilePath)))+"&userid="+BaseApplication.curUser.getId()+"&telephone="+BaseApplication.curUser.getAccountTelephone();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    volleyUtil.getFromService(params,"http://api.example/appMsgs/saveAccountFlow",null, this, false,false);

                }
                break;
            case R.id.save:
                // Save opens the rename screen with request code 400, which onActivityResult
                // handles.
                Intent saveIntent = new Intent(this, ModifyFileNameActivity.class);
                Bundle saveBundle = new Bundle();
                // Passes the last path segment cut at its first dot, so "/a/b/photo.x.png" yields
                // "photo". The extension travels separately as lastName.
                saveBundle.putString("data",pathParts[pathParts.length - 1].toString().split("\\.")[0]);
                saveBundle.putString("lastName", lastName);
                saveIntent.putExtras(saveBundle);
                startActivityForResult(saveIntent,400);
                break;
            case R.id.send:
                // In "skip" mode, sending requires a phone login. Confirming opens LoginActivity,
                // finishes every tracked MiMiHomeActivity and then finishes this activity.
                if(null != MiMiHomeActivity.type && MiMiHomeActivity.type.equals("skip")){
                    final  DialogPopupWindow dialogPopupWindow = new DialogPopupWindow( LayoutInflater.from(this).inflate(R.layout.dialog_pick_layout,null), ViewGroup.LayoutParams.MATCH_PARENT,  ViewGroup.LayoutParams.MATCH_PARENT, true,this, this);
                    dialogPopupWindow.setText("使用此功能需以手机号登录以便收信方验证您的身份")
                            .setNegativeBtn(getString(R.string.str_cancel), new View.OnClickListener(){
                                @Override
                                public void onClick(View v) {
                                    dialogPopupWindow.dismiss();
                                }
                            } )
                            .setPositiveBtn( "去登录",
                                    new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            dialogPopupWindow.dismiss();
                                            Intent intent= new Intent(EncodeResultActivity.this, LoginActivity.class);
                                            startActivity(intent);
                                            for(Activity activity:ActivityManager.listActivity){
                                                if(activity!=null){
                                                    if(activity instanceof MiMiHomeActivity){
                                                        Log.d(TAG, "activity instanceof MainActivity");
                                                        activity.finish();
                                                    }
                                                }
                                            }
                                            EncodeResultActivity.this.finish();
                                        }
                                    })
                            .show(rootView);
                }else{
                    // Uses the same permission rule as Share. A permitted result over the limit of
                    // 10 passed to judgeSizeBeyond is refused with a toast naming a 10M cap.
                    if(BaseApplication.curUser.getAccountViplevel() > 0 || ChatActivity.endotype == HomeFragment.ENDOTYPE.TEXT || (BaseApplication.curUser.getAccountViplevel() == 0 && !SharedPreferenceUtil.getSahrePreference(this,"cansend").equals("-100"))){
                        if(!EncryptionUtil.judgeSizeBeyond(10,henchengFilePath)){
                            Intent sendIntent = new Intent(this, PickFriendToSendMsgActivity.class);
                            Bundle bundle = new Bundle();
                            // For text results "path" carries the marker "text" and the content
                            // travels in "code"; file results pass the path in both.
                            if(ChatActivity.endotype == HomeFragment.ENDOTYPE.TEXT){
                                bundle.putString("path","text");
                            }else{
                                bundle.putString("path", henchengFilePath);
                            }

                            bundle.putString("code", henchengFilePath);
                            sendIntent.putExtras(bundle);
                            startActivity(sendIntent);
                        }else{
                            Toast.makeText(EncodeResultActivity.this, "密聊发送的文件不能超过10M", Toast.LENGTH_SHORT).show();
                        }

                    }
                    // Level-0 users blocked by the "-100" preference get the same upgrade prompt
                    // as Share.
                    if(ChatActivity.endotype != HomeFragment.ENDOTYPE.TEXT && (BaseApplication.curUser.getAccountViplevel() == 0 && SharedPreferenceUtil.getSahrePreference(this,"cansend").equals("-100"))){
                        final  DialogPopupWindow dialogPopupWindow = new DialogPopupWindow( LayoutInflater.from(this).inflate(R.layout.dialog_pick_layout,null), ViewGroup.LayoutParams.MATCH_PARENT,  ViewGroup.LayoutParams.MATCH_PARENT, true,this, this);
                        dialogPopupWindow.setText(getString(R.string.to_inprove_level))
                                .setPositiveBtn( getString(R.string.str_certain),
                                        new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                dialogPopupWindow.dismiss();
                                            }
                                        })
                                .show(rootView);
                    }
                }

                break;
            default:
                break;

        }
    }
    /**
     * Reads one string extra. data must carry extras, because getExtras returns null when there
     * are none and the next line would then throw.
     */
    private String getText(Intent data, String key){
        Bundle bundle  = data.getExtras();
        return  bundle.getString(key);
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d(TAG, "requestCode ="+requestCode);
        Log.d(TAG, "resultCode ="+resultCode);
        Log.d(TAG, "data ="+data);
        // This branch only logs.
        if (requestCode == REAUESTCODE && resultCode == RESULT_OK) {
            Log.d(TAG, "share success");
        }else {
            Log.d(TAG, "share failed");
        }
        // A confirmed rename only rewrites the path fields and the label here, as
        // FileRunable.pathDcim + name + "." + lastName. With name "report" and lastName "png", the
        // label ends in "report.png". The file on disk isn't touched in this method.
        if (requestCode == 400 && resultCode == RESULT_OK) {
                henchengFilePath = FileRunable.pathDcim+ getText(data,"name")+"."+lastName;
                // Re-splitting makes a later Save offer the new name.
                pathParts=henchengFilePath.split("/");
                file_name.setText(FileRunable.pathDcim + getText(data,"name") + "." + lastName);
                // Offers to delete the file at EncryptionUtil.edFilePath. This is skipped when
                // that path is empty, is the "text" marker, equals FileRunable.pngPath, or has no
                // file.
                if(!StringUtils.isEmpty(EncryptionUtil.edFilePath) &&!EncryptionUtil.edFilePath.equals("text")&&!EncryptionUtil.edFilePath.equals(FileRunable.pngPath)){
                    if(new File(EncryptionUtil.edFilePath).exists()){
                        final DialogPopupWindow dialogPopupWindow = new DialogPopupWindow( LayoutInflater.from(this).inflate(R.layout.dialog_pick_layout,null), ViewGroup.LayoutParams.MATCH_PARENT,  ViewGroup.LayoutParams.MATCH_PARENT, true,this, this);
                        dialogPopupWindow.setText("编辑成功，要删除加密前的源文件吗？")
                                .setNegativeBtn(getString(R.string.str_cancel), new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        dialogPopupWindow.dismiss();
                                    }
                                })
                                .setPositiveBtn(getString(R.string.str_certain),
                                        new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                // The existence check ran when the dialog opened, so
                                                // the delete can still fail here; both outcomes get
                                                // a toast.
                                                if(new File(EncryptionUtil.edFilePath).delete()){
                                                    Toast.makeText(EncodeResultActivity.this, "刪除成功", Toast.LENGTH_SHORT).show();
                                                }else{
                                                    Toast.makeText(EncodeResultActivity.this, "刪除失敗", Toast.LENGTH_SHORT).show();
                                                }
                                                dialogPopupWindow.dismiss();
                                            }
                                        })
                                .show(rootView);
                    }

                }
        }
    }

    /**
     * Replies to the usage record are ignored.
     */
    @Override
    public void onResponse(JSONObject jsonObject, boolean isSuccess, String resultCode) {
    }

    @Override
    public void onErrorResponse(VolleyError volleyError) {
    }
}
