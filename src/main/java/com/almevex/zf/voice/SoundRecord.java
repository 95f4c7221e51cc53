/*
 * Dialog fragment for press-and-hold voice recording. Pressing the record button starts an
 * AudioRecorder and a background loop; releasing stops it and passes the file path to the host's
 * RecorderListener; a cancelled press discards it. The recording state, elapsed time and last
 * amplitude are static, so every instance shares them, and both the loop thread and the UI thread
 * read them. Every 200 ms the loop samples the amplitude and posts a message so the UI thread can
 * swap the microphone level icon. The host activity must implement RecorderListener, because
 * onAttach casts it.
 */
package com.almevex.zf.voice;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.solnelix.android.R;

import java.io.IOException;

public class SoundRecord extends DialogFragment implements View.OnTouchListener {

    private static final String TAG = "SoundRecord";
    /**
     * With 0, the loop never sends the time-limit stop message, so recording lasts until the press
     * ends.
     */
    private static int MAX_TIME = 0; // 最长录制时间，单位秒，0为无时间限制
    private static int MIN_TIME = 1; // 最短录制时间，单位秒，0为无时间限制，建议设为1
    private static int RECORD_NO = 0; // 不在录音
    private static int RECORD_ING = 1; // 正在录音
    private static int RECORD_END = 2; // 录音结束

    /**
     * Holds one of RECORD_NO, RECORD_ING or RECORD_END. The loop keeps running only while it
     * equals RECORD_ING.
     */
    private static int RECORD_STATE = 0;
    /**
     * Grows by 0.2 for each 200 ms tick of the loop, so five ticks give roughly one second.
     */
    public static float recodeTime = 0.0f; // 录音的时间
    private static double voiceValue = 0.0; // 麦克风获取的音量值

    private Button mMessageButton;
    private Button mRecordButton;
    private AudioRecorder mRecord;
    private RecorderListener mRecordListener;

    public static SoundRecord newInstance(){
        return new SoundRecord();
    }

