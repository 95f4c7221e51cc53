/*
 * Records microphone audio as AMR narrowband into one cache file per instance, with the path fixed
 * in the constructor and readable through getPath. start builds a new MediaRecorder, and stop
 * always releases it and clears the field, so a non-null mRecorder means a recording is running.
 * Calls go start, then any number of getAmplitude polls, then stop. A failed start leaves the
 * field null, so the stop that follows throws IOException.
 */
package com.almevex.zf.voice;

import android.content.Context;
import android.media.MediaRecorder;

import java.io.File;
import java.io.IOException;

/**
 * 录音：MediaRecorder 从麦克风录 AMR 到缓存目录下的文件，每个实例一个文件。
 */
public class AudioRecorder {

    /**
     * Null before start, after stop and after a failed start; stop and getAmplitude both test
     * this.
     */
    private MediaRecorder mRecorder;
    private String mPath;

    /**
     * The file is named name plus the creation time, so each recording gets its own file.
     */
    public AudioRecorder(String name, Context context) {
        mPath = new File(context.getCacheDir(), name + "_" + System.currentTimeMillis() + ".amr").getPath();
    }

    public void start() {
        mRecorder = new MediaRecorder();
        // MediaRecorder needs this order: source, then format, then encoder, then output file, all
        // before prepare. Any other order makes these calls throw IllegalStateException.
        mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
        mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
        mRecorder.setOutputFile(mPath);
        try {
            mRecorder.prepare();
            mRecorder.start();
        } catch (Exception e) {
            // The failure shows at stop(), which then throws.
            e.printStackTrace();
            mRecorder.release();
            mRecorder = null;
        }
    }

    /**
     * Throws when nothing was recorded: the recorder never started, or it stopped before any
     * audio was written (MediaRecorder fails a stop that comes too soon).
     */
    public void stop() throws IOException {
        if (mRecorder == null) {
            throw new IOException("recorder not started");
        }
        try {
            mRecorder.stop();
        } catch (RuntimeException e) {
            throw new IOException("no audio recorded", e);
        } finally {
            // Released in finally, so the native recorder is freed whether stop succeeded or
            // threw.
            mRecorder.release();
            mRecorder = null;
        }
    }

    /**
     * The largest amplitude since the last call, 0 when not recording.
     */
    public double getAmplitude() {
        if (mRecorder == null) {
            return 0;
        }
        return mRecorder.getMaxAmplitude();
    }

    public String getPath() {
        return mPath;
    }
}
