/*
 * Plays an endless stream of silent 16-bit mono PCM at 8 kHz on a background thread while the
 * service runs. onStartCommand starts that thread at most once, checking whether player is null.
 * The volatile playing flag is the only link between the service and the thread. onDestroy clears
 * the flag so the write loop ends, and the thread then stops and releases its own track.
 */
package com.jiangdg.service;

import android.app.Service;
import android.content.Intent;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.IBinder;
import android.util.Log;

import com.jiangdg.Contants;

/**
 * Plays silence without end while it runs: a process that plays sound is the last the system
 * kills.
 */
public class PlayerMusicService extends Service {
    private static final String TAG = "PlayerMusicService";
    private static final int SAMPLE_RATE = 8000;

    /**
     * Written on the main thread in onDestroy and read by the playback loop on another thread,
     * hence volatile.
     */
    private volatile boolean playing;
    private Thread player;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Start commands that arrive while the thread exists do nothing, so only one track plays.
        if (player == null) {
            playing = true;
            player = new Thread(new Runnable() {
                @Override
                public void run() {
                    playSilence();
                }
            }, TAG);
            player.start();
        }
        return START_STICKY;
    }

    private void playSilence() {
        int size = AudioTrack.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT);
        // getMinBufferSize returns a negative error code for unsupported parameters. The fallback
        // of 8000 bytes is 4000 16-bit samples, or half a second at 8 kHz.
        if (size <= 0) {
            size = SAMPLE_RATE;
        }
        AudioTrack track = new AudioTrack(AudioManager.STREAM_MUSIC, SAMPLE_RATE, AudioFormat.CHANNEL_OUT_MONO,
                AudioFormat.ENCODING_PCM_16BIT, size, AudioTrack.MODE_STREAM);
        // A new byte array is all zeros, which is silence in 16-bit PCM.
        byte[] silence = new byte[size];
        try {
            track.play();
            while (playing) {
                // In stream mode write blocks until the data is queued, so playback paces the
                // loop.
                track.write(silence, 0, silence.length);
            }
            track.stop();
        } catch (IllegalStateException e) {
            if (Contants.DEBUG) {
                Log.d(TAG, "no audio: " + e.getMessage());
            }
        } finally {
            track.release();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        playing = false;
        player = null;
        super.onDestroy();
    }
}
