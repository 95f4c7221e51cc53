/*
 * Runs one private conversation screen. onCreate restores the partner, builds prices and the
 * adapter and requests the first history page. From then on, onResume and onPause bracket the push
 * receiver and the repeating poll, and both feed getLatest to append newer chats. Sending text
 * posts at once. Images, voice and video first upload their files, and in private mode a blurred
 * preview too, before postChat adds the server's copy at the bottom. A recorded video comes back
 * through the static videoUri and videoScreenshot fields, which onRestart reads and clears.
 */
package com.solnelix.android.ui;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Toast;

import com.almevex.zf.voice.SoundRecord;
import com.qiniu.auth.JSONObjectRet;
import com.qiniu.utils.QiniuException;
import com.solnelix.android.Config;
import com.solnelix.android.R;
import com.solnelix.android.adapter.ChatAdapter;
import com.solnelix.android.entity.Chat;
import com.solnelix.android.entity.ChatResult;
import com.solnelix.android.entity.ChatResultList;
import com.solnelix.android.entity.ConfigData;
import com.solnelix.android.entity.Price;
import com.solnelix.android.entity.Result;
import com.solnelix.android.entity.User;
import com.solnelix.android.qiniu.Qiniu;
import com.solnelix.android.service.tong.ServiceFinished;
import com.solnelix.android.support.ExpressionPopWin;
import com.solnelix.android.utils.ImageTools;
import com.solnelix.android.utils.NetImageTools;
import com.solnelix.android.video.ChatVideoBridge;

import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import id.zelory.compressor.Compressor;
import mabeijianxi.camera.MediaRecorderActivity;
import mabeijianxi.camera.model.MediaRecorderConfig;
import me.nereo.multi_image_selector.MultiImageSelector;
import uk.co.senab.actionbarpulltorefresh.extras.actionbarcompat.PullToRefreshAttacher;

/**
 * 私信：与一个用户的一对一对话（extra "data" = 对方 User）。
 * <p>
 * 历史消息按页取（getChatsV2，每页从新到旧，下拉取更早的一页）；新消息由推送广播或定时轮询用
 * getLatestChat 取来。可发文字、表情、图片、语音和小视频。收费聊天开关（MONEY_SWITH）打开时，
 * 图片、语音、视频作为阅后即焚的私密内容发送，内容格式：
 * 类型###原文件###模糊图###价格###是否已查看(0/1)###发送者所得###是否已焚毁(false/true)###秒数，
 * 类型 6 相册图片、8 语音、9 视频；价格取自 MONEY_PRICE（单位角）。
 */
