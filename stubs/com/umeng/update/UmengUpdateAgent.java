/*
 * Stand-in for the Umeng update SDK's com.umeng.update.UmengUpdateAgent, written from the app's
 * calls only. There is no update server behind it, so every check finds no update: the listener
 * set with setUpdateListener gets status 1 (no update) and a null UpdateResponse, on the main
 * thread after the call returns, like an answer from the network. The other settings only shape
 * how a found update is offered (popup, dialog style, notification, wifi only), so they change
 * nothing here.
 */
package com.umeng.update;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class UmengUpdateAgent {

    private static final int STATUS_NO_UPDATE = 1;

    private static UmengUpdateListener updateListener;

    public static void setDefault() {
    }

    public static void setUpdateAutoPopup(boolean autoPopup) {
    }

    public static void setUpdateCheckConfig(boolean checkConfig) {
    }

    public static void setUpdateOnlyWifi(boolean onlyWifi) {
    }

    public static void setUpdateUIStyle(int style) {
    }

    public static void setRichNotification(boolean rich) {
    }

    public static void setUpdateListener(UmengUpdateListener listener) {
        updateListener = listener;
    }

    /** Check started by the user. */
    public static void update(Context context) {
        check();
    }

    /** Check in the background. */
    public static void silentUpdate(Context context) {
        check();
    }

    /** Shows the dialog for a found update; none is ever found here, so there is nothing to show. */
    public static void showUpdateDialog(Context context, UpdateResponse response) {
    }

    private static void check() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // The listener in place when the answer arrives gets it, as with a network answer.
                UmengUpdateListener listener = updateListener;
                if (listener != null) {
                    listener.onUpdateReturned(STATUS_NO_UPDATE, null);
                }
            }
        });
    }
}
