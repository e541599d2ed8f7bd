/*
 * Runs one encode or decode job and reports the outcome to fileHandler as empty messages. Encoding
 * writes a 33-byte header, made of the 21-character finalCode marker, a 6-character password and a
 * 6-character padded extension, followed by either the source file's bytes or the enCodeBack text.
 * Decoding reads that header back and checks the marker and the password. It then reuses a decoded
 * copy recorded in DBManager, writes the payload to decodePath, or runs text through EncodeUtil.
 * Inputs and results pass through static fields shared with the caller, so they hold one job's
 * values at a time.
 */
package cn.renrevik.easyencryption.utils;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;

import cn.renrevik.easyencryption.application.BaseApplication;
import cn.renrevik.easyencryption.bean.EncodeFileInfo;
import cn.renrevik.easyencryption.db.DBManager;
import cn.renrevik.easyencryption.ui.fragment.HomeFragment;

import com.example.cmaketest.EncodeUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.Semaphore;

public class FileRunable implements Runnable {

    /**
     * Must be set through setmSemaphoreThreadPool before run, since run releases a permit on it in
     * finally on every outcome.
     */
    private Semaphore mSemaphoreThreadPool;

    /**
     * Password entered for decoding; compared with the header's password and used as the
     * EncodeUtil key for text.
     */
    private String userPassword;

    /**
     * Static source path, overwritten by each constructor call; the literal "text" selects the
     * text payload.
     */
    public static String path;
    private int type;
    private Handler fileHandler;

    private Context context;

    public static String pathDcim =Environment.getExternalStorageDirectory() + File.separator
            + Environment.DIRECTORY_DCIM +File.separator;
    public static String pngPath = pathDcim+"test.png";
    public static String hechengPath = pathDcim+"hecheng.png";
    /**
     * Decode output; decode appends the extension for new output or replaces it with a recorded
     * path.
     */
    public static String decodePath = pathDcim+"decode.txt";
    public String txtPath = pathDcim+"renrevik.txt";

    private FileInputStream fileInputStream;
    private FileOutputStream fileOutputStream;
    /**
     * Header marker; its 21 characters fill offsets 0 to 20.
     */
    public static String finalCode = "#chengyi.encode.file#";
    public static String renrevikFile = "encryption";
    /**
     * Header password at offsets 21 to 26, and the padded extension at 27 to 32; decode overwrites
     * passWord with the stored value.
     */
    public static String passWord;
    public static String lastName;

    /**
     * When encoding, the text to write; when decoding, the raw text payload, whose EncodeUtil
     * result goes to deCodeBack.
     */
    public static String enCodeBack;
    public static String deCodeBack;

    public static HomeFragment.ENDOTYPE endotype;

    public void setmSemaphoreThreadPool(Semaphore mSemaphoreThreadPool) {
        this.mSemaphoreThreadPool = mSemaphoreThreadPool;
    }

    public void setUserPassword(String userPassword) {
        this.userPassword = userPassword;
    }


    public FileRunable(String path, int type, Handler fileHandler, Context context) {
        Log.d("wty","FileRunable  path =" +path);
        FileRunable.path = path;
        this.type = type;
        this.fileHandler = fileHandler;
        this.context = context;
    }



    /**
     * type 0 encodes and any other value decodes; finally releases the permit even if either path
     * throws.
     */
    @Override
    public void run() {
        Log.d("wty","FileRunable  run()");
        try {
            if(type == 0) {
                enCode();
            }else {
                decode();
            }
        } finally {
            mSemaphoreThreadPool.release();
        }
    }

