/*
 * Stand-in for the video compressor com.iceteck.silicompressorr.SiliCompressor. Re-encoding is
 * not rebuilt: compressVideo copies the video into the destination folder under a new name and
 * returns the new path.
 */
package com.iceteck.silicompressorr;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URISyntaxException;

public class SiliCompressor {

    private static SiliCompressor instance;

    private SiliCompressor() {
    }

    public static synchronized SiliCompressor with(Context context) {
        if (instance == null) {
            instance = new SiliCompressor();
        }
        return instance;
    }

    /** Throws URISyntaxException, with the IOException as its cause, when the video can't be read or written. */
    public String compressVideo(String videoFilePath, String destinationDir) throws URISyntaxException {
        File source = new File(videoFilePath);
        File dir = new File(destinationDir);
        dir.mkdirs();
        File target = new File(dir, "VIDEO_" + System.currentTimeMillis() + ".mp4");
        byte[] buffer = new byte[64 * 1024];
        try (InputStream in = new FileInputStream(source); OutputStream out = new FileOutputStream(target)) {
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        } catch (IOException e) {
            URISyntaxException error = new URISyntaxException(videoFilePath, "cannot copy the video: " + e.getMessage());
            error.initCause(e);
            throw error;
        }
        return target.getAbsolutePath();
    }
}
