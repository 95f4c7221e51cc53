/*
 * Plays one voice through the shared AudioPlayer and shows a seconds countdown. onCreate installs
 * a listener on the player, stops any voice already playing, then starts this one. The start
 * callback restarts the countdown from the given length, and the stop callback cancels it and
 * shows the full length again. onDestroy cancels the countdown, stops playback and removes the
 * listener.
 */
package com.solnelix.android.voice;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import com.almevex.zf.voice.AudioPlayer;
import com.solnelix.android.R;
import com.solnelix.android.ui.Base;

/**
 * 播放私密语音：extras "url"（完整地址）和 "time"（秒数）。打开即播放，显示剩余秒数，点按钮重播或停止。
 */
public class PlayVoiceActivity extends Base {

	private String url;
	private int time;
	private int left;
	private TextView tvTime;
	private Handler handler = new Handler();

	/**
	 * Ticks once a second by reposting itself until it is removed; left never goes below 0.
	 */
	private Runnable countDown = new Runnable() {
		@Override
		public void run() {
			if (left > 0) {
				left--;
			}
			tvTime.setText(left + "\"");
			handler.postDelayed(this, 1000);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_play_voice);
		url = getIntent().getStringExtra("url");
		time = getIntent().getIntExtra("time", 0);
		getSupportActionBar().setTitle(R.string.voice);
		tvTime = (TextView) findViewById(R.id.time);
		tvTime.setText(time + "\"");
		AudioPlayer.setmAudioPlayListener(new AudioPlayer.AudioPlayListener() {
			@Override
			public void onPlayStart() {
				left = time;
				// Removing first keeps a replay from running two countdowns at once.
				handler.removeCallbacks(countDown);
				handler.postDelayed(countDown, 1000);
			}

			@Override
			public void onPlaying(int position) {
			}

			@Override
			public void onPlayStoped() {
				handler.removeCallbacks(countDown);
				tvTime.setText(time + "\"");
			}
		});
		// Another voice still playing would turn the toggle below into a stop.
		if (AudioPlayer.isPlaying()) {
			AudioPlayer.stop();
		}
		play(null);
	}

	/**
	 * AudioPlayer.play is a toggle: while playing, this stops the voice.
	 */
	public void play(View view) {
		AudioPlayer.play(this, url);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		handler.removeCallbacks(countDown);
		if (AudioPlayer.isPlaying()) {
			AudioPlayer.stop();
		}
		AudioPlayer.setmAudioPlayListener(null);
	}
}
