/*
 * Runs the home screen. Four tab buttons switch child fragments through a FragmentNavigator, and
 * scale animations mark the selected tab. The other buttons start camera, video, gallery or file
 * pickers, or open other activities. Picked files return in onActivityResult, which stores
 * encodeFilePath and the ENDOTYPE and passes them to EncryptionUtil.toEncodeFile. The password
 * popup calls back setResult, which starts CodeTask to encrypt, or works out the file kind and
 * uses a stored record or runs CodeTask to decrypt. Outcomes are posted as message codes to
 * fileHandler, which closes the loading dialog and opens a result screen or shows an error.
 */
package cn.renrevik.easyencryption.ui.fragment;

import android.Manifest;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.renrevik.easyencryption.R;
import cn.renrevik.easyencryption.application.BaseApplication;
import cn.renrevik.easyencryption.bean.EncodeFileInfo;
import cn.renrevik.easyencryption.bean.TimeInfo;
import cn.renrevik.easyencryption.db.DBManager;
import cn.renrevik.easyencryption.ui.activity.ChatActivity;
import cn.renrevik.easyencryption.ui.activity.DecodeResultActivity;
import cn.renrevik.easyencryption.ui.activity.EncodeResultActivity;
import cn.renrevik.easyencryption.ui.activity.MiMiHomeActivity;
import cn.renrevik.easyencryption.ui.activity.ModifyLocalFileNameActivity;
import cn.renrevik.easyencryption.ui.activity.TextCodeNewActivity;
import cn.renrevik.easyencryption.ui.activity.VoiceCodeActivity;
import cn.renrevik.easyencryption.ui.widgets.dialog.LoadingDialog;
import cn.renrevik.easyencryption.ui.widgets.popupwindow.CodePopupWindow;
import cn.renrevik.easyencryption.ui.widgets.popupwindow.DialogPopupWindow;
import cn.renrevik.easyencryption.utils.ContentUriUtil;
import cn.renrevik.easyencryption.utils.EncryptionUtil;
import cn.renrevik.easyencryption.utils.FileRunable;
import cn.renrevik.easyencryption.utils.SharedPreferenceUtil;
import cn.renrevik.easyencryption.utils.StringUtils;
import cn.renrevik.easyencryption.utils.Utils;

import com.aspsine.fragmentnavigator.FragmentNavigator;
import com.baidu.mobstat.StatService;
import com.example.cmaketest.EncodeUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import static android.app.Activity.RESULT_OK;

/**
 * 主界面
 * <p>
 *  底部框点击不同按钮时，进行不同fragment的切换；
 *  处理文件加解密，以及完成后的事件反馈
 * </p>
 */
public class HomeFragment extends BaseFragment implements View.OnClickListener, CodePopupWindow.CodeCallback {


    private static final String TAG = "HomeFragment";
    private View rootView;
    /**
     * Permission request codes. onRequestPermissionsResult matches them as the literals 100, 200
     * and 300. They share values with the activity request codes 100 and 300, but those arrive
     * through onActivityResult instead.
     */
    private static int REQUEST_VOICE = 100;
    private static int REQUEST_CARMER = 200;
    private static int REQUEST_VIDEO = 300;
    private Handler handler;
    /**
     * The password popup, built with this fragment as its CodeCallback, so entered passwords come
     * back through setResult. It is handed to EncryptionUtil on every encode and decode. onResume
     * rebuilds it if it is null.
     */
    private CodePopupWindow codePopupWindow;

    /**
     * Message codes that fileHandler switches on. This class itself posts FINISH_WRITE_END,
     * FINISH_DECODE, IS_IOEXCEPTION and IS_ERROR_PASSWORD. The codes are public so other holders
     * of fileHandler can post the rest.
     */
    public static int FINISH_WRITE_HEAD = 0;
    public static int FINISH_WRITE_END = 1;
    public static int IS_ENCODE_IMAGE = 2;
    public static int FINISH_DECODE = 3;
    public static int IS_IOEXCEPTION = 4;
    public static int IS_ERROR_PASSWORD = 5;
    public static int IS_OVER_TIME_ENCODE_FILE = 6;
    /**
     * Path of the file being encrypted or decrypted. It is static and shared by toEncodeFile,
     * toDecodeFile, onActivityResult, setResult and CodeTask. It must be set before setResult or
     * CodeTask read it.
     */
    public static String encodeFilePath;
    /**
     * Output Uri given to the video capture intent. In onActivityResult it is compared with the
     * returned Uri to decide whether videoPath is the real file.
     */
    Uri fileUri;
    /**
     * Plain file path of the video output, set as a side effect of createMediaFile.
     */
    private String videoPath;
    public boolean isCreated;
    /**
     * CodeTask job codes. doInBackground returns the same value so onPostExecute can branch on it.
     */
    private static final int TYPE_ENCODE = 0;
    private static final int TYPE_DECODE = 1;
    private static final int TYPE_READ_TXT = 2;
    /**
     * Output Uri for a camera photo. It is saved in onSaveInstanceState and restored in
     * onCreateView, so it survives the activity being recreated while the camera app is open.
     */
    private Uri photoUri;
    private LinearLayout home_layout;

    /**
     * Tab positions are 0 camera, 1 words, 2 voice and 3 doc, matching the order of layoutList.
     */
    private FragmentNavigator mFragmentNavigator;
    private CameraFragment cameraFragment;
    private DocFragment docFragment;
    private VoiceFragment voiceFragment;
    private WordsFragment wordsFragment;
    private MainFragmentAdapter mainFragmentAdapter;
    private RelativeLayout layout_camera,layout_voice,layout_doc,layout_words;
    /**
     * Index i holds the tab button for navigator position i, so the current position finds the
     * button to shrink.
     */
    private List<RelativeLayout> layoutList=new ArrayList<>();



    /**
     * Content kinds. On encode, TEXT maps to result type 0 and every other kind to 1. On decode,
     * each kind gets its own type from 0 to 5.
     */
    public enum ENDOTYPE {
        TEXT,
        VOICE,
        PHOTO,
        CARMERA,
        VIDEO,
        FILE
    }

