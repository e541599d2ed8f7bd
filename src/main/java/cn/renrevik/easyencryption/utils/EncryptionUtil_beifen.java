/*
 * Takes a file the user picked toward encryption. It checks the file's extension and size, opens
 * the password popup, compresses oversized mp4 videos on a worker thread, and finally queues a
 * FileRunable encode task. startToCheckFile is the entry point. It opens codePopupWindow directly,
 * hands off to compressVideo, or reports a limit through a toast or dialog. startToMakeImage and
 * startToMakeImageByText pass their inputs to FileRunable through its static fields, which must
 * all be set before the task is given to CodeManager.
 */
package cn.renrevik.easyencryption.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import cn.renrevik.easyencryption.R;
import cn.renrevik.easyencryption.ui.activity.ChatActivity;
import cn.renrevik.easyencryption.ui.widgets.dialog.LoadingDialog;
import cn.renrevik.easyencryption.ui.widgets.popupwindow.CodePopupWindow;
import cn.renrevik.easyencryption.ui.widgets.popupwindow.DialogPopupWindow;

import com.iceteck.silicompressorr.SiliCompressor;

import java.io.File;
import java.io.IOException;
import java.net.URISyntaxException;

public class EncryptionUtil_beifen {

    private static final String TAG = "EncryptionUtil";

    /**
     * Path of the file being processed. Every method here except startToMakeImageByText rewrites
     * it, and compressVideo replaces it with the compressed copy's path.
     */
    public static String edFilePath;
    /**
     * Output path of the last queued encode, in DCIM with the renrevikFile extension; it is copied
     * into FileRunable.hechengPath.
     */
    public static String henchengFilePath;

