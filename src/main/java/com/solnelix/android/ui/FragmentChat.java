/*
 * Runs a random one-to-one chat. onCreateView asks for the online count and joins the queue; while
 * the fragment is resumed, a Runnable polls checkOnTalk every five seconds and a broadcast
 * receiver takes pushed messages and close notices. The partner field is the state all of these
 * share: set by joinTalk, the poll or the first pushed message, cleared by the poll, a close
 * notice or next. send works only while partner is set. Leaving the activity for good closes the
 * talk on the server.
 */
package com.solnelix.android.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.solnelix.android.Config;
import com.solnelix.android.R;
import com.solnelix.android.adapter.ChatAdapter;
import com.solnelix.android.entity.Chat;
import com.solnelix.android.entity.CustomIntent;
import com.solnelix.android.entity.GroupResult;
import com.solnelix.android.entity.Result;
import com.solnelix.android.entity.TalkCountResult;
import com.solnelix.android.entity.User;
import com.solnelix.android.service.tong.AppService;
import com.solnelix.android.service.tong.ServiceFinished;

import java.util.Date;

/**
 * 随机聊天：joinTalk 进入配对，checkOnTalk 定时查看是否配上或对方已离开，postChatV2 发消息，
 * 对方的消息由推送经广播送来（不在前台时先存在 SuijiData.data，回来时取出）。
 */
public class FragmentChat extends BaseFragment {

	/**
	 * Public and static, so it is readable without an instance; true only between onResume and
	 * onPause.
	 */
	public static boolean isForeground = false;

	public static final String ACTION = "com.solnelix.android.SUIJI_CHAT_RECEIVED_ACTION";

	/** checkOnTalk 的间隔，毫秒 */
	private static final int CHECK_TIME = 5000;

	private AppService service;
	private String userId;
	/** 配上的对方，null 表示还在等待或对方已离开 */
	private User partner;
	private ChatAdapter adapter;
	private ListView listView;
	private EditText mContentEditText;
	private TextView tvState;
	private Handler handler = new Handler();