    /**
     * Kind of the current encode. It is mirrored into ChatActivity.endotype. Decoding uses
     * EncryptionUtil.endotype instead.
     */
    public ENDOTYPE endotype;
    /**
     * Last password received in setResult. CodeTask reads it as the key, and FINISH_DECODE passes
     * it on to DecodeResultActivity.
     */
    String password;
    /**
     * Loading dialog shared with EncryptionUtil. Every fileHandler branch except IS_ENCODE_IMAGE's
     * popup dismisses it if it is showing.
     */
    LoadingDialog dialog = null;

    /**
     * Filled from the "stamp" and "time" shared preferences when the view is created.
     */
    private TimeInfo timeInfo;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView start");
        //加载
        dialog = new LoadingDialog(getActivity(), R.style.loadingdialogstyle, R.layout.dialog_loading);
        // The text is set again in setResult before each job, because decoding switches it to a
        // different message.
        dialog.setText("正在加密文件...");
        dialog.setCanceledOnTouchOutside(false);

        // Restores the camera output Uri after recreation, so a photo taken while the activity was
        // gone can still be found in onActivityResult.
        if (savedInstanceState != null) {
            photoUri = savedInstanceState.getParcelable("photoUri");
        }
        timeInfo=new TimeInfo();
        timeInfo.setTimeStamp(SharedPreferenceUtil.getSahrePreference(getActivity(),"stamp"));
        timeInfo.setTime(SharedPreferenceUtil.getSahrePreference(getActivity(),"time"));

        // Inflated with no parent, so the layout's root parameters are not applied against the
        // container.
        rootView = inflater.inflate(R.layout.fragment_layout_home, null);

        rootView.findViewById(R.id.myself).setOnClickListener(this);

        handler = new Handler();
        // Passing this as the callback is what routes password entry into setResult.
        codePopupWindow = new CodePopupWindow(LayoutInflater.from(getActivity()).inflate(R.layout.float_window, null),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true,
                getActivity(), getActivity(),this);

