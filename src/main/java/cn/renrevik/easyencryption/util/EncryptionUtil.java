/*
 * Sends a picked file either into encryption or into decryption and starts the background work.
 * startToCheckFile checks the extension. A file not yet in the app's encrypted format is
 * size-checked, compressed through compressVideo if needed, and then handed to the CodePopupWindow
 * for a password. An encrypted file goes straight to a decoding FileRunable. startToMakeImage and
 * startToMakeImageByText fill FileRunable's static fields (password, padded suffix, output path)
 * and then start it on a new thread, so those fields must be assigned before the thread runs.
 */
package cn.renrevik.easyencryption.util;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import cn.renrevik.easyencryption.R;
import cn.renrevik.easyencryption.ui.widgets.dialog.LoadingDialog;
import cn.renrevik.easyencryption.ui.widgets.popupwindow.CodePopupWindow;
import cn.renrevik.easyencryption.ui.widgets.popupwindow.DialogPopupWindow;

import com.iceteck.silicompressorr.SiliCompressor;

import java.io.File;
import java.io.IOException;
import java.net.URISyntaxException;

public class EncryptionUtil {
    private static final String TAG = "EncryptionUtil";
    /**
     * Path of the file most recently checked, compressed or encrypted; compressVideo replaces it
     * with the path of the compressed file.
     */
    public static String edFilePath;
    /**
     * Output path of the most recent encryption: a generated name in the DCIM directory with the
     * encrypted-file extension.
     */
    public static String henchengFilePath;


