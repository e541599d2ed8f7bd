/*
 * Stand-in for the MP3 voice recorder com.czt.mp3recorder.MP3Recorder (microphone + native
 * encoder). There is no microphone here: it records silence, written as real MPEG-1 Layer III
 * frames (mono, 32 kHz, 32 kbit/s), so the file grows while recording and plays as silence.
 * Every 200 ms the handler gets what = the volume step (0 for silence) and obj = the elapsed
 * milliseconds as a Long.
 */
package com.czt.mp3recorder;

import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class MP3Recorder {

    private static final String TAG = "MP3Recorder";
    /** 144 * 32000 bit/s / 32000 Hz bytes; each frame holds 1152 samples, 36 ms. */
    private static final int FRAME_BYTES = 144;
    private static final long FRAME_MILLIS = 36;
    private static final long REPORT_MILLIS = 200;

    private final File file;
    private final Handler handler;
    private FileOutputStream output;
    private Thread thread;
    private volatile boolean recording;
    private long startTime;
    private long framesWritten;

    public MP3Recorder(File file, Handler handler) {
        this.file = file;
        this.handler = handler;
    }

    public void start() throws IOException {
        if (recording) {
            return;
        }
        File dir = file.getParentFile();
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
        output = new FileOutputStream(file);
        startTime = SystemClock.elapsedRealtime();
        framesWritten = 0;
        recording = true;
        thread = new Thread(new Runnable() {
            @Override
            public void run() {
                while (recording) {
                    try {
                        long elapsed = writeFramesDue();
                        if (handler != null) {
                            handler.sendMessage(Message.obtain(handler, 0, Long.valueOf(elapsed)));
                        }
                        Thread.sleep(REPORT_MILLIS);
                    } catch (IOException e) {
                        Log.e(TAG, "write", e);
                        recording = false;
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
        }, TAG);
        thread.start();
    }

    public void stop() {
        if (output == null) {
            return;
        }
        recording = false;
        thread.interrupt();
        try {
            thread.join();
            writeFramesDue();
        } catch (InterruptedException | IOException e) {
            Log.e(TAG, "stop", e);
        }
        try {
            output.close();
        } catch (IOException e) {
            Log.e(TAG, "close", e);
        }
        output = null;
    }

    /** Writes the silent frames that cover the time recorded so far; returns that time. */
    private synchronized long writeFramesDue() throws IOException {
        long elapsed = SystemClock.elapsedRealtime() - startTime;
        long due = Math.max(1, elapsed / FRAME_MILLIS);
        byte[] frame = new byte[FRAME_BYTES];
        // Header: sync, MPEG-1, Layer III, no CRC / 32 kbit/s, 32 kHz / mono. The side info and
        // main data stay zero: no coded samples, that is silence.
        frame[0] = (byte) 0xFF;
        frame[1] = (byte) 0xFB;
        frame[2] = (byte) 0x18;
        frame[3] = (byte) 0xC0;
        for (; framesWritten < due; framesWritten++) {
            output.write(frame);
        }
        output.flush();
        return elapsed;
    }
}