	/**
	 * Reposts itself after each run, so once started in onResume it polls every CHECK_TIME until
	 * onPause removes it; posting it again without removing it would start a second chain.
	 */
	private Runnable check = new Runnable() {
		@Override
		public void run() {
			checkOnTalk();
			handler.postDelayed(this, CHECK_TIME);
		}
	};

	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The pushed bundle must carry userId, nickname, headImg and content; a missing key
			// makes toString throw.
			CustomIntent customIntent = (CustomIntent) intent.getSerializableExtra("data");
			if ("ACTION_CHAT".equals(customIntent.getAction())) {
				Chat chat = new Chat();
				User user = new User();
				user.setId(customIntent.getBundle().get("userId").toString());
				user.setNickname(customIntent.getBundle().get("nickname").toString());
				user.setHeadImg(customIntent.getBundle().get("headImg").toString());
				chat.setChatType("0");
				chat.setContent(customIntent.getBundle().get("content").toString());
				// The sender goes in as user one and the logged-in user as user two.
				chat.setUserByUserOneId(user);
				chat.setUserByUserTwoId(Config.getAppConfig(context).getUser());
				chat.setTime(new Date());
				// A message can arrive before checkOnTalk has reported the pairing.
				if (partner == null) {
					setPartner(user);
				}
				adapter.addLast(chat);
				listView.setSelection(adapter.getCount() - 1);
			} else if ("ACTION_CHAT_CLOSE".equals(customIntent.getAction())) {
				partnerLeft();
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_chat, container, false);
		service = AppService.getInstance(getActivity());
		userId = Config.getAppConfig(getActivity()).getUserId();
		tvState = (TextView) v.findViewById(R.id.chat_state);
		listView = (ListView) v.findViewById(R.id.list);
		mContentEditText = (EditText) v.findViewById(R.id.chat_content);
		adapter = new ChatAdapter(getActivity());
		adapter.setChatType(ChatAdapter.ChatType_Chat);
		listView.setAdapter(adapter);
		((Button) v.findViewById(R.id.send)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				send();
			}
		});
		((Button) v.findViewById(R.id.next)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				next();
			}
		});
		// The count request and the join go out together; the count text is dropped if a partner
		// has been set by the time it answers.
		getTalkCount();
		joinTalk();
		return v;
	}

	private void getTalkCount() {
		service.getTalkCount(new ServiceFinished<TalkCountResult>() {
			@Override
			public void onSuccess(TalkCountResult object) {
				super.onSuccess(object);
				// isAdded guards getString and the views once the fragment is detached; once
				// paired, the count is not shown so it cannot overwrite the connected state.
				if (partner == null && isAdded()) {
					tvState.setText(getString(R.string.chat_waiting) + " " + getString(R.string.chat_online, object.getResults()));
				}
			}
		});
	}

	private void joinTalk() {
		tvState.setText(R.string.chat_waiting);
		service.joinTalk(userId, new ServiceFinished<GroupResult>(getActivity(), false) {
			@Override
			public void onSuccess(GroupResult object) {
				super.onSuccess(object);
				// A null result means no partner yet; the five-second poll picks up a later
				// pairing.
				if (object.getResults() != null && isAdded()) {
					setPartner(object.getResults());
				}
			}
		});
	}

	private void checkOnTalk() {
		service.checkOnTalk(userId, new ServiceFinished<GroupResult>() {
			@Override
			public void onSuccess(GroupResult object) {
				super.onSuccess(object);
				if (!isAdded()) {
					return;
				}
				// Only changes of state act: a first partner is set, or a known partner gone is
				// reported. Still waiting, or a partner with a non-null result, leaves everything
				// as is.
				if (partner == null && object.getResults() != null) {
					setPartner(object.getResults());
				} else if (partner != null && object.getResults() == null) {
					partnerLeft();
				}
			}
		});
	}

	private void setPartner(User user) {
		partner = user;
		tvState.setText(R.string.chat_connected);
	}

	private void partnerLeft() {
		partner = null;
		tvState.setText(R.string.duifangduankai);
	}

	private void send() {
		final String content = mContentEditText.getText().toString();
		// Blank or whitespace-only text is refused, but non-blank text is sent untrimmed.
		if (content.trim().length() == 0) {
			mContentEditText.setError(getString(R.string.notnull));
			return;
		}
		if (partner == null) {
			Toast.makeText(getActivity(), R.string.chat_waiting, Toast.LENGTH_SHORT).show();
			return;
		}
		// Captured so the row drawn on success names the partner the message went to, even if
		// partner changes before the answer.
		final User to = partner;
		service.postChat(content, "0", Config.getAppConfig(getActivity()).loadLanguage(), userId, to.getId(),
				new ServiceFinished<Result>(getActivity(), false) {
					@Override
					public void onSuccess(Result object) {
						super.onSuccess(object);
						if (!isAdded()) {
							return;
						}
						Chat chat = new Chat(to, Config.getAppConfig(getActivity()).getUser(), "0", "0", new Date(),
								Config.getAppConfig(getActivity()).loadLanguage(), content);
						adapter.addLast(chat);
						listView.setSelection(adapter.getCount() - 1);
						// The field is cleared only after the server accepts the message, so a
						// failed send keeps the text for another try.
						mContentEditText.setText("");
					}
				});
	}

	/**
	 * 换一个人：离开当前配对，清空对话，重新进入配对。
	 */
	private void next() {
		// State is reset only after closeTalk succeeds; on failure the current partner and
		// conversation stay.
		service.closeTalk(userId, new ServiceFinished<Result>(getActivity(), false) {
			@Override
			public void onSuccess(Result object) {
				super.onSuccess(object);
				if (!isAdded()) {
					return;
				}
				// Cleared before joinTalk so that send refuses and the poll can set the next
				// partner until one is found.
				partner = null;
				adapter.clear();
				joinTalk();
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		isForeground = true;
		// Registered here and unregistered in onPause, so pushes while paused never reach this
		// receiver.
		getActivity().registerReceiver(receiver, new IntentFilter(ACTION));
		// Messages that came while away were queued by the push receiver.
		if (SuijiData.data.size() > 0) {
			// Clearing right after adding keeps the queued messages from being shown twice on the
			// next resume.
			adapter.addLast(SuijiData.data);
			SuijiData.data.clear();
			listView.setSelection(adapter.getCount() - 1);
		}
		// The first poll runs CHECK_TIME after resuming, not at once.
		handler.postDelayed(check, CHECK_TIME);
	}

	@Override
	public void onPause() {
		super.onPause();
		isForeground = false;
		getActivity().unregisterReceiver(receiver);
		handler.removeCallbacks(check);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Leaving the screen leaves the talk; a recreation (rotation) keeps it.
		if (getActivity() != null && getActivity().isFinishing()) {
			service.closeTalk(userId, new ServiceFinished<Result>() {
			});
		}
	}
}