        home_layout = rootView.findViewById(R.id.home_layout);
        rootView.findViewById(R.id.file_layout).setOnClickListener(this);
        rootView.findViewById(R.id.photo_layout).setOnClickListener(this);
        rootView.findViewById(R.id.take_photo_layout).setOnClickListener(this);
        rootView.findViewById(R.id.take_video_layout).setOnClickListener(this);
        rootView.findViewById(R.id.voice_layout).setOnClickListener(this);
        rootView.findViewById(R.id.text_layout).setOnClickListener(this);
        // The cast requires the host activity to be a MiMiHomeActivity; the menu button opens its
        // navigation view.
        rootView.findViewById(R.id.meau).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((MiMiHomeActivity)getActivity()).openNavigationView();
            }
        });
        isCreated = true;
        StatService.onPageStart(getActivity(), "HomeFragment");//统计页面 百度

        Log.d(TAG, "onCreateView end");

        // voice_layout already received this listener above. Setting it again on the same view
        // replaces it with the same listener.
        layout_camera=(RelativeLayout)rootView.findViewById(R.id.camera_layout);
        layout_voice=(RelativeLayout)rootView.findViewById(R.id.voice_layout);
        layout_doc=(RelativeLayout)rootView.findViewById(R.id.doc_layout);
        layout_words=(RelativeLayout)rootView.findViewById(R.id.words_layout);
        layout_camera.setOnClickListener(this);
        layout_voice.setOnClickListener(this);
        layout_doc.setOnClickListener(this);
        layout_words.setOnClickListener(this);

        // Insertion order must match the navigator positions used in onClick and
        // onRequestPermissionsResult.
        layoutList.add(layout_camera);
        layoutList.add(layout_words);
        layoutList.add(layout_voice);
        layoutList.add(layout_doc);

        //fragment内容填充
        mainFragmentAdapter=new MainFragmentAdapter();
        // The navigator gets savedInstanceState in onCreate before showFragment, so it can restore
        // its fragments before showing position 0.
        mFragmentNavigator = new FragmentNavigator(getActivity().getSupportFragmentManager(), mainFragmentAdapter, R.id.container);
        mFragmentNavigator.setDefaultPosition(0);//默认显示第一个页面
        mFragmentNavigator.onCreate(savedInstanceState);  //创建
        mFragmentNavigator.showFragment(0);//显示

        cameraFragment=new CameraFragment();
        voiceFragment=new VoiceFragment();
        docFragment=new DocFragment();
        wordsFragment=new WordsFragment();

        // Enlarges the camera tab to match the default position 0 shown above.
        scaleIn(layout_camera,true);

        return rootView;

    }

    /**
     * Scales a tab button around a pivot 114 dp from its left edge at its top, over 200 ms. With
     * isScale true it grows from 1.0 to 1.1 to mark selection. With false it shrinks from 1.1 to
     * 1.0.
     */
    private void scaleIn(RelativeLayout layout, boolean isScale) {
        layout.setPivotX(Utils.dp2px(getActivity(),114.0f));
        layout.setPivotY(0);
        PropertyValuesHolder pvhX;
        PropertyValuesHolder pvhY;
        if (isScale){
            pvhX = PropertyValuesHolder.ofFloat("scaleX", 1.0f, 1.1f);
            pvhY = PropertyValuesHolder.ofFloat("scaleY", 1.0f, 1.1f);
        }else {
            pvhX = PropertyValuesHolder.ofFloat("scaleX", 1.1f, 1.0f);
            pvhY = PropertyValuesHolder.ofFloat("scaleY", 1.1f, 1.0f);
        }
        ObjectAnimator.ofPropertyValuesHolder(layout, pvhX, pvhY)
                .setDuration(200).start();
    }

    /**
     * Starts decoding the file at encodeFilePath, which must already be set. The password comes
     * back later through setResult.
     */
    public void toDecodeFile() {
        EncryptionUtil.toDecodeFile(rootView, encodeFilePath, codePopupWindow);
    }

    /**
     * Encodes an arbitrary file. The kind is marked FILE in both this fragment and ChatActivity
     * before EncryptionUtil shows the popup.
     */
    public void toEncodeFile(String path) {
        endotype = ENDOTYPE.FILE;
        ChatActivity.endotype = endotype;
        encodeFilePath = path;
        EncryptionUtil.toEncodeFile(getActivity(), rootView, encodeFilePath, fileHandler, codePopupWindow, dialog, 0,false);
    }

    /**
     * True only after the "myself" button is clicked. onClick clears it first and the success
     * branch clears it again. It chooses the rename screen instead of the normal result screen.
     */
    private boolean isLocalFileEncode;//判断，是否本地文件加密
    @SuppressLint("HandlerLeak")
    private Handler fileHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Log.d(TAG, "fileHandler handleMessage");
            // Encryption succeeded. The output path is the one CodeTask wrote into
            // EncryptionUtil.henchengFilePath. TEXT sends type 0 and every other kind sends type
            // 1.
            if (msg.what == FINISH_WRITE_END) {
                Log.d(TAG, "fileHandler FINISH_WRITE_END ");
                Log.d(TAG, "henchengFilePath = " + EncryptionUtil.henchengFilePath);
                Toast.makeText(getActivity(), "文件加密成功", Toast.LENGTH_SHORT).show();
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                Bundle bundle = new Bundle();
                Intent intent;
                if (isLocalFileEncode){
                    //本地文件加密成功后，跳转到重命名界面
                    intent=new Intent(getActivity(), ModifyLocalFileNameActivity.class);
                }else{
                    intent=new Intent(getActivity(), EncodeResultActivity.class);
                }
                bundle.putString("path", EncryptionUtil.henchengFilePath);

                switch (endotype) {
                    case TEXT:
                        bundle.putInt("type", 0);
                        break;
                    case CARMERA:
                    case PHOTO:
                    case VIDEO:
                    case FILE:
                    case VOICE:
                        bundle.putInt("type", 1);
                        break;
                }

                intent.putExtras(bundle);
                startActivity(intent);

                // Cleared so the next encode from another button goes to EncodeResultActivity.
                isLocalFileEncode=false;

            } else if (msg.what == IS_ENCODE_IMAGE) {
                // Closes the loading dialog and reopens the password popup with a fixed string and
                // the flag true.
                Log.d(TAG, "fileHandler IS_ENCODE_IMAGE ");

                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                codePopupWindow.show(rootView, "%你%好%我%是%一%个%伪%装%图%片", true);//弹窗需要输入图片密码

            } else if (msg.what == FINISH_DECODE) {
                // Reached either from judgeDecodeResult after a real decode or directly from
                // setResult when a stored record matched. Both set EncryptionUtil.decodePath and
                // deCodeBack first.
                Log.d(TAG, "fileHandler FINISH_DECODE ");
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                //解密成功，关闭弹窗
                codePopupWindow.success();
                Bundle bundle = new Bundle();
                Intent intent = new Intent(getActivity(), DecodeResultActivity.class);
                bundle.putString("decodePath", EncryptionUtil.decodePath);//解密后的路径
                bundle.putString("passWord", password);
                bundle.putString("encodePath", encodeFilePath);//未解密前的路径
                bundle.putString("decodeText", EncryptionUtil.deCodeBack);//解密后的文本内容

                // Uses the kind chosen in setResult from the decrypted extension. For example,
                // "mp4" gives VIDEO and type 3, and "text" gives TEXT and type 0, with the text
                // added.
                switch (EncryptionUtil.endotype) {
                    case TEXT:
                        bundle.putString("text", EncryptionUtil.deCodeBack);
                        bundle.putInt("type", 0);
                        break;
                    case CARMERA:
                        bundle.putInt("type", 1);
                        break;
                    case PHOTO:
                        bundle.putInt("type", 2);
                        break;
                    case VIDEO:
                        bundle.putInt("type", 3);
                        break;
                    case FILE:
                        bundle.putInt("type", 4);
                        break;
                    case VOICE:
                        bundle.putInt("type", 5);
                        break;
                }

                intent.putExtras(bundle);
                startActivityForResult(intent, 300);

            } else if (msg.what == IS_IOEXCEPTION) {
                // Posted when encryption reports failure. success() closes the password popup
                // before the toast.
                Log.d(TAG, "IS_IOEXCEPTION");
                if (dialog.isShowing()) {
                    Log.d(TAG, "dialog.isShowing()");
                    dialog.dismiss();
                }
                codePopupWindow.success();
                Toast.makeText(getActivity(), "获取文件失败", Toast.LENGTH_SHORT).show();
            } else if (msg.what == IS_ERROR_PASSWORD) {
                // Calls errorPassword instead of success on the popup, so the wrong-password state
                // is handled by the popup itself.
                Log.d(TAG, "IS_ERROR_PASSWORD");
                if (dialog.isShowing()) {
                    Log.d(TAG, "dialog.isShowing()");
                    dialog.dismiss();
                }
                codePopupWindow.errorPassword();
                Toast.makeText(getActivity(), "密码错误", Toast.LENGTH_SHORT).show();
            }else if (msg.what == IS_OVER_TIME_ENCODE_FILE) {
                // Dismisses the dialog, closes the popup and shows a toast, the same as the IO
                // error branch but with a different message.
                if (dialog.isShowing()) {
                    Log.d(TAG, "dialog.isShowing()");
                    dialog.dismiss();
                }
                codePopupWindow.success();
                Toast.makeText(getActivity(), "加解密已升级，不能解密旧版本加密过的文件！", Toast.LENGTH_SHORT).show();
            }
        }
    };

    /**
     * Runs one job off the main thread. It reads the shared fields password, encodeFilePath and
     * lastName, and writes results into EncryptionUtil statics. onPostExecute runs on the main
     * thread and reports to fileHandler. Text decoding chains a second task of type TYPE_READ_TXT.
     */
    public class CodeTask extends AsyncTask<Integer, Integer, Integer> {

        @Override
        protected Integer doInBackground(Integer... integers) {
            Log.d(TAG, "CodeTask doInBackground :  " + integers[0]);
            // Only the first argument is used. A value outside the three job codes falls through
            // to return -1.
            int type = integers[0];
            switch (type) {
                case TYPE_ENCODE: {
                    Log.d(TAG, " ---TYPE_ENCODE----  ");

                    // The key is set before runEncode, so the output name is the file's extension
                    // encoded with this password plus ".me" under pathDcim. setResult later
                    // decodes that name with the entered key to recover the extension.
                    EncodeUtil.setPrivateKey(password);
                    EncryptionUtil.henchengFilePath = FileRunable.pathDcim + EncodeUtil.runEncode(Utils.getExtensionName(encodeFilePath)) + ".me";

                    // The result lands in the isEncodeSuccess field so onPostExecute can choose
                    // between the success and IO error messages.
                    isEncodeSuccess = EncodeUtil.run_encode_file(encodeFilePath, EncryptionUtil.henchengFilePath, 0);
                    return 0;
                }

                case TYPE_DECODE: {
                    Log.d(TAG, " ---TYPE_DECODE----  ");
                    // For text, the encrypted file itself becomes decodePath. The actual decoding
                    // happens in the chained TYPE_READ_TXT job.
                    if (EncryptionUtil.endotype == ENDOTYPE.TEXT) {
                        EncryptionUtil.decodePath = encodeFilePath;

                    } else {
                        // The output is a new DCIM file named by Utils.getPictureName with the
                        // extension recovered in setResult. The decode flag is checked afterwards
                        // by judgeDecodeResult.
                        EncryptionUtil.decodePath = FileRunable.pathDcim + Utils.getPictureName() +"."+ lastName;
                        EncodeUtil.setPrivateKey(password);
                        EncodeUtil.run_decode_file(encodeFilePath, EncryptionUtil.decodePath,0);
                    }

                    return 1;
                }
                case TYPE_READ_TXT: {
                    Log.d(TAG, " --TYPE_READ_TXT----  ");

                    // Reads the file in 2048-byte chunks, each turned into a String with the
                    // platform default charset. The whole content is then decoded with the
                    // password.
                    File file = new File(EncryptionUtil.decodePath);
                    try (FileInputStream fileInputStream = new FileInputStream(file)) {
                        byte[] data = new byte[2048];
                        int len;
                        StringBuffer stringBuffer = new StringBuffer();
                        while ((len = fileInputStream.read(data)) != -1) {
                            stringBuffer.append(new String(data, 0, len));
                            data = new byte[2048];
                        }
                        Log.d(TAG, "encodeString = " + stringBuffer.toString());

                        EncodeUtil.setPrivateKey(password);
                        EncryptionUtil.deCodeBack = EncodeUtil.runDecode(stringBuffer.toString());
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    return 2;
                }

            }

            // Matches no case in onPostExecute, so nothing is posted.
            return -1;
        }

        @Override
        protected void onPostExecute(Integer type) {
            super.onPostExecute(type);
            Log.d(TAG, "CodeTask onPostExecute :  " + type);
            switch (type) {

                case TYPE_ENCODE: {
                    Log.d(TAG, " ---TYPE_ENCODE----  ");
                    Log.d(TAG, "isEncodeSuccess =" + isEncodeSuccess);

                    // The success flag from doInBackground picks the message. Failure goes to
                    // IS_IOEXCEPTION, not to a password error.
                    if (isEncodeSuccess) {
                        fileHandler.sendEmptyMessage(FINISH_WRITE_END);
                    } else {
                        fileHandler.sendEmptyMessage(IS_IOEXCEPTION);
                    }

                    // Clears the key after every encode, whatever the result.
                    EncodeUtil.setPrivateKey("");

                    break;
                }
                case TYPE_DECODE: {
                    Log.d(TAG, " ---TYPE_DECODE----  ");
                    //文本类型还需读取解密后的文本内容
                    if (EncryptionUtil.endotype == ENDOTYPE.TEXT) {

                        // A new task is needed because an AsyncTask instance can run only once.
                        // judgeDecodeResult then runs after the text has been read.
                        new CodeTask().execute(new Integer[]{TYPE_READ_TXT});

                    } else {

                        judgeDecodeResult();
                    }

                    break;
                }
                case TYPE_READ_TXT: {
                    Log.d(TAG, " --TYPE_READ_TXT----  ");

                   judgeDecodeResult();
                    break;


                }
            }
        }
    }

    /**
     * Reads EncodeUtil's flag from the last decode call and posts success or wrong password. Then
     * it clears the key. It must run after the decode that used the current key.
     */
    private void judgeDecodeResult() {
        boolean isDecodeSuccess = EncodeUtil.getDecodeFlag();
        Log.d(TAG, "isDecodeSuccess =" + isDecodeSuccess);
        if (isDecodeSuccess) {
            fileHandler.sendEmptyMessage(FINISH_DECODE);
        } else {
            fileHandler.sendEmptyMessage(IS_ERROR_PASSWORD);
        }
        EncodeUtil.setPrivateKey("");
    }

    /**
     * Original extension recovered from the encrypted file name in setResult. TYPE_DECODE uses it
     * to name the decrypted file.
     */
    String lastName;

    @Override
    public void setResult(String text, boolean isEncode, String password, boolean isSign) {
        Log.d(TAG, "setResult");
        this.password = password;
        //加密
        if (isEncode) {

            // Shown before the task starts, so fileHandler has a visible dialog to dismiss when
            // the result arrives.
            dialog.show();//加解密时弹个窗：正在加密文件...
            dialog.setText("正在加密文件...");

            new CodeTask().execute(new Integer[]{TYPE_ENCODE});

        } else {//解密

            // The key must be set before runDecode below turns the name back into an extension.
            EncodeUtil.setPrivateKey(password);//设置密钥
            // Keeps the name up to the first '.' and then up to the first '('. For example,
            // "abc(1).me" becomes "abc(1)" and then "abc", which runDecode turns into the stored
            // extension.
            lastName = StringUtils.getFileName(encodeFilePath).split("\\.")[0];
            Log.d(TAG ,"lastName ="+ lastName  );
            lastName=lastName.split("\\(")[0];
            Log.d(TAG,"lastName_split1 ="+ lastName );
            lastName=EncodeUtil.runDecode(lastName);
            Log.d(TAG ,"lastName ="+ lastName  );
            // Only the exact spellings listed count. For example, "Jpg" falls through to FILE.
            // Only "text" selects TEXT.
            if (lastName.equals("png")
                    || lastName.equals("jpeg")
                    || lastName.equals("jpg")
                    || lastName.equals("PNG")
                    || lastName.equals("JPEG")
                    || lastName.equals("JPG")) {//如果解析的后缀是图片类型
                EncryptionUtil.endotype = ENDOTYPE.PHOTO;
            } else if (lastName.equals("mp4")
                    || lastName.equals("MOV")
                    || lastName.equals("MP4")) {
                EncryptionUtil.endotype = ENDOTYPE.VIDEO;
            } else if (lastName.equals("amr")
                    || lastName.equals("mp3")
                    || lastName.equals("wav")
                    || lastName.equals("m4a")
                    || lastName.equals("AMR")
                    || lastName.equals("MP3")
                    || lastName.equals("WAV")
                    || lastName.equals("M4A")
                    || lastName.equals("caf")
                    || lastName.equals("CAF")
                    ) {
                EncryptionUtil.endotype = ENDOTYPE.VOICE;
            } else {

                if (lastName.equals("text")) {
                    EncryptionUtil.endotype = ENDOTYPE.TEXT;
                } else {
                    EncryptionUtil.endotype = ENDOTYPE.FILE;
                }
            }

            //读取database，解析，直接进入
            EncodeFileInfo encodeFileInfo=DBManager.getInstance(getActivity()).isEncodeFileDecoded(encodeFilePath);
            Log.d(TAG, "encodeFileInfo ="+encodeFileInfo);
            // A record counts only if its decoded output is usable. Text records always count.
            // Other kinds count only if the decoded file still exists, and a stale record is
            // deleted.
            boolean isFileExist=false;
            if (encodeFileInfo!=null){
                if (EncryptionUtil.endotype != ENDOTYPE.TEXT) {
                    File decodeFile=new File(encodeFileInfo.getDecodePath());
                    isFileExist=decodeFile.exists();
                    //解密文件已不存在时，把数据库的条目也删掉
                    if (!isFileExist){
                        DBManager.getInstance(getActivity()).deleteEncodeFile(encodeFileInfo);
                    }
                }else {
                    isFileExist=true;
                }
            }
            Log.d(TAG, "isFileExist ="+isFileExist );

            // Shortcut path. When a usable record has a non-empty stored password, the entered
            // password is compared with it and no decoding runs.
            if (encodeFileInfo!=null&&isFileExist&&!StringUtils.isEmpty(encodeFileInfo.getPassword())) {

                if (encodeFileInfo.getPassword().equals(password)) {//输入的密码与记录的密码一致
                    // Reuses the stored output so the result screen opens at once.
                    EncryptionUtil.decodePath=encodeFileInfo.getDecodePath();
                    EncryptionUtil.deCodeBack=encodeFileInfo.getDecodeText();
                    fileHandler.sendEmptyMessage(FINISH_DECODE);
                } else {
                    fileHandler.sendEmptyMessage(IS_ERROR_PASSWORD);
                }
            } else {
                // No usable record, so a full decode runs. The dialog is shown only if an earlier
                // step did not already show it.
                dialog.setText("正在解析文件...");
                if (!dialog.isShowing()) {
                    dialog.show();
                }
                new CodeTask().execute(new Integer[]{TYPE_DECODE});
            }

        }


    }

    /**
     * Only RESULT_OK is handled. Code 100 is a camera photo, 300 a gallery pick, 600 a video
     * capture and 700 the file picker. Each path sets the kind, mirrors it to ChatActivity, stores
     * encodeFilePath and calls EncryptionUtil.toEncodeFile.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d(TAG, "onActivityResult  resultCode=" + resultCode);
        Log.d(TAG, "onActivityResult  requestCode=" + requestCode);
        if (resultCode == RESULT_OK) {
            Log.d(TAG, "requestCode==RESULT_OK  ");
            Uri takePhotoUri;
            String realPhotoPath;
            switch (requestCode) {
                // Prefers the Uri in the result data. It falls back to photoUri, the output Uri
                // handed to the camera in takePhoto, and gives up if neither exists.
                case 100:
                    takePhotoUri = null;
                    if (data != null && data.getData() != null) {
                        takePhotoUri = data.getData();
                    }
                    if (takePhotoUri == null && photoUri != null) {
                        takePhotoUri = photoUri;
                    }
                    if (takePhotoUri == null) {
                        break;
                    }
                    Log.d(TAG, "  takePhotoUri = " + takePhotoUri);
                    Log.d(TAG, "   path = " + takePhotoUri.getPath());

                    // The path is rebuilt from the DCIM path and the last segment of photoUri only
                    // when the fallback was taken, compared by reference. For example, a last
                    // segment "IMG.jpg" gives path + "IMG.jpg".
                    endotype = ENDOTYPE.PHOTO;
                    ChatActivity.endotype = endotype;
                    // on API 24+ the capture Uri is a content Uri: take the file it was made for
                    encodeFilePath = takePhotoUri == photoUri ? path + photoUri.getLastPathSegment() : takePhotoUri.getPath();

                    EncryptionUtil.toEncodeFile(getActivity(), rootView, encodeFilePath, fileHandler, codePopupWindow, dialog, 0,false);

                    break;
                case 300:
                    // Gallery results are resolved to a file path by Utils.getRealFilePath. An
                    // empty result shows a "cannot encrypt" toast instead of encoding.
                    Uri selectedImage = data.getData();
                    Log.d(TAG, "  selectedImage = " + selectedImage);
                    Log.d(TAG, "   path = " + selectedImage.getPath());
                    realPhotoPath = Utils.getRealFilePath(getActivity(), selectedImage);
                    Log.d(TAG, "realPhotoPath = " + realPhotoPath);

                    if (!StringUtils.isEmpty(realPhotoPath)) {
                        endotype = ENDOTYPE.PHOTO;
                        ChatActivity.endotype = endotype;
                        encodeFilePath = realPhotoPath;
                        EncryptionUtil.toEncodeFile(getActivity(), rootView, encodeFilePath, fileHandler, codePopupWindow, dialog, 0,false);
                    } else {
                        Toast.makeText(getActivity(), "此文件不能加密", Toast.LENGTH_SHORT).show();
                    }
                    break;
                case 600:
                    // With no result data, the video is assumed to be at videoPath, but only if an
                    // output Uri was created in takeVideo.
                    if (data == null) {
                        Log.d(TAG, "data==null");
                        if (fileUri != null) {
                            Log.d(TAG, "  fileUri = " + fileUri);
                            Log.d(TAG, "  path = " + fileUri.getPath());
                            endotype = ENDOTYPE.VIDEO;
                            ChatActivity.endotype = endotype;
                            encodeFilePath = videoPath;
                            EncryptionUtil.toEncodeFile(getActivity(), rootView, encodeFilePath, fileHandler, codePopupWindow, dialog, 0,false);
                        }
                    } else {
                        Uri uriVideo = data.getData();
                        Log.d(TAG, " uriVideo = " + uriVideo);
                        Log.d(TAG, "  path = " + uriVideo.getPath());
                        endotype = ENDOTYPE.VIDEO;
                        ChatActivity.endotype = endotype;
                        // A returned Uri equal to fileUri maps back to videoPath. A FileProvider
                        // Uri's path is not a file path.
                        encodeFilePath = uriVideo.equals(fileUri) ? videoPath : uriVideo.getPath();
                        EncryptionUtil.toEncodeFile(getActivity(), rootView, encodeFilePath, fileHandler, codePopupWindow, dialog, 0,false);
                    }
                    break;
                case 700:
                    // Tries Utils.getRealFilePath first and ContentUriUtil.getPath second. Only if
                    // both give an empty path is the file refused.
                    Uri uriFile = data.getData();
                    Log.d(TAG, "  uriFile = " + uriFile);
                    Log.d(TAG, "  path = " + uriFile.getPath());
                    realPhotoPath = Utils.getRealFilePath(getActivity(), uriFile);
                    Log.d(TAG, "getRealFilePath realFilePath = " + realPhotoPath);
                    if (!StringUtils.isEmpty(realPhotoPath)) {
                        endotype = ENDOTYPE.FILE;
                        ChatActivity.endotype = endotype;
                        encodeFilePath = realPhotoPath;
                        EncryptionUtil.toEncodeFile(getActivity(), rootView, encodeFilePath, fileHandler, codePopupWindow, dialog, 0,false);
                    } else {

                        realPhotoPath = ContentUriUtil.getPath(getActivity(), uriFile);
                        Log.d(TAG, "ContentUriUtil realFilePath = " + realPhotoPath);

                        if (!StringUtils.isEmpty(realPhotoPath)) {
                            endotype = ENDOTYPE.FILE;
                            ChatActivity.endotype = endotype;
                            encodeFilePath = realPhotoPath;
                            EncryptionUtil.toEncodeFile(getActivity(), rootView, encodeFilePath, fileHandler, codePopupWindow, dialog, 0,false);
                        } else {
                            Toast.makeText(getActivity(), "此文件不能加密", Toast.LENGTH_SHORT).show();
                        }

                    }
                    break;
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Log.d(TAG, "requestCode=" + requestCode);
        if (grantResults.length > 0) {
            Log.d(TAG, "grantResults[0]=" + grantResults[0]);

            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                switch (requestCode) {
                    case 100:
                        // Same tab switch as the voice_layout click in onClick.
                        if (mFragmentNavigator.getCurrentPosition()==2){
                            scaleIn(layout_voice,true);
                        }else {
                            home_layout.setBackgroundResource(R.mipmap.main_voice_bg);
                            layout_voice.setBackgroundResource(R.mipmap.main_bt_big);
                            layoutList.get(mFragmentNavigator.getCurrentPosition()).setBackgroundResource(R.drawable.md_transparent);
                            scaleIn(layoutList.get(mFragmentNavigator.getCurrentPosition()),false);
                            mFragmentNavigator.showFragment(2);
                            scaleIn(layout_voice,true);
                        }
                        break;
                    case 200:
                        takePhoto();
                        break;
                    case 300:
                        tisToTakeVideo();
                        break;
                }


            } else {
                switch (requestCode) {
                    case 100:
                        toRequestVoiceMySelfePermisson();
                        break;
                    case 200:
                        toRequestCameraMySelfePermisson();
                        break;
                    case 300:
                        toRequestCameraMySelfePermisson();
                        break;
                }
            }

        }

    }

    /**
     * Builds a two-button dialog. Cancel closes it. Settings closes it and opens this app's
     * details page, addressed by a "package:" Uri built from the package name.
     */
    private void toRequestCameraMySelfePermisson() {
        DialogPopupWindow dialogPopupWindow = new DialogPopupWindow(LayoutInflater.from(getActivity()).inflate(R.layout.dialog_pick_layout, null),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true,
                getActivity(),getActivity());
        dialogPopupWindow.setText("权限申请：在设置-应用-隐客-权限中开启相机权限，以正常使用拍摄功能")
                .setNegativeBtn("取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialogPopupWindow.dismiss();
                    }
                })
                .setPositiveBtn("设置", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialogPopupWindow.dismiss();
                        Intent intent = new Intent();
                        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        Log.d(TAG,"getPackageName(): "+getActivity().getPackageName());
                        Uri uri = Uri.fromParts("package", getActivity().getPackageName(), null);
                        intent.setData(uri);
                        startActivity(intent);

                    }
                });
        dialogPopupWindow.show(rootView);
    }

    /**
     * Written by CodeTask.doInBackground and read in onPostExecute for the TYPE_ENCODE job.
     */
    boolean isEncodeSuccess;

    @Override
    public void onClick(View view) {
        Intent intent;
        isLocalFileEncode=false;
        switch (view.getId()) {

            //点击图标，进行动画
            case R.id.camera_layout:
                // Clicking the selected tab only replays the enlarge animation. Otherwise the old
                // index is read before showFragment changes the current position. The old button
                // is cleared and shrunk, the new fragment shown and the new button enlarged.
                // Swapping this order would shrink the wrong button.
                if (mFragmentNavigator.getCurrentPosition()==0){
                    scaleIn(layout_camera,true);
                }else {
                    home_layout.setBackgroundResource(R.mipmap.main_camera_bg);
                    layout_camera.setBackgroundResource(R.mipmap.main_bt_big);
                    layoutList.get(mFragmentNavigator.getCurrentPosition()).setBackgroundResource(R.drawable.md_transparent);
                    scaleIn(layoutList.get(mFragmentNavigator.getCurrentPosition()),false);
                    mFragmentNavigator.showFragment(0);
                    scaleIn(layout_camera,true);
                }
                break;
            case R.id.voice_layout:
                // From API 23 the microphone permission is checked at runtime. If it is missing,
                // the request result arrives in onRequestPermissionsResult with code
                // REQUEST_VOICE, which repeats this tab switch.
                if (Build.VERSION.SDK_INT >= 23) {
                    int permissionCheck = ContextCompat.checkSelfPermission(getActivity(),
                            Manifest.permission.RECORD_AUDIO);
                    if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                        Log.d(TAG, "is not GRANTED");
                        requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO}, REQUEST_VOICE);
                    } else {
                        Log.d(TAG, "is  GRANTED");
                        if (mFragmentNavigator.getCurrentPosition()==2){
                            scaleIn(layout_voice,true);
                        }else {
                            home_layout.setBackgroundResource(R.mipmap.main_voice_bg);
                            layout_voice.setBackgroundResource(R.mipmap.main_bt_big);
                            layoutList.get(mFragmentNavigator.getCurrentPosition()).setBackgroundResource(R.drawable.md_transparent);
                            scaleIn(layoutList.get(mFragmentNavigator.getCurrentPosition()),false);
                            mFragmentNavigator.showFragment(2);
                            scaleIn(layout_voice,true);
                        }

                    }
                } else {
                    if (mFragmentNavigator.getCurrentPosition()==2){
                        scaleIn(layout_voice,true);
                    }else {
                        home_layout.setBackgroundResource(R.mipmap.main_voice_bg);
                        layout_voice.setBackgroundResource(R.mipmap.main_bt_big);
                        layoutList.get(mFragmentNavigator.getCurrentPosition()).setBackgroundResource(R.drawable.md_transparent);
                        scaleIn(layoutList.get(mFragmentNavigator.getCurrentPosition()),false);
                        mFragmentNavigator.showFragment(2);
                        scaleIn(layout_voice,true);
                    }
                }
                break;
            case R.id.words_layout:
                // Words tab is position 1 and needs no permission.
                if (mFragmentNavigator.getCurrentPosition()==1){
                    scaleIn(layout_words,true);
                }else {
                    home_layout.setBackgroundResource(R.mipmap.main_text_bg);
                    layout_words.setBackgroundResource(R.mipmap.main_bt_big);
                    layoutList.get(mFragmentNavigator.getCurrentPosition()).setBackgroundResource(R.drawable.md_transparent);
                    scaleIn(layoutList.get(mFragmentNavigator.getCurrentPosition()),false);
                    mFragmentNavigator.showFragment(1);
                    scaleIn(layout_words,true);
                }
                break;
            case R.id.doc_layout:
                // Doc tab is position 3.
                if (mFragmentNavigator.getCurrentPosition()==3){
                    scaleIn(layout_doc,true);
                }else {
                    home_layout.setBackgroundResource(R.mipmap.main_file_bg);
                    layout_doc.setBackgroundResource(R.mipmap.main_bt_big);
                    layoutList.get(mFragmentNavigator.getCurrentPosition()).setBackgroundResource(R.drawable.md_transparent);
                    scaleIn(layoutList.get(mFragmentNavigator.getCurrentPosition()),false);
                    mFragmentNavigator.showFragment(3);
                    scaleIn(layout_doc,true);
                }
                break;

            //以下跳转到其他界面
            case R.id.voice_layout1:
                // Opens VoiceCodeActivity once the microphone permission is held. The permission
                // request uses the same code as the voice tab.
                if (Build.VERSION.SDK_INT >= 23) {
                    int permissionCheck = ContextCompat.checkSelfPermission(getActivity(),
                            Manifest.permission.RECORD_AUDIO);
                    if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                        Log.d(TAG, "is not GRANTED");
                        requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO}, REQUEST_VOICE);
                    } else {
                        Log.d(TAG, "is  GRANTED");
                        intent = new Intent(getActivity(), VoiceCodeActivity.class);
                        startActivity(intent);

                    }
                } else {
                    intent = new Intent(getActivity(), VoiceCodeActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.take_photo_layout:
                // The camera permission must be held before takePhoto. A later grant with
                // REQUEST_CARMER calls takePhoto from onRequestPermissionsResult.
                if (Build.VERSION.SDK_INT >= 23) {
                    int permissionCheck = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA);
                    if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                        Log.d(TAG, "is not GRANTED");
                        requestPermissions(new String[]{Manifest.permission.CAMERA}, REQUEST_CARMER);
                    } else {
                        Log.d(TAG, "is  GRANTED");
                        takePhoto();
                    }
                } else {
                    takePhoto();
                }
                break;
            case R.id.take_video_layout:
                // Video checks only the camera permission, with REQUEST_VIDEO so a grant resumes
                // at tisToTakeVideo.
                if (Build.VERSION.SDK_INT >= 23) {
                    int permissionCheck = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA);
                    if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                        Log.d(TAG, "is not GRANTED");
                        requestPermissions(new String[]{Manifest.permission.CAMERA}, REQUEST_VIDEO);
                    } else {
                        Log.d(TAG, "is  GRANTED");
                        tisToTakeVideo();
                    }
                } else {
                    tisToTakeVideo();
                }
                break;

            case R.id.file_layout:
                // BaseApplication.isTakePictureOrVideo is set before each picker or capture app is
                // launched.
                BaseApplication.isTakePictureOrVideo = true;
                // Accepts any openable content type. The result comes back as request code 700.
                Intent intentF = new Intent(Intent.ACTION_GET_CONTENT);
                intentF.setType("*/*");//设置类型
                intentF.addCategory(Intent.CATEGORY_OPENABLE);
                startActivityForResult(intentF, 700);
                break;
            case R.id.text_layout:
                //文字加解密
                Intent intentT = new Intent(getActivity(), TextCodeNewActivity.class);
                startActivity(intentT);
                break;
            case R.id.photo_layout:

                BaseApplication.isTakePictureOrVideo = true;
                // Picks from external images. The result comes back as request code 300.
                Intent intent1 = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(intent1, 300);
                break;
            case R.id.myself:
                // Uses the same picker and request code 700 as file_layout. The only difference is
                // that the flag routes a successful encode to ModifyLocalFileNameActivity.
                isLocalFileEncode=true;

                Intent intentM = new Intent(Intent.ACTION_GET_CONTENT);
                intentM.setType("*/*");//设置类型
                intentM.addCategory(Intent.CATEGORY_OPENABLE);
                BaseApplication.isTakePictureOrVideo = true;
                startActivityForResult(intentM, 700);


                break;
        }
    }

    /**
     * Same settings dialog as the camera one, with a microphone message.
     */
    private void toRequestVoiceMySelfePermisson() {
        DialogPopupWindow dialogPopupWindow = new DialogPopupWindow(LayoutInflater.from(getActivity()).inflate(R.layout.dialog_pick_layout, null),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true,
                getActivity(),getActivity());
        dialogPopupWindow.setText("权限申请：在设置-应用-隐客-权限中开启麦克风权限，以正常使用语音功能")
                .setNegativeBtn("取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialogPopupWindow.dismiss();
                    }
                })
                .setPositiveBtn("设置", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialogPopupWindow.dismiss();
                        Intent intent = new Intent();
                        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        Log.d(TAG,"getPackageName(): "+getActivity().getPackageName());
                        Uri uri = Uri.fromParts("package", getActivity().getPackageName(), null);
                        intent.setData(uri);
                        startActivity(intent);

                    }
                });
        dialogPopupWindow.show(rootView);
    }

    /**
     * Shows a one-time hint about long recordings unless the "tis" preference is non-empty. Both
     * buttons continue to takeVideo. The left one also stores "100" in "tis" so later calls skip
     * the hint.
     */
    private void tisToTakeVideo() {

        Log.d(TAG, "tisToTakeVideo ()");
        String needTis = SharedPreferenceUtil.getSahrePreference(getActivity(), "tis");
        Log.d(TAG, "needTis =" + needTis);
        if (StringUtils.isEmpty(needTis)) {
            DialogPopupWindow dialogPopupWindow = new DialogPopupWindow(LayoutInflater.from(getActivity()).inflate(R.layout.dialog_pick_layout, null),
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true,
                    getActivity(),getActivity());
            dialogPopupWindow.setText("提示：视频录制时间建议不要超过30秒，文件过大可能会出现压缩时间过长或失败的情况")
                    .setNegativeBtn("不再提醒", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            SharedPreferenceUtil.setSharedPreference(getActivity(), "tis", "100");
                            dialogPopupWindow.dismiss();
                            takeVideo();
                        }
                    })
                    .setPositiveBtn(getString(R.string.str_certain), new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialogPopupWindow.dismiss();
                            takeVideo();
                        }
                    })
                    .show(rootView);
        } else {
            takeVideo();
        }
    }

    /**
     * Makes a new output file and Uri for each capture. From API 24 a FileProvider content Uri
     * with authority package name + ".fileprovider" is used. Earlier versions use a file Uri. If
     * createMediaFile throws, fileUri stays null and the capture still starts. The result arrives
     * as request code 600.
     */
    private void takeVideo() {
        Intent intentV = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        fileUri = null;
        if (Build.VERSION.SDK_INT >= 24) {
            try {
                fileUri = FileProvider.getUriForFile(getActivity().getApplicationContext(),
                        getActivity().getPackageName()+".fileprovider",
                        createMediaFile());
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            try {
                fileUri = Uri.fromFile(createMediaFile());
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        intentV.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
        intentV.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
        BaseApplication.isTakePictureOrVideo = true;
        startActivityForResult(intentV,600);
    }

    /**
     * External storage DCIM directory with a trailing separator, so a file name can be appended
     * directly. takePhoto and the photo branch of onActivityResult both use it.
     */
    private String path = Environment.getExternalStorageDirectory() + File.separator + Environment.DIRECTORY_DCIM + File.separator;

    /**
     * Does nothing unless external storage is mounted. It creates the DCIM directory with mkdir,
     * which makes only one level. It names the photo with Utils.getPictureName plus ".jpg" and
     * keeps its Uri in photoUri for onActivityResult and saved state.
     */
    private void takePhoto() {
        String fileName;
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            File file = new File(path);
            if (!file.exists())
                file.mkdir();
            fileName = Utils.getPictureName() + ".jpg";
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // From API 24 a FileProvider content Uri is used, matching takeVideo.
            if (Build.VERSION.SDK_INT >= 24) {
                photoUri = FileProvider.getUriForFile(getActivity().getApplicationContext(),
                        getActivity().getPackageName()+".fileprovider",
                        new File(path + fileName));
            } else {
                photoUri = Uri.fromFile(new File(path + fileName));
            }
            Log.d(TAG, "photoPath =" + path + fileName);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
            BaseApplication.isTakePictureOrVideo = true;
            startActivityForResult(intent, 100);

        }
    }

    /**
     * Returns a file under the public Movies directory in a "CameraDemo" folder. The folder is
     * created if needed, and IOException is thrown if that fails. The file itself is not created.
     * Its path is also stored in videoPath for onActivityResult.
     */
    private File createMediaFile() throws IOException {
        File mediaFile = null;
        File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES), "CameraDemo");
        if (!mediaStorageDir.exists()) {
            if (!mediaStorageDir.mkdirs()) {
                Log.d(TAG, "failed to create directory");
                throw new IOException("failed to create directory");
            }
        }
        // The name has one-second resolution. For example, a time of 14:05:09 becomes the "140509"
        // part. Two calls in the same second return the same path.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "VID_" + timeStamp;
        String suffix = ".mp4";
        mediaFile = new File(mediaStorageDir + File.separator + imageFileName + suffix);
        Log.d(TAG, "mediaFile =" + mediaFile.getPath());

        videoPath = mediaFile.getPath();
        return mediaFile;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keeps the camera output Uri across recreation. onCreateView reads it back under the same
        // key.
        outState.putParcelable("photoUri", photoUri);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.d(TAG, "onDestroyView");
        // Ends the page statistics started in onCreateView.
        StatService.onPageEnd(getActivity(), "HomeFragment");//统计页面 百度

    }

    @Override
    public void onDetach() {
        super.onDetach();
        Log.d(TAG, "onDetach");
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Log.d(TAG, "onAttach");
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.d(TAG, "onPause");
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "onResume");
        // Marks the fragment ready again and rebuilds the password popup if it is gone, since
        // encode and decode paths pass it to EncryptionUtil.
        isCreated = true;
        if (codePopupWindow==null){
            codePopupWindow = new CodePopupWindow(LayoutInflater.from(getActivity()).inflate(R.layout.float_window, null),
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true,
                    getActivity(), getActivity(),this);
        }
    }

}
