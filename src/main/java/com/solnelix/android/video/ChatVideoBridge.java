/*
 * Invisible activity that copies the video_uri and video_screenshot extras into static fields on
 * Letter and then closes, so the handoff lives only in those shared statics.
 */
package com.solnelix.android.video;

import android.content.Intent;
import android.os.Bundle;

import com.solnelix.android.ui.Base;
import com.solnelix.android.ui.Letter;

public class ChatVideoBridge extends Base {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 此Activity不显示ui，仅把传入的视频数据交给聊天信件界面后结束。

        Intent intent = getIntent();
        // getStringExtra returns null for a missing extra, so a launch without it overwrites any
        // earlier value in Letter with null.
        String videoUri = intent.getStringExtra("video_uri");
        String videoScreenshot = intent
                .getStringExtra("video_screenshot");

        // 设置静态变量数据
        Letter.videoUri = videoUri;
        Letter.videoScreenshot = videoScreenshot;

        // Finishing inside onCreate means the activity never becomes visible.
        finish();
    }

}