    private void enCode() {
        // The three fields are joined without separators, so decode's fixed offsets only line up
        // when password and extension are each six single-byte characters.
        String flag = finalCode + passWord + lastName;
        try {
            // Opened without append, so an existing file is truncated and the header starts at
            // offset 0.
            fileOutputStream = new FileOutputStream(new File(hechengPath),false);

            fileOutputStream.write(flag.getBytes());

            if (path.equals("text")) {
                Log.d("wty", "enCodeBack =" + enCodeBack);
                fileOutputStream.write(enCodeBack.getBytes());
                fileOutputStream.close();
                Log.d("wty", "enCodeBack.getBytes() length =" + enCodeBack.getBytes().length);
            } else {
                fileInputStream = new FileInputStream(new File(path));
                byte[] buffer = new byte[1024];
                int length;
                if(fileInputStream!=null) {
                    Log.d("wty", "fileInputStream start read");

                    length = 0;
                    int scShow;
                    while ((scShow = fileInputStream.read(buffer)) > 0) {
                        length += scShow;
                        fileOutputStream.write(buffer, 0, scShow);
                    }

                    Log.d("wty", " read realcodefile finish  length =" + length);
                    fileInputStream.close();
                    fileOutputStream.close();
                }
            }
            fileHandler.sendEmptyMessage(HomeFragment.FINISH_WRITE_END);
        } catch (IOException e) {
            // On an IOException, IS_IOEXCEPTION is sent first, and then whichever streams were
            // opened are closed.
            e.printStackTrace();
            Log.d("wty","IOException "+e.getMessage().toString());
            fileHandler.sendEmptyMessage(HomeFragment.IS_IOEXCEPTION);
            Log.d("wty","sendEmptyMessage  IS_IOEXCEPTION");
            try {
                if(fileInputStream!=null) {
                    fileInputStream.close();
                }
                if(fileOutputStream!=null) {
                    fileOutputStream.close();
                }
            } catch (IOException e1) {
                e1.printStackTrace();
            }
        }
    }

