/*
 * Routes a picked file or a piece of text toward encryption or decryption. Size and extension
 * checks decide whether to open the code popup, compress an mp4 first, or refuse with a toast or
 * dialog. Video compression runs in the static CodeTask, which reads its inputs from static fields
 * set by compressVideo and reports back by posting to the caller's Handler. After a password is
 * chosen, startToMakeImage or startToMakeImageByText sets static fields on FileRunable, creates
 * the empty output file and queues the FileRunable on the CodeManager worker.
 */
package cn.renrevik.easyencryption.utils;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import cn.renrevik.easyencryption.R;
import cn.renrevik.easyencryption.ui.activity.ChatActivity;
import cn.renrevik.easyencryption.ui.fragment.HomeFragment;
import cn.renrevik.easyencryption.ui.widgets.dialog.LoadingDialog;
import cn.renrevik.easyencryption.ui.widgets.popupwindow.CodePopupWindow;
import cn.renrevik.easyencryption.ui.widgets.popupwindow.DialogPopupWindow;

import com.iceteck.silicompressorr.SiliCompressor;

import java.io.File;
import java.io.IOException;
import java.net.URISyntaxException;

public class EncryptionUtil {

    /**
     * Static state written by compressVideo and read by CodeTask. CodeTask is a static class
     * started without arguments, so these fields are its only way to reach the caller's context,
     * Handler, dialog, popup and view.
     */
    private static Context context;

    private static Handler fileHandler;

    private static final String TAG = "EncryptionUtil";

    private static LoadingDialog dialog;

    private static boolean isChatActivity = false;

    private static CodePopupWindow codePopupWindow;

    private static View rootView;

    /**
     * Path of the output file most recently set up by startToMakeImage or startToMakeImageByText.
     */
    public static String henchengFilePath;
    public static String deCodeBack;
    public static String decodePath;
    /**
     * Path of the file currently being handled. Every entry point and judgeSizeBeyond overwrite
     * it, and CodeTask replaces it with the compressed video's path.
     */
    public static String edFilePath;

    public static HomeFragment.ENDOTYPE endotype;

    /**
     * Passed as the second argument to every codePopupWindow.show call in this class.
     */
    public static final String ENCODE_FILE_FLAG_NOT_TEXT_FILE = "%你%好%我%是%一%个%伪%装%图%片";

