/*
 * A bound service that hands itself out: onBind returns one shared binder, and its getService
 * returns this instance, so a client in the same process calls the service's methods directly.
 */
package com.almevex.zf.voice;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

/**
 * 音频播放服务：绑定后通过 MusicPlayerBinder 取得本服务。
 */
public class MusicPlayerService extends Service {

    private final IBinder mBinder = new MusicPlayerBinder();

    public class MusicPlayerBinder extends Binder {
        MusicPlayerService getService() {
            return MusicPlayerService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }
}