    /**
     * The header is split by fixed character offsets: 0-20 marker, 21-26 password, 27-32
     * extension. Every '0' is removed from the extension, so "mp4000" becomes "mp4" and "text00"
     * becomes "text".
     */
    private void decode() {
        Log.d("wutianyu","start to decode file");
        try {
            fileInputStream = new FileInputStream(new File(hechengPath));

            byte[] flag = new byte[1024];

            int length;
            int read = 33;
            int scShow = 0;
            //开始读取数据
            length = 0;

            fileInputStream.read(flag, 0, read);
            Log.d("wutianyu","read flag ");

            String mflag = new String(flag);
            Log.d("wutianyu","mflag length ="+mflag.length());

            String finalFalg = mflag.substring(0, 21);
            Log.d("wutianyu","finalFalg ="+finalFalg);
            passWord = mflag.substring(21, 27);
            Log.d("wutianyu","passWord read");
            String lastName = mflag.substring(27, 33);
            lastName = lastName.replace("0", "");
            Log.d("wutianyu","lastName ="+lastName.trim());

            // Matching is exact: only the listed spellings map to PHOTO, VIDEO or VOICE, "text"
            // maps to TEXT, and anything else becomes FILE.
            if(lastName.equals("png") || lastName.equals("jpeg") || lastName.equals("jpg")
                    ||lastName.equals("PNG") || lastName.equals("JPEG") || lastName.equals("JPG")){
                endotype = HomeFragment.ENDOTYPE.PHOTO;

            }else if(lastName.equals("mp4") || lastName.equals("MOV") || lastName.equals("MP4")){
                endotype = HomeFragment.ENDOTYPE.VIDEO;

            }else if(lastName.equals("amr") || lastName.equals("mp3") || lastName.equals("wav")
                    || lastName.equals("m4a") || lastName.equals("AMR")  || lastName.equals("MP3")
                    || lastName.equals("WAV")  || lastName.equals("M4A") || lastName.equals("caf")
                    || lastName.equals("CAF")){
                endotype = HomeFragment.ENDOTYPE.VOICE;

            }else if(lastName.equals("text")){
                endotype = HomeFragment.ENDOTYPE.TEXT;

            }else{
                endotype = HomeFragment.ENDOTYPE.FILE;
            }

            // A marker mismatch sends IS_ENCODE_IMAGE and a wrong password sends
            // IS_ERROR_PASSWORD; neither reads the payload.
            if (finalFalg.equals(finalCode)) {

                if (passWord.equals(userPassword)) {

                    if (endotype != HomeFragment.ENDOTYPE.TEXT) {

                        // If DBManager records a decoded copy of this file and that copy still
                        // exists, its path becomes decodePath and decoding is skipped. If the copy
                        // is gone, the record is deleted and the payload is decoded again.
                        EncodeFileInfo encodeFileInfo = DBManager.getInstance(context).isEncodeFileDecoded(hechengPath);
                        Log.d("wutianyu", "encodeFileInfo =" + encodeFileInfo);

                        boolean isFileExist = false;
                        if (encodeFileInfo != null) {
                            isFileExist = new File(encodeFileInfo.getDecodePath()).exists();
                            if (!isFileExist) {
                                DBManager.getInstance(context).deleteEncodeFile(encodeFileInfo);
                            }
                        }

                        Log.d("wutianyu", "isFileExist =" + isFileExist);
                        if (encodeFileInfo != null && isFileExist) {
                            fileInputStream.close();
                            decodePath = encodeFileInfo.getDecodePath();
                            fileHandler.sendEmptyMessage(HomeFragment.FINISH_DECODE);
                            return;
                        } else {
                            // Starting from the initial value, an mp4 payload is written to a name
                            // ending decode.txt.mp4.
                            decodePath = decodePath+"."+lastName.trim();
                            fileOutputStream = new FileOutputStream(new File(decodePath),false);
                        }
                    }

                    byte[] b = new byte[1024];
                    length = 0;
                    ByteArrayOutputStream textBytes = new ByteArrayOutputStream();

                    // Everything after the header is payload: text is gathered in memory, other
                    // kinds stream into the output file in 1 KB chunks.
                    while ((scShow = fileInputStream.read(b)) > 0) {//逐块读取数据

                        length += scShow;

                        if(endotype == HomeFragment.ENDOTYPE.TEXT) {
                            textBytes.write(b, 0, scShow);
                            b = new byte[1024];
                        }else{
                            fileOutputStream.write(b, 0, scShow);
                        }
                    }
                    Log.d("wutianyu","read decode finish legth ="+length);
                    if (endotype == HomeFragment.ENDOTYPE.TEXT) {
                        enCodeBack = new String(textBytes.toByteArray());
                        // The user's password is the EncodeUtil key only for this runDecode call
                        // and is reset right after.
                        EncodeUtil.setPrivateKey(userPassword);//设置密钥
                        deCodeBack = EncodeUtil.runDecode(enCodeBack);
                        EncodeUtil.setPrivateKey("");
                        Log.d("wutianyu", "enCodeBack =" + enCodeBack);
                        Log.d("wutianyu", "deCodeBack length =" + (deCodeBack == null ? 0 : deCodeBack.length()));
                    }else{
                        fileOutputStream.close();
                    }
                    Log.d("wutianyu","read decode finish enCodeBack ="+enCodeBack);
                    fileInputStream.close();

                    if (endotype != HomeFragment.ENDOTYPE.TEXT) {//文本不需要提供
                        EncodeFileInfo encodeFileInfo = new EncodeFileInfo();
                        encodeFileInfo.setEncodePath(hechengPath);
                        encodeFileInfo.setDecodePath(decodePath);

                        //判断是否为vip
                        if (BaseApplication.curUser != null && (BaseApplication.curUser.getAccountViplevel() > 0 ||
                                ((BaseApplication.curUser.getAccountViplevel() == 0) && !(SharedPreferenceUtil.getSahrePreference(context, "cansend").equals("-100"))))) {
                            // isLock becomes "2" only with a logged-in user whose VIP level is
                            // above 0, or is 0 while the "cansend" preference is not "-100".
                            Log.d("wutianyu", "setIsLock =2");
                            encodeFileInfo.setIsLock("2");
                        }
                        DBManager.getInstance(context).insertEncodeFile(encodeFileInfo);
                        Log.d("wutianyu", "encodeFileInfo =" + encodeFileInfo);
                    }

                    fileHandler.sendEmptyMessage(HomeFragment.FINISH_DECODE);
                } else {

                    fileHandler.sendEmptyMessage(HomeFragment.IS_ERROR_PASSWORD);
                    fileInputStream.close();
                }
            } else {

                fileHandler.sendEmptyMessage(HomeFragment.IS_ENCODE_IMAGE);
                fileInputStream.close();
            }

        } catch (IOException e) {
            e.printStackTrace();
            Log.d("wty", "IOException " + e.getMessage().toString());
            fileHandler.sendEmptyMessage(HomeFragment.IS_IOEXCEPTION);
            try {
                if (fileInputStream != null) {
                    fileInputStream.close();
                }
                if (fileOutputStream != null) {
                    fileOutputStream.close();
                }
            } catch (IOException e1) {
                e1.printStackTrace();
            }
        }
    }
}