    /**
     * Divides the value from Utils.getFileSize by 1024 twice and compares the result with bSize; a
     * size exactly equal to the limit counts as within it. For example, with bSize 10 a size of
     * 15,728,640 gives 15.0, which is over, so the method returns true. The method also stores the
     * path in edFilePath.
     */
    public static boolean judgeSizeBeyond(int bSize,String encodeFilePath) {
        edFilePath = encodeFilePath;
        // 读取大小失败时按超出处理
        boolean isBeyond = true;

        try {
            double size = Utils.getFileSize(new File(encodeFilePath));
            Log.d(TAG, "size =" + size);
            double fileSize = size / 1024 / 1024;
            Log.d(TAG, "fileSize =" + fileSize);
            if (!(fileSize > bSize)) {
                isBeyond = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return isBeyond;
    }

    public static void toEncodeFile(Context context,
                                    View view,
                                    String encodeFilePath,
                                    Handler mhandler,
                                    CodePopupWindow codePopupWindow1,
                                    LoadingDialog dialog1,
                                    int where_flag,
                                    boolean isChatActivity1){

        Log.d(TAG, "toEncodeFile");
        edFilePath = encodeFilePath;
        // This size is only logged. The routing below relies on judgeSizeBeyond and the extension.
        double size = 0;
        try {
            size = Utils.getFileSize(new File(encodeFilePath));
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.d(TAG, "startToCheckFile  size =" + size);

        // From chat, files up to 10 MB go straight to the popup, and only an mp4 may go over that
        // by being compressed. Elsewhere the extension alone decides: any mp4 is compressed
        // whatever its size, and other files have no size limit.
        if(isChatActivity1){
            if(!judgeSizeBeyond(10,encodeFilePath)){
                encodeCommon(context,view,encodeFilePath,mhandler,codePopupWindow1,dialog1,where_flag,isChatActivity1);
            }else{
                Log.d(TAG, "SizeBeyond");
                String end = Utils.getExtensionName(encodeFilePath);
                Log.d(TAG, "end =" + end);
                // The comparison is case-sensitive, so a file ending in MP4 is handled as a
                // non-video file.
                if(end.equals("mp4")){
                    encodeVideo(context,view,encodeFilePath,mhandler,codePopupWindow1,dialog1,where_flag,isChatActivity1);
                }else{
                    Toast.makeText(context,"发送文件不能超过10M",Toast.LENGTH_SHORT).show();
                }
            }
        }else{
            String end = Utils.getExtensionName(encodeFilePath);
            Log.d(TAG, "end =" + end);
            if(end.equals("mp4")){
                encodeVideo(context,view,encodeFilePath,mhandler,codePopupWindow1,dialog1,where_flag,isChatActivity1);
            }else{
                encodeCommon(context,view,encodeFilePath,mhandler,codePopupWindow1,dialog1,where_flag,isChatActivity1);
            }
        }
    }

    /**
     * 200 MB is the upper limit for compression. Above it, a where_flag of 1 shows a dialog that
     * needs contextT to be an Activity, because contextT is cast to one; any other value shows a
     * toast.
     */
    public static void encodeVideo(Context contextT, View view, final String encodeFilePath, final Handler mhandler, CodePopupWindow codePopupWindow, LoadingDialog dialog, int where_flag,boolean isChatActivity){
        if(!judgeSizeBeyond(200,encodeFilePath)){
            compressVideo(contextT,view,encodeFilePath,mhandler,codePopupWindow,dialog,isChatActivity);
        }else{
            if(where_flag == 1){
                final DialogPopupWindow dialogPopupWindow = new DialogPopupWindow(LayoutInflater.from(contextT).inflate(R.layout.dialog_pick_layout, null), -1, -1, true,contextT,(Activity) contextT);
                dialogPopupWindow.setText("提示：视频文件大于200M，不能进行压缩，此文件已经保存在路径："+encodeFilePath).setPositiveBtn(contextT.getString(R.string.str_certain), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialogPopupWindow.dismiss();
                    }
                }).show(view);
            }else{
                Toast.makeText(contextT,"视频文件不能超过200M",Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Opens the popup with true as the third argument, as every encode path here does, for any
     * non-empty file, while a size of zero only shows a toast. The skip button stays visible only
     * when the call comes from chat.
     */
    public static void encodeCommon(Context contextT, View view, String encodeFilePath, Handler mhandler, CodePopupWindow codePopupWindow, LoadingDialog dialog, int where_flag,boolean isChatActivity){
        try {
            double size = Utils.getFileSize(new File(encodeFilePath));
            double fileSize = size / 1024 / 1024;
            if (fileSize > 0) {
                codePopupWindow.show(view, ENCODE_FILE_FLAG_NOT_TEXT_FILE, true);
                if(!isChatActivity){
                    codePopupWindow.setSkipbtnVisible(View.GONE);
                }
            } else {
                Toast.makeText(contextT, "此文件为空文件", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Marks the popup as a new decode, opens it with false as the third argument and always hides
     * the skip button.
     */
    public static void toDecodeFile(View view, String encodeFilePath, CodePopupWindow codePopupWindow){
        codePopupWindow.setNewDecode(true);
        codePopupWindow.show(view, ENCODE_FILE_FLAG_NOT_TEXT_FILE, false);
        codePopupWindow.setSkipbtnVisible(View.GONE);
    }


    /**
     * Copies every argument into the static fields before starting CodeTask, because the task
     * reads them from there. The loading dialog is shown first and is dismissed by whichever
     * result the task posts back.
     */
    public static void compressVideo(Context contextT, View view, String encodeFilePath, Handler mhandler, CodePopupWindow codePopupWindowT, LoadingDialog dialogT, boolean isChatActivityT){
        Log.d(TAG, "compressVideo");
        codePopupWindow = codePopupWindowT;
        dialog = dialogT;
        isChatActivity = isChatActivityT;
        edFilePath = encodeFilePath;
        context = contextT;
        fileHandler = mhandler;
        rootView = view;
        dialog.setText("正在压缩视频...");
        dialog.show();

        new CodeTask().execute(0);
    }

    /**
     * Like toEncodeFile, but files already carrying FileRunable.renrevikFile go to decoding first.
     * Every other file is held to the 10 MB limit whether or not it comes from chat.
     */
    public static void startToCheckFile(Context context,
                                        View view,
                                        String encodeFilePath,
                                        Handler mhandler,
                                        CodePopupWindow codePopupWindow1,
                                        LoadingDialog dialog1,
                                        int where_flag,
                                        boolean isChatActivity1){

        Log.d(TAG, "startToCheckFile");
        edFilePath = encodeFilePath;
        double size = 0;
        try {
            size = Utils.getFileSize(new File(encodeFilePath));
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.d(TAG, "startToCheckFile  size =" + size);

        String end = Utils.getExtensionName(encodeFilePath);
        // An extension equal to FileRunable.renrevikFile sends the file to the same decode popup
        // setup as toDecodeFile, with no size check.
        if(end.equals(FileRunable.renrevikFile)){
            Log.d(TAG, "is  ecription");
            codePopupWindow1.setNewDecode(true);
            codePopupWindow1.show(view, ENCODE_FILE_FLAG_NOT_TEXT_FILE, false);
            codePopupWindow1.setSkipbtnVisible(View.GONE);
        }else{
            Log.d(TAG, "is not ecription");
            // Mirrors encodeCommon: a non-empty file opens the popup, and the skip button is
            // hidden outside chat.
            if(!judgeSizeBeyond(10,encodeFilePath)){
                try {
                    double size2 = Utils.getFileSize(new File(encodeFilePath));
                    double fileSize = size2 / 1024 / 1024;
                    if (fileSize > 0) {
                        codePopupWindow1.show(view, ENCODE_FILE_FLAG_NOT_TEXT_FILE, true);
                        if(!isChatActivity1){
                            codePopupWindow1.setSkipbtnVisible(View.GONE);
                        }
                    } else {
                        Toast.makeText(context, "此文件为空文件", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }else{
                Log.d(TAG, "SizeBeyond");
                String end2 = Utils.getExtensionName(encodeFilePath);
                Log.d(TAG, "end =" + end2);
                if(end2.equals("mp4")){

                    // An mp4 above 10 MB gets the same 200 MB check and handling as in
                    // encodeVideo.
                    if(!judgeSizeBeyond(200,encodeFilePath)){
                        compressVideo(context,view,encodeFilePath,mhandler,codePopupWindow1,dialog1,isChatActivity1);
                    }else{
                        if(where_flag == 1){
                            final DialogPopupWindow dialogPopupWindow = new DialogPopupWindow(LayoutInflater.from(context).inflate(R.layout.dialog_pick_layout, null), -1, -1, true,context,(Activity) context);
                            dialogPopupWindow.setText("提示：视频文件大于200M，不能进行压缩，此文件已经保存在路径："+encodeFilePath).setPositiveBtn(context.getString(R.string.str_certain), new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialogPopupWindow.dismiss();
                                }
                            }).show(view);
                        }else{
                            Toast.makeText(context,"视频文件不能超过200M",Toast.LENGTH_SHORT).show();
                        }
                    }

                }else{
                    Toast.makeText(context,"发送文件不能超过10M",Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Compresses edFilePath in the background and reports back through fileHandler, since
     * doInBackground runs off the main thread. The task returns no result and overrides no other
     * AsyncTask callbacks, so the posted Runnables are its only outcome.
     */
    public static class CodeTask extends AsyncTask<Integer,Integer,Integer> {
        @Override
        protected Integer doInBackground(Integer... params) {
            try {
                String newPath = FileRunable.pathDcim;
                Log.d(TAG, "newPath =" + newPath);
                // The compressed copy is written under FileRunable.pathDcim. The returned path
                // replaces edFilePath and the encodeFilePath statics of ChatActivity and
                // HomeFragment, so later encryption works on the compressed file.
                String comPressPath = SiliCompressor.with(context).compressVideo(edFilePath, newPath);
                Log.d(TAG, "comPressPath =" + comPressPath);
                edFilePath = comPressPath;
                ChatActivity.encodeFilePath = comPressPath;
                HomeFragment.encodeFilePath = comPressPath;
                if(codePopupWindow != null){
                    // The compressed file must still fit the 10 MB limit to open the popup.
                    // Otherwise, as when no popup was set, the dialog is dismissed and a failure
                    // toast is shown.
                    if(!judgeSizeBeyond(10,edFilePath)){
                        fileHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (dialog.isShowing()) {
                                    dialog.dismiss();
                                }
                                codePopupWindow.show(rootView, ENCODE_FILE_FLAG_NOT_TEXT_FILE, true);
                                if(!isChatActivity){
                                    codePopupWindow.setSkipbtnVisible(View.GONE);
                                }
                            }
                        });

                    }else{
                        fileHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (dialog.isShowing()) {
                                    dialog.dismiss();
                                }
                                Toast.makeText(context,"压缩失败",Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                }else{
                    fileHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (dialog.isShowing()) {
                                dialog.dismiss();
                            }
                            Toast.makeText(context,"压缩失败",Toast.LENGTH_SHORT).show();
                        }
                    });
                    Log.d(TAG, "codePopupWindow == null");
                }
            } catch (URISyntaxException e) {
                // Both catch branches dismiss the dialog and show the same read-failure toast.
                e.printStackTrace();
                fileHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        Toast.makeText(context,"读取文件失败",Toast.LENGTH_SHORT).show();
                    }
                });
            }catch (Exception e){
                e.printStackTrace();
                fileHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        Toast.makeText(context,"读取文件失败",Toast.LENGTH_SHORT).show();
                    }
                });

            }
            return null;
        }
    }

    /**
     * Pads the extension with '0' up to six bytes before storing it as FileRunable.lastName: jpg
     * (3 bytes) becomes jpg000, docx becomes docx00, and an extension of six bytes or more is kept
     * as it is. Byte length is used rather than character count, so a non-ASCII character counts
     * for more than one.
     */
    public static void startToMakeImage(String pwd,Context context,String encodeFilePath,Handler fileHandler, LoadingDialog dialog){
        Log.d(TAG, "startToMakeImage");
        edFilePath = encodeFilePath;
        String lastName = Utils.getExtensionName(encodeFilePath);
        int lengthL = lastName.getBytes().length;
        Log.d(TAG, "lastName =" + lastName);
        Log.d(TAG, "lastName length=" + lengthL);
        int ichange = 6 - lengthL;
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append(lastName);
        if(lastName.getBytes().length <6){
            for(int i=0;i<ichange;i++){
                stringBuffer.append("0");
            }
        }
        Log.d(TAG, "stringBuffer=" + stringBuffer.toString());
        Log.d(TAG, "stringBuffer size =" + stringBuffer.toString().getBytes().length);
        if(StringUtils.isEmpty(pwd)){
            pwd = "000000";
        }
        dialog.setText("正在加密文件...");
        if(!dialog.isShowing()){
            dialog.show();
        }
        // The FileRunable is built first, but its inputs travel through FileRunable statics set
        // below. They are all assigned before addTask queues it, and a later call overwrites them.
        FileRunable runable = new FileRunable(encodeFilePath,0,fileHandler,context);
        String pathT = FileRunable.pathDcim;
        // The output name is FileRunable.pathDcim, then Utils.getPictureName(), a dot and the
        // FileRunable.renrevikFile extension, which is the extension startToCheckFile treats as
        // already encrypted.
        henchengFilePath = pathT + Utils.getPictureName() +"."+ FileRunable.renrevikFile;
        FileRunable.passWord = pwd;
        FileRunable.hechengPath = henchengFilePath;
        FileRunable.lastName = stringBuffer.toString();
        File fileTemp = new File(henchengFilePath);
        // The empty output file is created in advance. If creating it fails, the error is only
        // printed and the task is still queued.
        if(!fileTemp.exists()){
            try {
                fileTemp.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        CodeManager.getInstance(context).addTask(runable);
    }

    /**
     * Text version of startToMakeImage: the text goes into FileRunable.enCodeBack, and
     * CodeManager.TEXT_CODE takes the place of a source path.
     */
    public static void startToMakeImageByText(String pwd, Context context, String enCodeBackT, Handler fileHandler, LoadingDialog dialog){
        Log.d(TAG, "startToMakeImage");

        if(StringUtils.isEmpty(pwd)){
            pwd = "000000";
        }
        dialog.setText("正在加密文件...");
        if(!dialog.isShowing()){
            dialog.show();
        }
        FileRunable runable = new FileRunable(CodeManager.TEXT_CODE,0,fileHandler,context);
        FileRunable.enCodeBack = enCodeBackT;
        String pathT = FileRunable.pathDcim;
        henchengFilePath = pathT + Utils.getPictureName() +"."+ FileRunable.renrevikFile;
        Log.d(TAG, "henchengFilePath = " + henchengFilePath);
        FileRunable.passWord = pwd;
        FileRunable.hechengPath = henchengFilePath;
        // TEXT_CODE is "text", four characters, so two zeros bring lastName to the same six bytes
        // that startToMakeImage pads extensions to.
        FileRunable.lastName = CodeManager.TEXT_CODE+"00";
        File fileTemp = new File(henchengFilePath);
        if(!fileTemp.exists()){
            try {
                fileTemp.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        CodeManager.getInstance(context).addTask(runable);
    }
}
