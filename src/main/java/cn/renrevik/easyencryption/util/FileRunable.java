/*
 * Writes and reads the app's encrypted container: a 21-character marker, a 6-character password
 * and a 6-character zero-padded suffix, followed by the raw payload. run picks the operation by
 * type. enCode writes the header to hechengPath and then copies either the source file or the
 * enCodeBack string after it. decode reads the header from hechengPath, classifies the payload by
 * its suffix and extracts it to decodePath or into enCodeBack. Inputs and results pass through
 * public static fields that callers set before starting the thread, and each outcome is reported
 * as an empty message on fileHandler.
 */
package cn.renrevik.easyencryption.util;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;

import cn.renrevik.easyencryption.application.BaseApplication;
import cn.renrevik.easyencryption.bean.EncodeFileInfo;
import cn.renrevik.easyencryption.ui.fragment.HomeFragment;

import com.hyphenate.chatuidemo.db.EncodeFileDao;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileRunable implements Runnable {

    /**
     * Set by decode to the payload kind inferred from the header's suffix.
     */
    public static HomeFragment.ENDOTYPE endotype;
    public String txtPath = pathDcim + "renrevik.txt";
    public static String renrevikFile = "encryption";
    /**
     * Leading marker, 21 characters long. decode compares the first 21 header characters with it
     * to decide whether a file is an encrypted container.
     */
    public static String finalCode = "#chengyi.encode.file#";    //口令前的识别码
    public static String pathDcim = Environment.getExternalStorageDirectory() + File.separator +
            Environment.DIRECTORY_DCIM + File.separator;
    /**
     * Source file for enCode, overwritten by every constructor call; the value "text" makes enCode
     * write enCodeBack instead of a file.
     */
    public static String path;                 //被加密文件的路徑
    public static String passWord;                 //   加載在伪装文件中的口令
    public static String lastName;             //被加密文件的文件后缀
    public static String pngPath = pathDcim + "test.png";
    /**
     * Container path: the output of enCode and the input of decode.
     */
    public static String hechengPath = pathDcim + "hecheng.png";
    /**
     * Base path for decoded output. decode appends '.' and the suffix, or replaces it with a
     * previously recorded path.
     */
    public static String decodePath = pathDcim + "decode.txt";
    public static String deCodeBack;
    /**
     * Text payload written by enCode, and also where decode puts the text after decoding a text
     * container.
     */
    public static String enCodeBack;
    private int type;
    private Handler fileHandler;
    private Context context;
    private FileInputStream fileInputStream;
    private FileOutputStream fileOutputStream;

    /**
     * The static inputs are read only when run executes, so callers may assign them after
     * construction as long as they do so before the thread starts.
     */
    public FileRunable(String path, int type, Handler fileHandler, Context context) {
        Log.d("wty", "FileRunable  path =" + path);
        FileRunable.path = path;
        this.type = type;
        this.fileHandler = fileHandler;
        this.context = context;
    }

    @Override
    public void run() {
        Log.d("wty", "FileRunable  run()");
        if (type == 0) {
            enCode();
        } else {
            decode();
        }
    }

    private void enCode() {                //	加密操作
        // Header layout is marker, then password, then suffix. For example, the marker + "000000"
        // + "mp4000" is 33 characters, which matches the offsets decode reads.
        String result = finalCode + passWord + lastName;
        try {
            // append false truncates any existing container before the header is written.
            fileOutputStream = new FileOutputStream(new File(hechengPath), false);
            fileOutputStream.write(result.getBytes());     //將口令和文件后缀寫入到新的伪装文件的頭部
            if (path.equals("text")) {
                Log.d("wty", "enCodeBack =" + enCodeBack);
                fileOutputStream.write(enCodeBack.getBytes());     //	写入新的文本字符串
                fileOutputStream.close();
                Log.d("wty", "enCodeBack.getBytes() length =" + enCodeBack.getBytes().length);
            } else {
                fileInputStream = new FileInputStream(new File(path));  //讀取需要加密文件的文件流
                byte[] buffer = new byte[1024];
                if (fileInputStream != null) {
                    Log.d("wty", "fileInputStream start read");
                    int allLegth = 0;
                    int legth = -1;
                    // Copies the source in 1024-byte chunks straight after the header, so the
                    // payload starts at the header's length.
                    while ((legth = fileInputStream.read(buffer)) > 0) {  //讀取需要加密的文件內容
                        allLegth += legth;
                        fileOutputStream.write(buffer, 0, legth); //將伪装文件内容写入新的内容
                    }
                    Log.d("wty", " read realcodefile finish  length =" + allLegth);
                    fileInputStream.close();
                    fileOutputStream.close();
                }

            }
            // Sent only after every write has succeeded; an IOException sends IS_IOEXCEPTION
            // instead.
            fileHandler.sendEmptyMessage(HomeFragment.FINISH_WRITE_END);
        } catch (IOException e) {
            e.printStackTrace();
            fileHandler.sendEmptyMessage(HomeFragment.IS_IOEXCEPTION);
            Log.d("wty", "IOException " + e.getMessage().toString());//输出异常信息"
        } finally {
            closeStreams();
        }
    }

    private void decode() {                            //	解密操作
        Log.d("wutianyu", "start to decode file");
        try {
            fileInputStream = new FileInputStream(new File(hechengPath));
            byte[] headerBuf = new byte[1024];
            // Only the 33 header bytes are consumed, which leaves the stream at the start of the
            // payload for the copy loop below.
            fileInputStream.read(headerBuf, 0, 33);    //读取被加密的文件的前面的口令、文件后缀信息
            Log.d("wutianyu", "read flag ");
            final String mflag = new String(headerBuf);
            final String finalFalg = mflag.substring(0, 21);
            Log.d("wutianyu", "finalFalg =" + finalFalg);
            passWord = mflag.substring(21, 27);
            Log.d("wutianyu", "read passWord");
            // Every '0' character is removed from the suffix field: "mp4000" gives "mp4" and
            // "text00" gives "text".
            String lastName = mflag.substring(27, 33).replace("0", "");
            Log.d("wutianyu", "lastName =" + lastName.trim());

            if (lastName.equals("png") || lastName.equals("jpeg") || lastName.equals("jpg")) {
                endotype = HomeFragment.ENDOTYPE.PHOTO;
            } else if (lastName.equals("mp4")) {
                endotype = HomeFragment.ENDOTYPE.VIDEO;
            } else if (lastName.equals("amr") || lastName.equals("mp3") || lastName.equals("wav")) {
                endotype = HomeFragment.ENDOTYPE.VOICE;
            } else if (lastName.equals("text")) {           //	被解密的文件后缀为“text”，即文本内容
                endotype = HomeFragment.ENDOTYPE.TEXT;
            } else {
                endotype = HomeFragment.ENDOTYPE.FILE;
            }
            // The marker is checked after the classification. A mismatch sends IS_ENCODE_IMAGE and
            // nothing is extracted.
            if (finalFalg.equals(finalCode)) {
                if (endotype != HomeFragment.ENDOTYPE.TEXT) {
                    // For non-text payloads, a stored record for this container means it was
                    // decoded before. If that output still exists, its path is reused and decoding
                    // stops early; otherwise the old record is deleted and decoding goes ahead.
                    EncodeFileInfo fileInfo = EncodeFileDao.isDecoded(hechengPath);
                    Log.d("wutianyu", "encodeFileInfo =" + fileInfo);
                    boolean isFileExist = false;
                    if (fileInfo != null) {                         //  判断解密文件是否存在
                        isFileExist = new File(fileInfo.getDecodePath()).exists();
                        if (!isFileExist) {
                            EncodeFileDao.deleteFile(hechengPath);
                        }
                    }
                    Log.d("wutianyu", "isFileExist =" + isFileExist);
                    if (fileInfo != null && isFileExist) {           //已经解密，并且解密文件存在
                        fileInputStream.close();
                        decodePath = fileInfo.getDecodePath();                               //  已经解码过
                        fileHandler.sendEmptyMessage(HomeFragment.FINISH_DECODE);
                        return;
                    }
                    // For example, a decodePath ending in a generated name, with the suffix "mp4",
                    // becomes that name followed by ".mp4".
                    decodePath = decodePath + "." + lastName.trim();  // 解密后的文件路徑
                    fileOutputStream = new FileOutputStream(new File(decodePath), false); // 写入解密文件的文件流
                }
                byte[] buffer = new byte[1024];
                int allLegth = 0;
                int legth = -1;
                ByteArrayOutputStream textBytes = new ByteArrayOutputStream();   //用于保存文本文件内容的缓冲区
                while ((legth = fileInputStream.read(buffer)) > 0) {
                    allLegth += legth;
                    // Text payloads are collected in memory; all other kinds are streamed to the
                    // output file.
                    if (endotype == HomeFragment.ENDOTYPE.TEXT) {
                        textBytes.write(buffer, 0, legth);
                        buffer = new byte[1024];
                    } else {
                        fileOutputStream.write(buffer, 0, legth);
                    }
                }
                Log.d("wutianyu", "read decode finish legth =" + allLegth);
                if (endotype == HomeFragment.ENDOTYPE.TEXT) {    //  当被解密文件是.text格式的文件，直接读取里面的文本内容
                    enCodeBack = new String(textBytes.toByteArray());
                    Log.d("wutianyu", "enCodeBack =" + enCodeBack);
                } else {
                    fileOutputStream.close();
                }
                Log.d("wutianyu", "read decode finish enCodeBack =" + enCodeBack);
                fileInputStream.close();
                if (endotype != HomeFragment.ENDOTYPE.TEXT) {
                    EncodeFileInfo encodeFileInfo = new EncodeFileInfo();
                    encodeFileInfo.setEncodePath(hechengPath);
                    encodeFileInfo.setDecodePath(decodePath);
                    if (BaseApplication.curUser != null) {
                        // && binds tighter than ||, so the lock value "2" is set for any VIP level
                        // above 0, or for level 0 when the "cansend" preference is not "-100".
                        if (BaseApplication.curUser.getAccountViplevel() > 0 || BaseApplication.curUser.getAccountViplevel() == 0 && !SharedPreferenceUtil.getSahrePreference(context, "cansend").equals("-100")) {
                            Log.d("wutianyu", "setIsLock =2");
                            encodeFileInfo.setIsLock("2");
                        }
                    }
                    // The record saved here is the one the earlier lookup finds the next time the
                    // same container is decoded.
                    EncodeFileDao.saveFile(encodeFileInfo);
                    Log.d("wutianyu", "encodeFileInfo =" + encodeFileInfo);
                }
                fileHandler.sendEmptyMessage(HomeFragment.FINISH_DECODE);
            } else {                                // 识别码不匹配，不是加密文件
                fileHandler.sendEmptyMessage(HomeFragment.IS_ENCODE_IMAGE);
                fileInputStream.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
            Log.d("wty", "IOException " + e.getMessage().toString());//输出异常信息"
            fileHandler.sendEmptyMessage(HomeFragment.IS_IOEXCEPTION);
        } finally {
            closeStreams();
        }
    }

    /**
     * Called from each finally block so that streams left open by an exception still get closed;
     * any failure while closing is ignored.
     */
    private void closeStreams() {
        try {
            if (fileInputStream != null) fileInputStream.close();
        } catch (IOException ignored) {
        }
        try {
            if (fileOutputStream != null) fileOutputStream.close();
        } catch (IOException ignored) {
        }
    }
}