    /**
     * True when the file is strictly larger than bSize megabytes. Bytes are divided by 1048576, so
     * 15,728,640 bytes gives 15.0 and exceeds 10, while exactly 10,485,760 gives 10.0 and does
     * not. An exception while sizing keeps the default true, so an unreadable file counts as over
     * the limit. It also overwrites edFilePath.
     */
    public static boolean judgeSizeBeyond(int bSize, String encodeFilePath) {
        boolean isBeyond = true;
        EncryptionUtil_beifen.edFilePath = encodeFilePath;
        try {
            double size = Utils.getFileSize(new File(encodeFilePath));

            Log.d(TAG, "size =" + size);
            size = size / 1048576;

            Log.d(TAG, "fileSize =" + size);

            if (!(size > bSize)) {
                isBeyond = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return isBeyond;
    }

    /**
     * 开始下一次判断
     */
    public static void startToCheckFile(final Context context, final View rootView,
                                        final String encodeFilePath, final Handler fileHandler,
                                        final CodePopupWindow codePopupWindow, final LoadingDialog dialog,
                                        final int type, final boolean isChatActivity) {
        // A file ending in FileRunable.renrevikFile is treated as already encrypted and goes to
        // the decode popup; anything else goes through the size limits. The size read here is only
        // logged.
        Log.d(TAG, "startToCheckFile");
        EncryptionUtil_beifen.edFilePath = encodeFilePath;
        double size = 0;
        try {
            size = Utils.getFileSize(new File(encodeFilePath));
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.d(TAG, "startToCheckFile  size =" + size);
        if (!Utils.getExtensionName(encodeFilePath).equals(FileRunable.renrevikFile)) {
            Log.d(TAG, "is not ecription");
            // Files up to 10 MB open the popup with true as the mode flag, and the skip button is
            // hidden unless the caller is the chat screen. The return skips all the oversize
            // handling below.
            if (!judgeSizeBeyond(10, encodeFilePath)) {

                try {
                    if ((Utils.getFileSize(new File(encodeFilePath)) / 1048576) > 0) {
                        codePopupWindow.show(rootView, "%你%好%我%是%一%个%伪%装%图%片", true);

                        if (!isChatActivity) {
                            codePopupWindow.setSkipbtnVisible(View.GONE);
                        }
                    } else {
                        Toast.makeText(context, "此文件为空文件", Toast.LENGTH_SHORT).show();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

                return;
            } else {
                Log.d(TAG, "SizeBeyond");
                String end = Utils.getExtensionName(encodeFilePath);
                Log.d(TAG, "end =" + end);

                // Only mp4 files over 10 MB get compressed, and only up to 200 MB; any other type
                // over 10 MB is refused with a toast.
                if (end.equals("mp4")) {//视频压缩

                    if (!judgeSizeBeyond(200, encodeFilePath)) {//200M
                        compressVideo(context, rootView, encodeFilePath, fileHandler, codePopupWindow, dialog, isChatActivity);
                    } else {//超过最大值
                        // type 1 shows a full-screen dialog naming the file's path, whose button
                        // only dismisses it; other types get a toast.
                        if (type == 1) {

                            final DialogPopupWindow dialogPopupWindow = new DialogPopupWindow(LayoutInflater.from(context).inflate(R.layout.dialog_pick_layout, null),
                                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true, context, (Activity) (context));

                            dialogPopupWindow.setText("提示：视频文件大于200M，不能进行压缩，此文件已经保存在路径：" + encodeFilePath)
                                    .setPositiveBtn(context.getString(R.string.str_certain), new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            dialogPopupWindow.dismiss();
                                        }
                                    })
                                    .show(rootView);

                            return;

                        } else {
                            Toast.makeText(context, "视频文件不能超过200M", Toast.LENGTH_SHORT).show();
                        }
                    }

                } else {
                    Toast.makeText(context, "发送文件不能超过10M", Toast.LENGTH_SHORT).show();
                }
            }

        } else {
            Log.d(TAG, "is  ecription");
            // Already-encrypted files open the same popup with setNewDecode(true) and false as the
            // mode flag, and the skip button is hidden for every caller.
            codePopupWindow.setNewDecode(true);
            codePopupWindow.show(rootView, "%你%好%我%是%一%个%伪%装%图%片", false);
            codePopupWindow.setSkipbtnVisible(View.GONE);
        }
    }

    /**
     * 视频压缩
     */
    public static void compressVideo(final Context context, final View rootView,
                                     final String encodeFilePath, final Handler fileHandler,
                                     final CodePopupWindow codePopupWindow, final LoadingDialog dialog,
                                     final boolean isChatActivity) {
        // SiliCompressor runs on a new thread while the loading dialog shows, writing into DCIM.
        // The returned path replaces both edFilePath and ChatActivity.encodeFilePath, so the later
        // encode uses the compressed copy. Results go back through fileHandler.post, so the popup
        // and toasts run on that handler's thread, not the worker.
        Log.d(TAG, "compressVideo");
        EncryptionUtil_beifen.edFilePath = encodeFilePath;
        dialog.setText("正在压缩视频...");
        dialog.show();
        new java.lang.Thread() {
            @Override
            public void run() {
                super.run();
                try {

                    String newPath = FileRunable.pathDcim;
                    Log.d(TAG, "newPath =" + newPath);

                    String comPressPath = SiliCompressor.with(context).compressVideo(encodeFilePath, newPath);
                    Log.d(TAG, "comPressPath =" + comPressPath);
                    EncryptionUtil_beifen.edFilePath = comPressPath;
                    ChatActivity.encodeFilePath = comPressPath;

                    if (codePopupWindow != null) {

                        // The compressed file must itself be within 10 MB; if it is still larger,
                        // the same failure toast as an exception is shown.
                        if (!judgeSizeBeyond(10, edFilePath)) {
                            fileHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (dialog.isShowing()) {
                                        dialog.dismiss();
                                    }

                                    codePopupWindow.show(rootView, "%你%好%我%是%一%个%伪%装%图%片", true);

                                    if (!isChatActivity) {
                                        codePopupWindow.setSkipbtnVisible(View.GONE);
                                    }
                                }
                            });
                        } else {
                            fileHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (dialog.isShowing()) {
                                        dialog.dismiss();
                                    }
                                    Toast.makeText(context, "压缩失败", Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                    } else {
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        Log.d(TAG, "codePopupWindow == null");
                    }

                } catch (URISyntaxException e) {
                    // The only exception caught is URISyntaxException from the compressor; it
                    // dismisses the dialog and shows the failure toast.
                    e.printStackTrace();
                    fileHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (dialog.isShowing()) {
                                dialog.dismiss();
                            }
                            Toast.makeText(context, "压缩失败", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        }.start();
    }

    /**
     * 生成新的图片文件
     */
    public static void startToMakeImage(String passWord, Context context, String encodeFilePath,
                                        Handler fileHandler, LoadingDialog dialog) {
        // The extension is padded with '0' to six bytes to fill the fixed-width header field:
        // "jpg" is 3 bytes, so add is 3 and the result is "jpg000". Six bytes or more are left as
        // they are because the loop only runs below six.
        Log.d(TAG, "startToMakeImage");
        EncryptionUtil_beifen.edFilePath = encodeFilePath;
        String lastName = Utils.getExtensionName(encodeFilePath);
        int size = lastName.getBytes().length;

        Log.d(TAG, "lastName =" + lastName);
        Log.d(TAG, "lastName length=" + size);

        int add = 6 - size;
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append(lastName);
        if (lastName.getBytes().length < 6) {
            for (int i = 0; i < add; i++) {
                stringBuffer.append("0");
            }
        }

        Log.d(TAG, "stringBuffer=" + stringBuffer.toString());
        Log.d(TAG, "stringBuffer size =" + stringBuffer.toString().getBytes().length);

        // An empty password becomes six characters, the width of the password slot
        // FileRunable.decode reads.
        if (StringUtils.isEmpty(passWord)) {
            passWord = "000000";
        }

        dialog.setText("正在加密文件...");
        if (!dialog.isShowing()) {
            dialog.show();
        }

        // Type 0 makes run() encode. The constructor sets the static FileRunable.path, and the
        // password, output path and padded extension are set next; enCode reads these statics, not
        // constructor arguments.
        FileRunable fileRunable = new FileRunable(encodeFilePath, 0, fileHandler, context);
        henchengFilePath = FileRunable.pathDcim + Utils.getPictureName() + "." + FileRunable.renrevikFile;
        FileRunable.passWord = passWord;
        FileRunable.hechengPath = henchengFilePath;
        FileRunable.lastName = stringBuffer.toString();

        // The output file is created empty if missing; a creation failure is only logged and the
        // task is still queued.
        File file = new File(henchengFilePath);
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        CodeManager.getInstance(context).addTask(fileRunable);
    }

    /**
     * 生成新的图片文件
     */
    public static void startToMakeImageByText(String passWord, Context context, String encodeBack,
                                              Handler fileHandler, LoadingDialog dialog) {
        // Text already held in encodeBack follows the same flow. The path "text" makes enCode
        // write FileRunable.enCodeBack after the header instead of copying a file, and "text00"
        // strips back to "text" on decode, selecting TEXT.
        Log.d(TAG, "startToMakeImage");


        if (StringUtils.isEmpty(passWord)) {
            passWord = "000000";
        }

        dialog.setText("正在加密文件...");
        if (!dialog.isShowing()) {
            dialog.show();
        }

        FileRunable fileRunable = new FileRunable("text", 0, fileHandler, context);
        FileRunable.enCodeBack = encodeBack;
        henchengFilePath = FileRunable.pathDcim + Utils.getPictureName() + "." + FileRunable.renrevikFile;
        Log.d(TAG, "henchengFilePath = " + henchengFilePath);
        FileRunable.passWord = passWord;
        FileRunable.hechengPath = henchengFilePath;
        FileRunable.lastName = "text00";

        File file = new File(henchengFilePath);
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        CodeManager.getInstance(context).addTask(fileRunable);
    }
}