public class Letter extends Base implements SoundRecord.RecorderListener,
		ExpressionPopWin.onSelectListener {

	/**
	 * Action that mMessageReceiver listens for while the screen is resumed; any broadcast with it
	 * only triggers getLatest, whatever it carries.
	 */
	public static final String MESSAGE_RECEIVED_ACTION = "com.solnelix.android.MESSAGE_RECEIVED_ACTION";

	/** 私信界面是否在前台，推送据此决定直接送来还是发通知 */
	public static boolean isForeground = false;

	/** 当前对话对方的 id */
	public static String userId;

	/** 小视频录制结果，由 ChatVideoBridge 写入 */
	public static String videoUri = null;

	/**
	 * Paired with videoUri; onRestart sends a video only when both are set, and clears both before
	 * sending so a later restart cannot send it again.
	 */
	public static String videoScreenshot = null;

	/** 私信的聊天类型 */
	private static final String TYPE_LETTER = "1";

	/**
	 * Request code for the image selector; onActivityResult handles only results that come back
	 * with this code and RESULT_OK.
	 */
	private static final int REQUEST_IMAGE = 4;

	/** 轮询新消息的间隔，毫秒 */
	private static final int POLL_TIME = 10000;

	private User user;
	private String myId;
	private ListView listView;
	private EditText mContentEditText;
	private ImageButton mEmotionImageButton;
	private ExpressionPopWin mExpressionWin;
	private ChatAdapter adapter;
	private Price price;
	/**
	 * Set in loadPrice; picks the private or plain content format for images, voice and video, and
	 * which video length config showVideo reads.
	 */
	private boolean moneySwitch;
	/** 已取到的历史页数 */
	private int page = 0;
	/**
	 * Turned false once a page comes back empty; after that loadMore only ends the pull indicator
	 * and sends no request.
	 */
	private boolean hasMore = true;
	/**
	 * Keeps getLatest to one request at a time, since the poll, the broadcast and onResume can all
	 * call it; cleared in onFinished, so a failed request does not block later ones.
	 */
	private boolean loadingLatest = false;
	/**
	 * Only the latest dialog is tracked; dismissProgress closes it and nulls the field, so a
	 * second dismiss from onFinished does nothing.
	 */
	private AlertDialog mProgress;
	/**
	 * Created with the activity, so poll runs on the thread the activity was built on and can
	 * touch the adapter and list.
	 */
	private Handler handler = new Handler();

	/**
	 * Reschedules itself after every run, so polling repeats every POLL_TIME ms until onPause
	 * removes it; a run that finds a request already out is skipped, not queued.
	 */
	private Runnable poll = new Runnable() {
		@Override
		public void run() {
			getLatest();
			handler.postDelayed(this, POLL_TIME);
		}
	};

	private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The push carries only the text; the chat itself, with its id and time, comes from
			// the server.
			getLatest();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// After the activity is recreated, the partner comes from the bundle written in
		// onSaveInstanceState instead of the intent.
		if (savedInstanceState != null) {
			user = (User) savedInstanceState.getSerializable("data");
		} else {
			user = (User) getIntent().getSerializableExtra("data");
		}
		// userId is static and shared by every Letter instance; it is set again in onResume so it
		// names this screen's partner whenever this screen is in front.
		userId = user.getId();
		myId = Config.getAppConfig(this).getUserId();
		setContentView(R.layout.activity_letter);
		getSupportActionBar().setTitle(user.getNickname());

		listView = (ListView) findViewById(R.id.list);
		mContentEditText = (EditText) findViewById(R.id.chat_content);
		mEmotionImageButton = (ImageButton) findViewById(R.id.emotion);

		// Must run before the adapter receives prices, since price is only created inside
		// loadPrice.
		loadPrice();
		adapter = new ChatAdapter(this);
		adapter.setChatType(ChatAdapter.ChatType_Letter);
		adapter.setPrice(price.getImage(), price.getCap(), price.getVoice(), price.getVideo());
		adapter.setSimpleListener(listView);
		listView.setAdapter(adapter);
		// Long press asks to delete the pressed chat; returning true consumes the press so no
		// click follows it.
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				deleteChat((Chat) parent.getItemAtPosition(position));
				return true;
			}
		});

		// Pulling the list down from its top loads the next older page.
		mPullToRefreshAttacher.addRefreshableView(listView,
				new PullToRefreshAttacher.OnRefreshListener() {
					@Override
					public void onRefreshStarted(View view) {
						loadMore();
					}
				});
		// Requests page 1; until it succeeds page stays 0, and getLatest returns without a
		// request.
		loadMore();
	}

	/**
	 * Prices (in 0.1 yuan) from the config MONEY_PRICE, "price#sellerGets" for image, capture,
	 * voice and video, comma separated; the adapter's own defaults when the key is missing.
	 */
	private void loadPrice() {
		// Defaults used when MONEY_PRICE is missing; for example "15#8,25#15,35#20,50#30" would
		// give image 15/8, capture 25/15, voice 35/20 and video 50/30.
		price = new Price();
		price.setImage(20);
		price.setImageGet(10);
		price.setCap(30);
		price.setCapGet(20);
		price.setVoice(40);
		price.setVoiceGet(25);
		price.setVideo(60);
		price.setVideoGet(40);
		com.solnelix.android.entity.Config c = ConfigData.getConfigByKey(
				com.solnelix.android.entity.Config.MONEY_PRICE, this);
		if (c != null) {
			// The four entries are read by position: image, capture, voice, video; in each, the
			// price comes before the '#' and the sender's share after it.
			String[] kinds = c.getValue().split(",");
			String[] p = kinds[0].split("#");
			price.setImage(Integer.parseInt(p[0]));
			price.setImageGet(Integer.parseInt(p[1]));
			p = kinds[1].split("#");
			price.setCap(Integer.parseInt(p[0]));
			price.setCapGet(Integer.parseInt(p[1]));
			p = kinds[2].split("#");
			price.setVoice(Integer.parseInt(p[0]));
			price.setVoiceGet(Integer.parseInt(p[1]));
			p = kinds[3].split("#");
			price.setVideo(Integer.parseInt(p[0]));
			price.setVideoGet(Integer.parseInt(p[1]));
		}
		com.solnelix.android.entity.Config s = ConfigData.getConfigByKey(
				com.solnelix.android.entity.Config.MONEY_SWITH, this);
		// Only the exact string "true" turns private media on; a missing key or any other value
		// leaves it off.
		moneySwitch = s != null && "true".equals(s.getValue());
	}

	/**
	 * 取下一页（更早的）历史消息，加在列表顶部。
	 */
	private void loadMore() {
		if (!hasMore) {
			mPullToRefreshAttacher.setRefreshComplete();
			return;
		}
		// page only advances on success, so a failed request is repeated for the same page on the
		// next pull.
		final int p = page + 1;
		service2.getChats(myId, userId, TYPE_LETTER, Config.getAppConfig(this).loadLanguage(), p,
				new ServiceFinished<ChatResultList>() {
					@Override
					public void onSuccess(ChatResultList object) {
						super.onSuccess(object);
						// Advanced even for an empty page, so getLatest is enabled for a
						// conversation with no history.
						page = p;
						List<Chat> chats = object.getResults();
						if (chats == null || chats.size() == 0) {
							hasMore = false;
							return;
						}
						// Each page comes newest first; addFirst puts the oldest at the top.
						adapter.addFirst(chats);
						// The first page jumps to the newest row at the bottom; later pages keep
						// the former top row in view, which now sits after the rows inserted above
						// it, e.g. index 20 after 20 older chats.
						if (p == 1) {
							listView.setSelection(adapter.getCount() - 1);
						} else {
							listView.setSelection(chats.size());
						}
					}

					@Override
					public void onFinished() {
						super.onFinished();
						// Runs on failure too, so the pull indicator never stays spinning.
						mPullToRefreshAttacher.setRefreshComplete();
					}
				});
	}

	/**
	 * 取比列表中最后一条更新的消息（时间先后顺序），加在列表底部。
	 */
	private void getLatest() {
		// Before the first page is in, the first page brings the latest messages itself.
		if (page == 0 || loadingLatest) {
			return;
		}
		loadingLatest = true;
		// With an empty list the lower bound stays 0.
		long time = 0;
		if (adapter.getCount() > 0) {
			// The last row is the newest chat, so its time is the lower bound sent for newer ones.
			time = adapter.getItem(adapter.getCount() - 1).getTime().getTime();
		}
		service2.getLatestChat(myId, userId, time, TYPE_LETTER, new ServiceFinished<ChatResultList>() {
			@Override
			public void onSuccess(ChatResultList object) {
				super.onSuccess(object);
				List<Chat> chats = object.getResults();
				if (chats == null || chats.size() == 0) {
					return;
				}
				// Each viewed receipt updates the earlier private chat it names; the receipt is
				// still appended with the other chats below.
				for (Chat chat : chats) {
					// "a###chatId###burnt" tells that a private media chat has been viewed.
					String[] real = chat.getContent().split("###");
					if (real.length > 2 && "a".equals(real[0])) {
						adapter.setMoneyViewed(real[1], real[2]);
					}
				}
				adapter.addLast(chats);
				listView.setSelection(adapter.getCount() - 1);
			}

			@Override
			public void onFinished() {
				super.onFinished();
				loadingLatest = false;
			}
		});
	}

	private void deleteChat(final Chat chat) {
		new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AlertDialogCustom))
				.setMessage(getResources().getString(R.string.delete) + "?")
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The chat leaves the list only after the server confirms the delete.
						service2.deleteChat(chat.getId(), myId, new ServiceFinished<Result>(Letter.this, true) {
							@Override
							public void onSuccess(Result object) {
								super.onSuccess(object);
								adapter.removeItem(chat);
							}
						});
					}
				})
				.setNegativeButton(R.string.cancle, null).create().show();
	}

	/**
	 * 发送文字。
	 */
	public void send(View view) {
		String content = mContentEditText.getText().toString();
		// Whitespace-only text is refused with an error on the field; text that passes is sent
		// untrimmed.
		if (content.trim().length() == 0) {
			mContentEditText.setError(getResources().getString(R.string.notnull));
			return;
		}
		// The field is cleared only after the server accepts the chat, so a failed send keeps the
		// typed text.
		postChat(content, Chat.contentTypeText, new Runnable() {
			@Override
			public void run() {
				mContentEditText.setText("");
			}
		});
	}

	/**
	 * Posts one chat; the server's copy (with id and time) is added to the list, then done runs.
	 */
	private void postChat(String content, String contentType, final Runnable done) {
		// The list gets the server's returned chat, not the local text; onFinished also closes the
		// progress, so it closes on failure as well.
		service2.postChatV3(content, contentType, TYPE_LETTER, Config.getAppConfig(this).loadLanguage(),
				myId, userId, new ServiceFinished<ChatResult>(this, false) {
					@Override
					public void onSuccess(ChatResult object) {
						super.onSuccess(object);
						dismissProgress();
						adapter.addLast(object.getResults());
						listView.setSelection(adapter.getCount() - 1);
						if (done != null) {
							done.run();
						}
					}

					@Override
					public void onFinished() {
						super.onFinished();
						dismissProgress();
					}
				});
	}

	/**
	 * A new private chat always starts with viewed "0" and burnt "false"; for example kind, "k1",
	 * "k2", 40, 25, "3.2" gives kind###k1###k2###40###0###25###false###3.2.
	 */
	private String moneyContent(String kind, String full, String blur, int price, int get, String seconds) {
		return kind + "###" + full + "###" + blur + "###" + price + "###0###" + get + "###false###" + seconds;
	}

	/**
	 * 选图片发送。
	 */
	public void showImage(View view) {
		// Allows one picture, with the camera offered; the path comes back to onActivityResult
		// under REQUEST_IMAGE.
		MultiImageSelector selector = MultiImageSelector.create(this);
		selector.showCamera(true);
		selector.count(1);
		selector.single();
		selector.start(this, REQUEST_IMAGE);
	}

	/**
	 * 按住录音，松开发送（SoundRecord 回调 end）。
	 */
	public void showVoice(View view) {
		SoundRecord.newInstance().show(getSupportFragmentManager(), "voice");
	}

	/**
	 * 录小视频，录完由 ChatVideoBridge 写入 videoUri/videoScreenshot，回到本界面时（onRestart）发送。
	 */
	public void showVideo(View view) {
		// "min#max" seconds from VIDEO_TIME_CHAT, or VIDEO_TIME_CHAT_MONEY for private videos.
		int minSecond = 2;
		// Config values are seconds and the recorder takes milliseconds: "3#15" gives 3000 to
		// 15000 ms; a value not split into exactly two parts keeps 2 to 10 s.
		int maxSecond = 10;
		com.solnelix.android.entity.Config timeConfig = ConfigData.getConfigByKey(
				moneySwitch ? com.solnelix.android.entity.Config.VIDEO_TIME_CHAT_MONEY
						: com.solnelix.android.entity.Config.VIDEO_TIME_CHAT, this);
		if (timeConfig != null) {
			String[] time = timeConfig.getValue().split("#");
			if (time.length == 2) {
				minSecond = Integer.parseInt(time[0]);
				maxSecond = Integer.parseInt(time[1]);
			}
		}
		MediaRecorderConfig config = new MediaRecorderConfig.Buidler().doH264Compress(
				true).smallVideoWidth(480).smallVideoHeight(360)
				.recordTimeMax(maxSecond * 1000).maxFrameRate(20).minFrameRate(8)
				.captureThumbnailsTime(1).recordTimeMin(minSecond * 1000).build();
		// The recorder is handed ChatVideoBridge by class name and returns its result there, not
		// to this activity.
		MediaRecorderActivity.goSmallVideoRecorder(this, ChatVideoBridge.class.getName(), config);
	}

	public void showEmotion(View view) {
		// The popup is built on the first tap and reused; later taps toggle it.
		if (mExpressionWin != null) {
			if (mExpressionWin.isShowing()) {
				mExpressionWin.dismiss();
			} else {
				mExpressionWin.showAsDropDown(mEmotionImageButton, 0, 0);
			}
		} else {
			mExpressionWin = new ExpressionPopWin(this);
			mExpressionWin.showAsDropDown(mEmotionImageButton, 0, 0);
		}
	}

	@Override
	public void onSelect(int id, String text) {
		if (id == 0)// 删除键
		{
			// A cursor at 0 is treated as being at the end, so the last character goes; an empty
			// field, or no cursor (-1), deletes nothing.
			int index = mContentEditText.getSelectionStart();
			if (index == 0) {
				index = mContentEditText.getText().length();
			}
			if (index > 0) {
				mContentEditText.getText().delete(index - 1, index);
			}
		} else {
			// id is a drawable resource; the emotion text is kept under an image span, so the
			// field shows the picture while the text itself is what gets sent.
			Bitmap bitmap = BitmapFactory.decodeResource(getResources(), id);
			ImageSpan imageSpan = new ImageSpan(this, bitmap);
			SpannableString spannableString = new SpannableString(text);
			spannableString.setSpan(imageSpan, 0, text.length(),
					SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
			mContentEditText.append(spannableString);
		}
	}

	/**
	 * 录音结束：上传后发送语音。
	 */
	@Override
	public void end(String path) {
		// One decimal with Locale.US keeps a dot separator on any device language, e.g. 3.24
		// becomes "3.2".
		final String seconds = String.format(Locale.US, "%.1f", SoundRecord.recodeTime);
		showProgress();
		upload(path, new Uploaded() {
			@Override
			public void done(String key) {
				if (moneySwitch) {
					// Voice has no preview picture, so "0" fills the blur field.
					postChat(moneyContent(Chat.contentTypeVoiceMoney, key, "0",
							price.getVoice(), price.getVoiceGet(), seconds), Chat.contentTypeText, null);
				} else {
					// A plain voice chat is played straight from its content, so it is the full url.
					postChat(NetImageTools.getRealUrl(key), Chat.contentTypeVoice, null);
				}
			}
		});
	}

	private void sendImage(String photo) {
		showProgress();
		// The blurred copy is made from the local photo before any upload, and only in private
		// mode.
		final String blur = moneySwitch ? blurFile(photo) : null;
		upload(photo, new Uploaded() {
			@Override
			public void done(final String key) {
				if (moneySwitch) {
					// The blur uploads only after the full picture succeeds; a failure in either
					// upload shows the toast, and nothing is posted.
					upload(blur, new Uploaded() {
						@Override
						public void done(String blurKey) {
							postChat(moneyContent(Chat.contentTypeImageMoney, key, blurKey,
									price.getImage(), price.getImageGet(), "0"), Chat.contentTypeText, null);
						}
					});
				} else {
					postChat(key, Chat.contentTypeImage, null);
				}
			}
		});
	}

	private void sendVideo(String screenshot, String media) {
		showProgress();
		// In plain mode the screenshot is kept unblurred but never uploaded; only the video's key
		// is posted.
		final String shot = moneySwitch ? blurFile(screenshot) : screenshot;
		upload(media, new Uploaded() {
			@Override
			public void done(final String key) {
				if (moneySwitch) {
					upload(shot, new Uploaded() {
						@Override
						public void done(String shotKey) {
							postChat(moneyContent(Chat.contentTypeVideoMoney, key, shotKey,
									price.getVideo(), price.getVideoGet(), "0"), Chat.contentTypeText, null);
						}
					});
				} else {
					postChat(key, Chat.contentTypeVideo, null);
				}
			}
		});
	}

	private interface Uploaded {
		void done(String key);
	}

	/**
	 * The next step runs only on success, with an empty key if the response has no "key"; on
	 * failure the chain stops here and the progress is closed.
	 */
	private void upload(String path, final Uploaded next) {
		Qiniu.doUpload(this, Uri.fromFile(new File(path)), new JSONObjectRet() {
			@Override
			public void onSuccess(JSONObject resp) {
				next.done(resp.optString("key", ""));
			}

			@Override
			public void onFailure(QiniuException ex) {
				dismissProgress();
				Toast.makeText(Letter.this, R.string.send_failed, Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * A blurred copy of a picture, shown to the receiver until paid: scaled down to about 200 px
	 * wide, blurred and written as JPEG to the cache directory.
	 */
	private String blurFile(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		// Sampling brings the width to about 200 px before blurring: a width of 1080 asks for 5,
		// and anything under 400 gives 1 because of Math.max.
		options.inSampleSize = Math.max(1, options.outWidth / 200);
		options.inJustDecodeBounds = false;
		Bitmap bitmap = BitmapFactory.decodeFile(path, options);
		// The timestamp makes a new file for each blurred copy in the cache directory.
		File file = new File(getCacheDir(), "blur_" + System.currentTimeMillis() + ".jpg");
		try {
			FileOutputStream fos = new FileOutputStream(file);
			ImageTools.fastblur(bitmap, 20).compress(Bitmap.CompressFormat.JPEG, 90, fos);
			fos.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// The path is returned even when writing failed.
		return file.getPath();
	}

	private void showProgress() {
		// Each call opens a new dialog and replaces the tracked one.
		mProgress = new ProgressDialog(this);
		mProgress.setMessage(getResources().getString(R.string.send) + "...");
		mProgress.show();
	}

	private void dismissProgress() {
		if (mProgress != null) {
			mProgress.dismiss();
			mProgress = null;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK && requestCode == REQUEST_IMAGE) {
			// Only the first selected path is used.
			ArrayList<String> select = data.getStringArrayListExtra("select_result");
			if (select != null && select.size() > 0) {
				// Scaled to within 1080 by 1920 and re-encoded as JPEG at quality 90 into the
				// cache "chat" folder; the compressed copy is what gets sent.
				String photo = new Compressor.Builder(this)
						.setMaxWidth(1080)
						.setMaxHeight(1920)
						.setQuality(90)
						.setCompressFormat(Bitmap.CompressFormat.JPEG)
						.setDestinationDirectoryPath(new File(getCacheDir(), "chat").getPath())
						.build()
						.compressToFile(new File(select.get(0))).getPath();
				sendImage(photo);
			}
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Back from the video recorder: ChatVideoBridge has left the recording here.
		if (videoScreenshot != null && videoUri != null) {
			String screenshot = videoScreenshot;
			String media = videoUri;
			videoScreenshot = null;
			videoUri = null;
			sendVideo(screenshot, media);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		isForeground = true;
		userId = user.getId();
		// The letters of this user are being read: clear the unread count and the notification.
		FragmentLetter.deleteUnread(userId);
		((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).cancel(userId, 5);
		// The receiver and the poll live only between onResume and onPause; the immediate
		// getLatest picks up chats that arrived while paused.
		registerReceiver(mMessageReceiver, new IntentFilter(MESSAGE_RECEIVED_ACTION));
		getLatest();
		handler.postDelayed(poll, POLL_TIME);
	}

	@Override
	protected void onPause() {
		super.onPause();
		isForeground = false;
		// Pairs with the registration in onResume, so the receiver is never left registered while
		// paused.
		unregisterReceiver(mMessageReceiver);
		handler.removeCallbacks(poll);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Read back in onCreate when the activity is recreated.
		outState.putSerializable("data", user);
	}
}