    @Override
    public void onAttach(Activity activity) {
        // Throws ClassCastException if the activity does not implement RecorderListener.
        mRecordListener = (RecorderListener) activity;
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the dialog is built without a title, using the dialog
        // theme.
        setStyle(STYLE_NO_TITLE, android.R.style.Theme_Dialog);
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.soundrecorder, container, false);
        mMessageButton = (Button) v.findViewById(R.id.sd_center);
        mRecordButton = (Button) v.findViewById(R.id.sd_record);
        // The record button drives the whole recording lifecycle through onTouch.
        mRecordButton.setOnTouchListener(this);
        v.setBackgroundResource(R.color.transparent);
        mMessageButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.v, 0, 0);
        return v;
    }

    private void beginRecordThread() {
        new Thread(imgThread).start();
    }

    // 录音Dialog图片随录音音量大小切换
    private Runnable imgThread = new Runnable() {

        // Created along with the fragment, so it is bound to the looper of the thread that builds
        // the fragment. Messages sent from the loop thread are handled on that thread, where the
        // views may be changed.
        private Handler imgHandle = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    // Message 0 is the time-limit stop. It only acts while recording is still
                    // live, so it does not repeat a stop already done by a touch event.
                    case 0:
                        if (RECORD_STATE == RECORD_ING) {
                            RECORD_STATE = RECORD_END;
                            mMessageButton.setVisibility(View.INVISIBLE);
                            try {
                                mRecord.stop();
                                voiceValue = 0.0;
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            // A recording shorter than one second puts the button back to its idle
                            // text and state. Longer ones stay in RECORD_END, and no path is sent
                            // from here.
                            if (recodeTime < 1.0) {
                                mRecordButton.setText("按住开始录音");
                                RECORD_STATE = RECORD_NO;
                            }
                        }
                        break;
                    // Message 1 refreshes the level icon from the latest voiceValue.
                    case 1:
                        setDialogImage();
                        break;
                }
            }
        };

        @Override
        public void run() {
            // Each run restarts the clock at zero.
            recodeTime = 0.0f;
            while (RECORD_STATE == RECORD_ING) {
                // Only reachable when MAX_TIME is positive. With MAX_TIME 10, message 0 is sent
                // once recodeTime reaches 10, after about 50 ticks.
                if (recodeTime >= MAX_TIME && MAX_TIME != 0) {
                    imgHandle.sendEmptyMessage(0);
                } else {
                    try {
                        Thread.sleep(200);
                        recodeTime += 0.2;
                        // Checked again after the sleep, because the press may have ended in the
                        // meantime and the recorder may be stopped.
                        if (RECORD_STATE == RECORD_ING) {
                            voiceValue = mRecord.getAmplitude();
                            imgHandle.sendEmptyMessage(1);
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    };

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A second down event while recording is ignored, so only one recorder and one
                // loop exist at a time.
                if (RECORD_STATE != RECORD_ING) {
                    RECORD_STATE = RECORD_ING;
                    mMessageButton.setText("准备录音");
                    mRecord = new AudioRecorder("voice", this.getActivity());
                    mMessageButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.v_0, 0, 0);
                    mRecordButton.setText("正在录音");
                    mRecord.start();
                    // Started after the state becomes RECORD_ING, because the loop exits at once
                    // otherwise.
                    beginRecordThread();
                }
                break;
            case MotionEvent.ACTION_UP:
                if (RECORD_STATE == RECORD_ING) {
                    // Set first so the loop thread stops sampling the recorder before the recorder
                    // is stopped.
                    RECORD_STATE = RECORD_END;
                    //stop recording
                    try {
                        mRecordButton.setText("录音结束");
                        mMessageButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                        // If stop() throws, both the dismissal and the listener callback are
                        // skipped.
                        mRecord.stop();
                        dismiss();
                        mRecordListener.end(mRecord.getPath());
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled press stops the recorder without sending, and the button is ready
                // for the next press.
                if (RECORD_STATE == RECORD_ING) {
                    RECORD_STATE = RECORD_NO;
                    mRecordButton.setText("按住开始录音");
                    try {
                        mRecord.stop();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                break;
        }
        // Returning false leaves the event unconsumed, so the button's own touch handling still
        // runs.
        return false;
    }

    // 录音时图片动画
    void setDialogImage() {
        // Maps amplitude bands to the icons v_0 to v_7, with band widths roughly doubling at the
        // low end. For example, 300 gives v_1 and 6000 gives v_4.
        if (voiceValue < 200.0) {
            mMessageButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.v_0, 0, 0);
        } else if (voiceValue > 200.0 && voiceValue < 400) {
            mMessageButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.v_1, 0, 0);
        } else if (voiceValue > 400.0 && voiceValue < 800) {
            mMessageButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.v_2, 0, 0);
        } else if (voiceValue > 800.0 && voiceValue < 1600) {
            mMessageButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.v_2, 0, 0);
        } else if (voiceValue > 1600.0 && voiceValue < 3200) {
            mMessageButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.v_3, 0, 0);
        } else if (voiceValue > 3200.0 && voiceValue < 5000) {
            mMessageButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.v_3, 0, 0);
        } else if (voiceValue > 5000.0 && voiceValue < 7000) {
            mMessageButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.v_4, 0, 0);
        } else if (voiceValue > 7000.0 && voiceValue < 10000.0) {
            mMessageButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.v_4, 0, 0);
        } else if (voiceValue > 10000.0 && voiceValue < 14000.0) {
            mMessageButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.v_5, 0, 0);
        } else if (voiceValue > 14000.0 && voiceValue < 17000.0) {
            mMessageButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.v_5, 0, 0);
        } else if (voiceValue > 17000.0 && voiceValue < 20000.0) {
            mMessageButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.v_6, 0, 0);
        } else if (voiceValue > 20000.0 && voiceValue < 24000.0) {
            mMessageButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.v_6, 0, 0);
        } else if (voiceValue > 24000.0 && voiceValue < 28000.0) {
            mMessageButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.v_7, 0, 0);
        } else if (voiceValue > 28000.0) {
            mMessageButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.v_7, 0, 0);
        }

    }

    public void setmRecordListener(RecorderListener mRecordListener) {
        this.mRecordListener = mRecordListener;
    }

    /**
     * Implemented by the host activity. end receives the path of a finished recording.
     */
    public interface RecorderListener{
        public void end(String path);
    }
}
