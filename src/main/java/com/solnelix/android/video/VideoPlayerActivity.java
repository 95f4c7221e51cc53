/*
 * Plays a single video from the intent's path and closes itself when playback completes.
 */
package com.solnelix.android.video;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.widget.VideoView;

import com.solnelix.android.R;
import com.solnelix.android.ui.Base;

/**
 * Plays one video, extra "path": a local file or a url. Closes when the video ends.
 */
public class VideoPlayerActivity extends Base {
	private VideoView videoView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_video_player);
		videoView = (VideoView) findViewById(R.id.video);
		// Set before playback starts, so even a very short clip finishes the activity.
		videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				finish();
			}
		});
		videoView.setVideoPath(getIntent().getStringExtra("path"));
		// start may come before the video is prepared; VideoView begins playing once it is.
		videoView.start();
	}
}
