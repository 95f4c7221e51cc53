/*
 * Stand-in for the Umeng update SDK's com.umeng.update.UmengUpdateListener, written from the app's
 * calls only. updateStatus: 0 an update exists, 1 no update, 3 time out (the cases FragmentSetting
 * handles).
 */
package com.umeng.update;

public interface UmengUpdateListener {
    void onUpdateReturned(int updateStatus, UpdateResponse updateInfo);
}