    /**
     * Returns whether the file's size, divided by 1024*1024, is greater than bSize. For example,
     * 15728640 gives 15.0, which is beyond 10. If reading the size throws, the default true is
     * kept, so an unreadable file counts as too large. Also records the path in edFilePath.
     */
    public static boolean judgeSizeBeyond(int bSize, String encodeFilePath) {
        boolean isBeyond = true;
        edFilePath = encodeFilePath;
        try {
            double size = Utils.getFileSize(new File(encodeFilePath));
            Log.d("size", "size =" + size);
            double fileSize = size / (1024 * 1024);
            Log.d("size", "fileSize =" + fileSize);
            if (fileSize > bSize) {
                isBeyond = true;
            } else {
                isBeyond = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isBeyond;
    }

    /**
     * chioceFile decides how a video over 200 is reported: 1 shows a dialog naming the path, any
     * other value a short toast. In this method dialog is used only on the decryption branch.
     */
    public static void startToCheckFile(final Context context, final View rootView ,
                                        final String encodeFilePath, final Handler fileHandler,
                                        final CodePopupWindow codePopupWindow, final LoadingDialog dialog, int chioceFile) {
        Log.d("wutianyu", "startToCheckFile");
        edFilePath = encodeFilePath;
        double size = 0;
        try {
            size = Utils.getFileSize(new File(encodeFilePath));
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.d("wutianyu", "startToCheckFile  size =" + size);
        // A file without the encrypted-file extension is a candidate for encryption; a file with
        // it is decrypted.
        if (!Utils.getExtensionName(encodeFilePath).equals(FileRunable.renrevikFile)) {
            Log.d("wutianyu", "is not ecription");
            //	判断文件的大小
            if (!judgeSizeBeyond(10, encodeFilePath)) {  //文件大小小于10M
                try {
                    double length = Utils.getFileSize(new File(encodeFilePath));
                    double d = length / (1024 * 1024);
                    // A zero-length file gives 0 here and only produces the empty-file toast.
                    if (d > 0) {

                        codePopupWindow.show(rootView, "你好我是一个伪装图片", true);
                    } else {
                        Toast.makeText(context, "此文件为空文件", Toast.LENGTH_SHORT).show();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else{ //文件大小大于10M
                Log.d("compress", "SizeBeyond");
                String end = Utils.getExtensionName(encodeFilePath);
                Log.d("compress", "end =" + end);
                // Only mp4 files can go through compression; any other type over 10 is rejected
                // with a toast.
                if (end.equals("mp4")) {
                    if (!judgeSizeBeyond(200, encodeFilePath)) {  //文件大小大于10M，小于200M
                        compressVideo(context, rootView,encodeFilePath, fileHandler, codePopupWindow, dialog);

                    } else {    //文件大小大于200M
                        if (chioceFile == 1){
                            final DialogPopupWindow dialogPopupWindow = new DialogPopupWindow(LayoutInflater.from(context)
                                    .inflate(R.layout.dialog_pick_layout, null), ViewGroup.LayoutParams.MATCH_PARENT,
                                    ViewGroup.LayoutParams.MATCH_PARENT, true, context, (Activity) context);
                            dialogPopupWindow.setText("提示：视频文件大于200M，不能进行压缩，此文件已经保存在路径：" + encodeFilePath)
                                    .setPositiveBtn(context.getString(R.string.str_certain), new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            dialogPopupWindow.dismiss();
                                        }
                                    }).show(rootView);

                        }else {
                            Toast.makeText(context,"视频文件不能超过200M",Toast.LENGTH_SHORT).show();
                        }

                    }
                }else{
                    Toast.makeText(context,"发送文件不能超过10M",Toast.LENGTH_SHORT).show();
                }
            }
        } else {
            //	解密操作给予弹框
            Log.d("wutianyu", "is  ecription");
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            dialog.setText("正在解析文件...");
            dialog.show();
            // Decrypted output gets a freshly generated name in DCIM, and FileRunable.decode
            // appends the original extension later. hechengPath is the encrypted input that the
            // decoder reads.
            FileRunable.decodePath = FileRunable.pathDcim + Utils.getPictureName();
            FileRunable.hechengPath = encodeFilePath;
            // Type 1 selects decode in FileRunable.run, and the results arrive on fileHandler as
            // messages.
            FileRunable runable = new FileRunable(FileRunable.pngPath, 1, fileHandler, context);
            new Thread(runable).start();
        }
    }

    /**
     * Compression runs on a separate thread, and each UI outcome is posted back through
     * fileHandler.
     */
    public static void compressVideo(final Context context, final View rootView,final String encodeFilePath, final Handler fileHandler,
                                     final CodePopupWindow codePopupWindow, final LoadingDialog dialog) {
        Log.d("compress", "compressVideo");
        edFilePath = encodeFilePath;
//					压缩操作
        dialog.setText("正在压缩视频...");
        dialog.show();
        new Thread() {
            @Override
            public void run() {
                super.run();
                try {
                    // The compressed video is written into the DCIM directory, and the returned
                    // path replaces edFilePath.
                    String newPath = FileRunable.pathDcim;
                    Log.d("compress", "newPath =" + newPath);
                    final String comPressPath = SiliCompressor.with(context).compressVideo(encodeFilePath, newPath);
                    Log.d("compress", "comPressPath =" + comPressPath);
                    edFilePath = comPressPath;
                    if (codePopupWindow != null) {
                        // The compressed video must come out at 10 or less to be offered for
                        // encryption; otherwise the compression is reported as failed.
                        if (!judgeSizeBeyond(10, edFilePath)) { //压缩完之后判断文件大小，不超过10M则显示加密弹框
                            fileHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (dialog.isShowing()) {
                                        dialog.dismiss();
                                    }
                                    codePopupWindow.show(rootView, "你好我是一个伪装图片", true);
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
                        // With no popup there is nothing to show, so only the dialog is closed.
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        Log.d(TAG, "codePopupWindow == null");
                    }

                } catch (URISyntaxException e) {
                    // A URISyntaxException from the compressor is reported on fileHandler the same
                    // way as an oversize result.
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
     * @param passWord     密码口令
     * @param context      上下文
     * @param encodeFilePath 要加密的文件路径
     * @param fileHandler  Handler
     * @param dialog       Dialog
     */
    public static void startToMakeImage(String passWord, Context context, String encodeFilePath,
                                        Handler fileHandler, LoadingDialog dialog) {
        Log.d("wty", "startToMakeImage");
        edFilePath = encodeFilePath;
        String lastName = Utils.getExtensionName(encodeFilePath);
        int length = lastName.getBytes().length;
        Log.d("wty", "lastName =" + lastName);
        Log.d("wty", "lastName length=" + length);
        // The suffix is padded with '0' up to six bytes so that the header has a fixed 6-byte
        // suffix field: "mp4" becomes "mp4000" and "jpeg" becomes "jpeg00". FileRunable.decode
        // strips the zeros when it reads the field back.
        int last = 6 - length;
        StringBuffer buffer = new StringBuffer();
        buffer.append(lastName);
        if (lastName.getBytes().length < 6) {
            for (int i = 0; i < last; i++) {
                buffer.append("0");
            }
        }
        Log.d("wty", "stringBuffer=" + buffer.toString());
        Log.d("wty", "stringBuffer size =" + buffer.toString().getBytes().length);
        // An empty password is replaced by six zeros, which fills the 6-character password field
        // that decode reads.
        if (StringUtils.isEmpty(passWord)) {
            passWord = "000000";
        }
        dialog.setText("正在加密文件...");
        if (!dialog.isShowing()) {
            dialog.show();
        }
        // Type 0 selects encryption. The constructor also stores encodeFilePath in the static
        // FileRunable.path that enCode reads.
        FileRunable runable = new FileRunable(encodeFilePath, 0, fileHandler, context);
        // The output name is Utils.getPictureName plus the encrypted-file extension, so
        // startToCheckFile later recognises the output as encrypted.
        henchengFilePath = FileRunable.pathDcim + Utils.getPictureName() + "." + FileRunable.renrevikFile;
        FileRunable.passWord = passWord;
        FileRunable.hechengPath = henchengFilePath;
        FileRunable.lastName = buffer.toString();
        // The output file is created here if it is missing; enCode opens it without append, so any
        // existing content is replaced.
        File file = new File(henchengFilePath);
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        new Thread(runable).start();
    }

    public static void startToMakeImageByText(String passWord, Context context, String encodeBackStr,
                                        Handler fileHandler, LoadingDialog dialog) {
        Log.d(TAG, "startToMakeImage");
        if (StringUtils.isEmpty(passWord)) {
            passWord = "000000";
        }
        dialog.setText("正在加密文件...");
        if (!dialog.isShowing()) {
            dialog.show();
        }
        // The path "text" tells enCode to write enCodeBack instead of copying a file.
        FileRunable runable = new FileRunable("text", 0, fileHandler, context);
        FileRunable.enCodeBack = encodeBackStr;
        henchengFilePath = FileRunable.pathDcim + Utils.getPictureName() + "." + FileRunable.renrevikFile;
        Log.d(TAG, "henchengFilePath = "+henchengFilePath);
        FileRunable.passWord = passWord;
        FileRunable.hechengPath = henchengFilePath;
        // "text00" fills the 6-byte suffix field; decode removes the zeros, gets "text" and treats
        // the payload as text.
        FileRunable.lastName = "text00";
        File file = new File(henchengFilePath);
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        new Thread(runable).start();

    }

}
