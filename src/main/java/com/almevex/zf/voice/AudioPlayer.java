/*
 * Plays one voice clip at a time through a single static MediaPlayer that every caller shares, and
 * reports start and stop to one registered listener. play() prepares the clip on an AsyncTask
 * background thread. It then passes the result, 0 for started or 1 for stopped or failed, to
 * onPostExecute on the main thread, which calls the listener and attaches a completion callback.
 * Calling play() while a clip is playing stops that clip instead of starting the new one, so
 * play() acts as a toggle. The listener must be set through setmAudioPlayListener before play()
 * for its callbacks to fire.
 */
package com.almevex.zf.voice;

import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.widget.Toast;

public class AudioPlayer {

    /**
     * Shared by all calls. Each successful play() replaces it after releasing the previous
     * instance.
     */
    private static MediaPlayer mMediaPlayer;
    private static AudioPlayListener mAudioPlayListener;

    private static MusicPlayerService mService;
    private static boolean mBound = false;
    /**
     * Casts the binder to MusicPlayerService.MusicPlayerBinder, so it only fits a bind to that
     * service. mBound records whether the connection is currently live.
     */
    private static ServiceConnection mConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className,
                                       IBinder service) {
            MusicPlayerService.MusicPlayerBinder binder = (MusicPlayerService.MusicPlayerBinder) service;
            mService = binder.getService();
            mBound = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            mBound = false;
        }
    };

    public static void play(final Context context, final String url){
        // A null or empty url never touches the player: the else branch shows the toast and
        // reports onPlayStoped straight away.
        if(url != null && ! "".equals(url)){
            new AsyncTask<Void, Void, Integer>(){

                @Override
                protected Integer doInBackground(Void... params) {
                    Integer flag;
                    // If a clip is already playing, this call stops it and returns 1, so the new
                    // url is not played.
                    if(mMediaPlayer != null && mMediaPlayer.isPlaying()){
                        mMediaPlayer.stop();
                        flag = 1;
                    } else {
                        try {
                            // The url string becomes the already-encoded path of a Uri with no
                            // scheme, so it is passed on without re-encoding.
                            Uri uri = new Uri.Builder().encodedPath(url).build();
                            // The previous player is released before a new one replaces it.
                            if(mMediaPlayer != null){
                                mMediaPlayer.release();
                                mMediaPlayer = null;
                            }
                            // If create() fails it returns null, so start() throws and the catch
                            // below reports the failure as 1.
                            mMediaPlayer = MediaPlayer.create(context, uri);
                            mMediaPlayer.start();
                            flag = 0;
                        }catch(Exception e){
                            e.printStackTrace();
                            // Toasts have to be shown on the main thread
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(context, "语音文件丢失", Toast.LENGTH_SHORT).show();
                                }
                            });
                            flag = 1;
                        }
                    }
                    return flag;
                }

                // Runs on the main thread, so the listener callbacks and the completion listener
                // are set up there.
                @Override
                protected void onPostExecute(Integer flag) {
                    super.onPostExecute(flag);
                    if(flag == 1){
                        if(mAudioPlayListener != null){
                            mAudioPlayListener.onPlayStoped();
                        }
                    }else if(flag == 0){
                        if(mAudioPlayListener != null){
                            mAudioPlayListener.onPlayStart();
                        }
                        // When the clip finishes it reports onPlayStoped, the same callback used
                        // for a stop or a failure.
                        mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                            @Override
                            public void onCompletion(MediaPlayer mp) {
                                if(mAudioPlayListener != null){
                                    mAudioPlayListener.onPlayStoped();
                                }
                            }
                        });
                    }
                }

            }.execute();

        } else {
            Toast.makeText(context, "语音文件丢失", Toast.LENGTH_SHORT).show();
            if(mAudioPlayListener != null){
                mAudioPlayListener.onPlayStoped();
            }
        }
    }

    public static AudioPlayListener getmAudioPlayListener() {
        return mAudioPlayListener;
    }

    public static void setmAudioPlayListener(AudioPlayListener mAudioPlayListener) {
        AudioPlayer.mAudioPlayListener = mAudioPlayListener;
    }

    public static boolean isPlaying(){
        // False when no player has been created yet.
        return mMediaPlayer != null?mMediaPlayer.isPlaying():false;
    }

    /**
     * The player stays allocated until the next play() releases it and creates a new player, so
     * isPlaying() returns false afterwards.
     */
    public static void stop(){
        if(mMediaPlayer != null){
            mMediaPlayer.stop();
        }
    }

    /**
     * Callbacks that play() delivers on the main thread. onPlayStoped covers a stop through
     * play(), a failure, a missing url and natural completion.
     */
    public interface AudioPlayListener{
        public void onPlayStart();
        public void onPlaying(int position);
        public void onPlayStoped();
    }
}
