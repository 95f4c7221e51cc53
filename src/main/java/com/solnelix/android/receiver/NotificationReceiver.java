/*
 * Handles JPush broadcasts for the signed-in user: it syncs the push registration id to the
 * server, forwards opened notifications to the main list screen, and turns custom messages into
 * notifications or in-app broadcasts. onReceive picks a path by the broadcast action; custom
 * messages go to processCustomMessage, which parses the JSON extra into a CustomIntent and
 * branches again on its own action string. Several branches first check static foreground flags on
 * screens (Letter, FragmentChat, NoteDetailActivity), so a screen that is already open gets a
 * local broadcast instead of a notification. Shared state is touched through the stored user
 * config, the "notice" and "sound" preferences, and static collections such as FragmentLetter's
 * unread list, SuijiData.data and Unread.unreadLikeMe.
 */
package com.solnelix.android.receiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.alibaba.fastjson.JSON;
import com.solnelix.android.Config;
import com.solnelix.android.R;
import com.solnelix.android.Unread;
import com.solnelix.android.entity.Chat;
import com.solnelix.android.entity.CustomIntent;
import com.solnelix.android.entity.MessageUnread;
import com.solnelix.android.entity.NoteResult;
import com.solnelix.android.entity.User;
import com.solnelix.android.entity.UserResult;
import com.solnelix.android.service.tong.AppService;
import com.solnelix.android.service.tong.ServiceFinished;
import com.solnelix.android.ui.FragmentChat;
import com.solnelix.android.ui.FragmentLetter;
import com.solnelix.android.ui.Letter;
import com.solnelix.android.ui.LikeUsersActivity;
import com.solnelix.android.ui.MainInfoListActivity;
import com.solnelix.android.ui.NoteDetailActivity;
import com.solnelix.android.ui.SuijiData;
import com.solnelix.android.ui.UserSpaceContainer;
import com.solnelix.android.ui.WebClient;
import com.solnelix.android.utils.DistanceUtil;

import java.util.Date;
import java.util.Locale;
import java.util.Objects;

public class NotificationReceiver extends BroadcastReceiver
{
	private static final String TAG = "JPush";

	/**
	 * Receives every JPush broadcast this receiver is registered for and handles each action
	 * differently; intent.getExtras() is read once and reused by all branches.
	 */
	@Override
	public void onReceive(final Context context, Intent intent)
	{
		Bundle bundle = intent.getExtras();
		if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction()))
		{
			final String regId = bundle.getString(JPushInterface.EXTRA_REGISTRATION_ID);
			// The server is called only when a user is stored and the new registration id differs
			// from the stored openid, so repeated registrations with the same id cost no network
			// call.
			if (Config.getAppConfig(context).getUser() != null && !regId.equals(Config.getAppConfig(context).getUser().getOpenid()))
			{
				// The update runs asynchronously; the stored user is replaced only in onSuccess,
				// so a failed call leaves the old openid and the next registration broadcast
				// retries.
				AppService.getInstance(context).updateOpenId(Config.getAppConfig(context).getUserId(), regId, new ServiceFinished<UserResult>()
				{
					@Override
					public void onSuccess(UserResult object)
					{
						super.onSuccess(object);
						Config.getAppConfig(context).setUser(object.getResults());
					}
				});
			}
		}
		else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction()))
			{
				// Custom messages are ignored until a user with an id is stored, since every
				// branch below compares payload ids or reads fields of that user.
				if(Config.getAppConfig(context).getUser() != null && Config.getAppConfig(context).getUser().getId() !=null  )
				{
				processCustomMessage(context, bundle);
				}
			}
		else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction()))
			{
				bundle.getInt(JPushInterface.EXTRA_NOTIFICATION_ID);
			}
		else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction()))
			{
				// The open is reported to JPush before the app is launched, and the push extras
				// are copied into the launch intent so MainInfoListActivity can read them.
				JPushInterface.reportNotificationOpened(context, bundle.getString(JPushInterface.EXTRA_MSG_ID));
				Intent i = new Intent(context, MainInfoListActivity.class);
				// setFlags replaces any existing flags, and the addFlags calls that follow then
				// add to it; FLAG_ACTIVITY_NEW_TASK is needed because a receiver's context is not
				// an Activity.
				i.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
				i.addFlags(Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);
				i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				i.putExtras(bundle);
				context.startActivity(i);
			}
		else if (JPushInterface.ACTION_RICHPUSH_CALLBACK.equals(intent.getAction()))
			{
				// Rich-push callbacks open the same screen with the same flags and extras, but do
				// not report a notification open.
				Intent i = new Intent(context, MainInfoListActivity.class);
				i.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
				i.addFlags(Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);
				i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				i.putExtras(bundle);
				context.startActivity(i);

			}
	}

	private static String printBundle(Bundle bundle)
	{
		StringBuilder sb = new StringBuilder();
		for (String key : bundle.keySet())
		{
			if (key.equals(JPushInterface.EXTRA_NOTIFICATION_ID))
			{
				sb.append("\nkey:" + key + ", value:" + bundle.getInt(key));
			}
			else
			{
				sb.append("\nkey:" + key + ", value:" + bundle.getString(key));
			}
		}
		return sb.toString();
	}

	/**
	 * The payload arrives as JSON in JPushInterface.EXTRA_EXTRA and is parsed into a CustomIntent;
	 * getAction selects the branch, and getBundle holds the fields each branch reads by key, such
	 * as userId, nickname, headImg, content and noteId.
	 */
	private void processCustomMessage(final Context context, Bundle bundle)
	{
		// The launcher bitmap is decoded once per message and captured by the async callbacks
		// below, which is why it is final.
		final Bitmap largeIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher);
		Log.i("PUSH", bundle.getString(JPushInterface.EXTRA_EXTRA));
		final CustomIntent intent = JSON.parseObject(bundle.getString(JPushInterface.EXTRA_EXTRA), CustomIntent.class);
		if (intent.getAction().equals("ACTION_LETTER"))
		{
			String  receUserId = null;
			if (intent.getBundle().get("receUserId")!=null)
				receUserId = (String) intent.getBundle().get("receUserId");
			// A letter is handled only when its receUserId matches the signed-in user; a missing
			// receUserId leaves it null and the message is dropped.
			if (receUserId!=null&&receUserId.equals(Config.getAppConfig(context).getUserId()))
			{
				// When the Letter screen is in front and already showing this sender, the whole
				// CustomIntent is broadcast so the open conversation can append it, and no
				// notification is shown.
				if (Letter.isForeground && Letter.userId.equals(intent.getBundle().get("userId").toString()))
				{
					Intent msgIntent = new Intent("com.solnelix.android.MESSAGE_RECEIVED_ACTION");
					msgIntent.putExtra("data", intent);
					context.sendBroadcast(msgIntent);
				}
				else
				{
					// With the "notice" preference off (it defaults to on), this else path does
					// nothing at all, so the unread record and the unread broadcast are skipped
					// too.
					if (PreferenceManager.getDefaultSharedPreferences(context).getBoolean("notice", true))
					{
						MessageUnread unread=new MessageUnread();
					unread.setId(intent.getBundle().get("userId").toString());
					unread.setCount(Long.valueOf(1));
					unread.setNickname(intent.getBundle().get("nickname").toString());
					// Each letter adds an entry with count 1 for its sender; MESSAGE_UNREAD_ACTION
					// then tells listeners to refresh their unread display.
					FragmentLetter.addUnread(unread);
					Intent msgIntent = new Intent("com.solnelix.android.MESSAGE_UNREAD_ACTION");
					context.sendBroadcast(msgIntent);
					NotificationCompat.Builder mBuilder=
							new NotificationCompat.Builder(context)
							.setSmallIcon(R.drawable.ic_stat_ic_icon)
							.setContentTitle(intent.getBundle().get("nickname").toString()+context.getResources().getString(R.string.notifacation_message))
							.setContentText(intent.getBundle().get("content").toString())
							.setLargeIcon(largeIcon);
					if (PreferenceManager.getDefaultSharedPreferences(context).getBoolean("sound", true))
						mBuilder.setSound( RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));                                                                                 
					// Creates an explicit intent for an Activity in your app
					Intent resultIntent = new Intent(context, Letter.class);
					// FLAG_ACTIVITY_CLEAR_TOP makes an existing Letter activity in the task come
					// to the top, closing the activities above it, instead of stacking another
					// copy.
					resultIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					User user=new User();
					user.setId(intent.getBundle().get("userId").toString());
					user.setNickname(intent.getBundle().get("nickname").toString());
					user.setHeadImg(intent.getBundle().get("headImg").toString());
					resultIntent.putExtra("data", user);

					// The request code is the sender id's hash, so each sender gets a separate
					// PendingIntent; with FLAG_UPDATE_CURRENT, a second letter from the same
					// sender only refreshes the extras of that sender's intent.
					PendingIntent resultPendingIntent =
							PendingIntent.getActivity(context, user.getId().hashCode(), resultIntent,PendingIntent.FLAG_UPDATE_CURRENT);
					mBuilder.setContentIntent(resultPendingIntent);
					NotificationManager mNotifyMgr = 
							(NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
					// Builds the notification and issues it.
					Notification mNotification = mBuilder.build();
					// Assigning the field rather than OR-ing into it leaves FLAG_AUTO_CANCEL as
					// the only flag, so a tap dismisses the notification.
					mNotification.flags = Notification.FLAG_AUTO_CANCEL;
					// The tag is the sender id and the id is a shared constant, so each sender has
					// one notification slot: a new letter from the same sender replaces the old
					// one, while letters from different senders stack.
					mNotifyMgr.notify(user.getId(), NotiIDs.ACTION_LETTER, mNotification);
				}
			}
			}
		}
		else if (intent.getAction().equals("ACTION_CHAT"))
			{
				String  receUserId = null;
				if (intent.getBundle().get("receUserId")!=null)
					receUserId = (String) intent.getBundle().get("receUserId");
				if (receUserId!=null&&receUserId.equals(Config.getAppConfig(context).getUserId()))
				{
				// Like letters, chat messages must be addressed to the signed-in user; if the chat
				// fragment is visible, the CustomIntent is broadcast for it to show directly.
				if (FragmentChat.isForeground )
				{
					Intent msgIntent = new Intent("com.solnelix.android.SUIJI_CHAT_RECEIVED_ACTION");
					msgIntent.putExtra("data", intent);
					context.sendBroadcast(msgIntent);
				}
				else
				{

					
					// When the chat is not visible, only a short toast is shown, built from an
					// entry of a string array and the message content, with no system
					// notification.
					Toast.makeText(context, context.getResources().getStringArray(R.array.planets_array)[3]+":"+intent.getBundle().get("content").toString(), Toast.LENGTH_SHORT).show();
					// The message is rebuilt as a Chat with the sender as user one and the
					// signed-in user as user two, so it is already in the list when the chat
					// screen opens.
					Chat chat=new Chat();
					User user=new User();
					user.setId(intent.getBundle().get("userId").toString());
					user.setNickname(intent.getBundle().get("nickname").toString());
					user.setHeadImg(intent.getBundle().get("headImg").toString());
					chat.setChatType("0");
					chat.setContent(intent.getBundle().get("content").toString());
					chat.setUserByUserOneId(user);
					chat.setUserByUserTwoId(Config.getAppConfig(context).getUser());
					// The timestamp is the moment of receipt on this device, not a time taken from
					// the payload.
					chat.setTime(new Date());
					SuijiData.data.add(chat);
				}
				}

			}
		else if (intent.getAction().equals("ACTION_MYPOST_COMMENT"))
			{
				// A comment on a note that is already open in NoteDetailActivity is broadcast to
				// that screen; a comment on any other note, or one that arrives while the screen
				// is closed, falls through to a notification.
				if(NoteDetailActivity.isForeground&&NoteDetailActivity.noteId.equals(intent.getBundle().get("noteId").toString())  )
				{
				Intent msgIntent = new Intent("com.solnelix.android.NOTE_COMMENT_RECEIVED_ACTION");
				msgIntent.putExtra("data", intent);
				context.sendBroadcast(msgIntent);
				}
				else
				{
					if (PreferenceManager.getDefaultSharedPreferences(context).getBoolean("notice", true))
					{
					// The note is fetched first so the notification can open it with full data;
					// the notification is built only inside onSuccess.
					AppService.getInstance(context).getNote(intent.getBundle().get("noteId").toString(), new ServiceFinished<NoteResult>()
			{
							@Override
							public void onSuccess(NoteResult object)
							{
								String title;
								// The title depends on who wrote the note: one string when the
								// signed-in user is its author, another when the user is only a
								// commenter on it.
								if (object.getResults().getUser().getId().equals(Config.getAppConfig(context).getUserId()))
									title=context.getResources().getString(R.string.notifacation_comment);
								else
									title=context.getResources().getString(R.string.notifacation_comment_comment);
								NotificationCompat.Builder mBuilder=
										new NotificationCompat.Builder(context)
										.setSmallIcon(R.drawable.ic_stat_ic_icon)
										.setContentTitle(intent.getBundle().get("nickname").toString()+title)
										.setContentText(intent.getBundle().get("content").toString())
										.setLargeIcon(largeIcon);
								if (PreferenceManager.getDefaultSharedPreferences(context).getBoolean("sound", true))
									mBuilder.setSound( RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));                                                                                 
								// Creates an explicit intent for an Activity in your app
								Intent resultIntent = new Intent(context, NoteDetailActivity.class);
								resultIntent.putExtra("data", object.getResults());
								// "toEnd" is passed with the note, for NoteDetailActivity to read
								// when it opens.
								resultIntent.putExtra("toEnd", true);

								// Request code 2 and a single notification id mean a newer comment
								// notification replaces the older one, and its PendingIntent
								// extras are updated to the newer note.
								PendingIntent resultPendingIntent =
										PendingIntent.getActivity(context, 2, resultIntent,PendingIntent.FLAG_UPDATE_CURRENT);
								mBuilder.setContentIntent(resultPendingIntent);
								NotificationManager mNotifyMgr = 
										(NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
								// Builds the notification and issues it.
								Notification mNotification = mBuilder.build();
								mNotification.flags = Notification.FLAG_AUTO_CANCEL;
								mNotifyMgr.notify(NotiIDs.ACTION_MYPOST_COMMENT, mNotification);
							}
			});
					}
				}

			}
		else if (intent.getAction().equals("ACTION_FOLLOW_POST"))
			{
				if (PreferenceManager.getDefaultSharedPreferences(context).getBoolean("notice", true))
				{
					// A missing nickname is replaced with a single space so the later toString
					// call on it works; the title then begins with a space.
					if (intent.getBundle().get("nickname")==null)
						intent.getBundle().put("nickname", " ");
				// As with comments, the note is fetched before notifying, and the notification is
				// built in the callback with request code 3 and its own fixed notification id.
				AppService.getInstance(context).getNote(intent.getBundle().get("noteId").toString(), new ServiceFinished<NoteResult>()
		{
			@Override
			public void onSuccess(NoteResult object) {
				NotificationCompat.Builder mBuilder=
						new NotificationCompat.Builder(context)
						.setSmallIcon(R.drawable.ic_stat_ic_icon)
						.setContentTitle(intent.getBundle().get("nickname").toString()+context.getResources().getString(R.string.notifacation_follow_post))
						.setContentText(intent.getBundle().get("content").toString())
						.setLargeIcon(largeIcon);
				if (PreferenceManager.getDefaultSharedPreferences(context).getBoolean("sound", true))
					mBuilder.setSound( RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));                                                                                 
				// Creates an explicit intent for an Activity in your app
				Intent resultIntent = new Intent(context, NoteDetailActivity.class);
				resultIntent.putExtra("data", object.getResults());

				PendingIntent resultPendingIntent =
						PendingIntent.getActivity(context, 3, resultIntent,PendingIntent.FLAG_UPDATE_CURRENT);
				mBuilder.setContentIntent(resultPendingIntent);
				NotificationManager mNotifyMgr = 
						(NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
				// Builds the notification and issues it.
				Notification mNotification = mBuilder.build();
				mNotification.flags = Notification.FLAG_AUTO_CANCEL;
				mNotifyMgr.notify(NotiIDs.ACTION_FOLLOW_POST, mNotification);
			}
		});
				}
			}
		else if (intent.getAction().equals("ACTION_CHAT_CLOSE"))
			{
				// The close event has no receUserId or "notice" check; the visible chat gets a
				// broadcast, otherwise a notification that opens the main list.
				if (FragmentChat.isForeground )
				{
					Intent msgIntent = new Intent("com.solnelix.android.SUIJI_CHAT_RECEIVED_ACTION");
					msgIntent.putExtra("data", intent);
					context.sendBroadcast(msgIntent);
				}
				else
				{
					// Title and text come from string resources only, since the close payload's
					// fields are not read in this path.
					NotificationCompat.Builder mBuilder=
							new NotificationCompat.Builder(context)
							.setSmallIcon(R.drawable.ic_stat_ic_icon)
							.setContentTitle(context.getString(R.string.app_name) )
							.setContentText(context.getString(R.string.duifangduankai))
							.setLargeIcon(largeIcon);
					if (PreferenceManager.getDefaultSharedPreferences(context).getBoolean("sound", true))
						mBuilder.setSound( RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));                                                                                 
					// Creates an explicit intent for an Activity in your app
					Intent resultIntent = new Intent(context, MainInfoListActivity.class);

					PendingIntent resultPendingIntent =
							PendingIntent.getActivity(context, 0, resultIntent,PendingIntent.FLAG_UPDATE_CURRENT);
					mBuilder.setContentIntent(resultPendingIntent);
					NotificationManager mNotifyMgr = 
							(NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
					// Builds the notification and issues it.
					Notification mNotification = mBuilder.build();
					mNotification.flags = Notification.FLAG_AUTO_CANCEL;
					mNotifyMgr.notify(NotiIDs.ACTION_CHAT_CLOSE, mNotification);
				}



			}
		else if (intent.getAction().equals("ACTION_FOLLOW_ME"))
			{
				if (PreferenceManager.getDefaultSharedPreferences(context).getBoolean("notice", true))
				{
				NotificationCompat.Builder mBuilder=
						new NotificationCompat.Builder(context)
						.setSmallIcon(R.drawable.ic_stat_ic_icon)
						.setContentTitle(intent.getBundle().get("nickname").toString() )
						.setContentText(context.getResources().getString(R.string.notifacation_followme))
						.setLargeIcon(largeIcon);
				if (PreferenceManager.getDefaultSharedPreferences(context).getBoolean("sound", true))
					mBuilder.setSound( RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));                                                                                 
				// Creates an explicit intent for an Activity in your app
				Intent resultIntent = new Intent(context, UserSpaceContainer.class);
				User user=new User();
				user.setId(intent.getBundle().get("userId").toString());
				user.setNickname(intent.getBundle().get("nickname").toString());
				user.setHeadImg(intent.getBundle().get("headImg").toString());
				Bundle extras=new Bundle();
				// The target screen receives the sender as "user" plus the integer extra "who" set
				// to 8.
				extras.putInt("who", 8);
				extras.putSerializable("user", user);
				resultIntent.putExtras(extras);

				// Request code 0 is shared with other branches, but those intents target different
				// activities, so FLAG_UPDATE_CURRENT does not overwrite their extras.
				PendingIntent resultPendingIntent =
						PendingIntent.getActivity(context, 0, resultIntent,PendingIntent.FLAG_UPDATE_CURRENT);
				mBuilder.setContentIntent(resultPendingIntent);
				NotificationManager mNotifyMgr = 
						(NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
				// Builds the notification and issues it.
				Notification mNotification = mBuilder.build();
				mNotification.flags = Notification.FLAG_AUTO_CANCEL;
				mNotifyMgr.notify(NotiIDs.ACTION_FOLLOW_ME, mNotification);
				}
			}
		else if (intent.getAction().equals("ACTION_LIKE_NOTE"))
			{
				if (PreferenceManager.getDefaultSharedPreferences(context).getBoolean("notice", true))
					{
				// The liker's nickname is passed as a format argument to event_belike, and the
				// fetched note becomes the tap target, with request code 7.
				AppService.getInstance(context).getNote(intent.getBundle().get("noteId").toString(), new ServiceFinished<NoteResult>()
							{
							@Override
							public void onSuccess(NoteResult object) {
							NotificationCompat.Builder mBuilder=
							new NotificationCompat.Builder(context)
							.setSmallIcon(R.drawable.ic_stat_ic_icon)
							.setContentTitle(context.getResources().getString(R.string.new_notifications) )
							.setContentText(context.getResources().getString(R.string.event_belike, intent.getBundle().get("nickname").toString()))
							.setLargeIcon(largeIcon);
							if (PreferenceManager.getDefaultSharedPreferences(context).getBoolean("sound", true))
							mBuilder.setSound( RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));                                                                                 
							// Creates an explicit intent for an Activity in your app
							Intent resultIntent = new Intent(context, NoteDetailActivity.class);
							resultIntent.putExtra("data", object.getResults());

							PendingIntent resultPendingIntent =
							PendingIntent.getActivity(context, 7, resultIntent,PendingIntent.FLAG_UPDATE_CURRENT);
							mBuilder.setContentIntent(resultPendingIntent);
							NotificationManager mNotifyMgr = 
							(NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
							// Builds the notification and issues it.
							Notification mNotification = mBuilder.build();
							mNotification.flags = Notification.FLAG_AUTO_CANCEL;
							mNotifyMgr.notify(NotiIDs.ACTION_LIKE_NOTE, mNotification);
							}
							});
					}
			}
		else if (intent.getAction().equals("ACTION_LIKE_USER"))
			{
				// The like-me counter goes up before the notification is built, and this branch
				// does not check the "notice" preference, so every like is counted and shown.
				Unread.unreadLikeMe++;
				NotificationCompat.Builder mBuilder=
				new NotificationCompat.Builder(context)
				.setSmallIcon(R.drawable.ic_stat_ic_icon)
				.setContentTitle(context.getResources().getString(R.string.new_notifications) )
				.setContentText(context.getResources().getString(R.string.likeuser_title))
				.setLargeIcon(largeIcon);
				if (PreferenceManager.getDefaultSharedPreferences(context).getBoolean("sound", true))
				mBuilder.setSound( RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));                                                                                 
				// Creates an explicit intent for an Activity in your app
				Intent resultIntent = new Intent(context, LikeUsersActivity.class);

				PendingIntent resultPendingIntent =
						PendingIntent.getActivity(context, 0, resultIntent,PendingIntent.FLAG_UPDATE_CURRENT);
				mBuilder.setContentIntent(resultPendingIntent);
				NotificationManager mNotifyMgr = 
						(NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
				// Builds the notification and issues it.
				Notification mNotification = mBuilder.build();
				mNotification.flags = Notification.FLAG_AUTO_CANCEL;
				mNotifyMgr.notify(NotiIDs.ACTION_LIKE_USER, mNotification);
			}
		else if (intent.getAction().equals("ACTION_ADS_PUSH"))
			{
				// 运营推广
				String url,name;
				// url and name are read with a direct toString, so both must be present; each
				// optional targeting field below becomes null when absent, and a null field turns
				// that filter off.
				url = intent.getBundle().get("url").toString();
				name = intent.getBundle().get("name").toString();
				String packageName,weight,language,city,location,distance,gender,country,timedelay,timeahead;
				packageName = Objects.toString(intent.getBundle().get("package"), null);
				weight = Objects.toString(intent.getBundle().get("weight"), null);
				language = Objects.toString(intent.getBundle().get("language"), null);
				city = Objects.toString(intent.getBundle().get("city"), null);
				location = Objects.toString(intent.getBundle().get("location"), null);
				distance = Objects.toString(intent.getBundle().get("distance"), null);
				gender = Objects.toString(intent.getBundle().get("gender"), null);
				country = Objects.toString(intent.getBundle().get("country"), null);
				timedelay = Objects.toString(intent.getBundle().get("timedelay"), null);
				timeahead = Objects.toString(intent.getBundle().get("timeahead"), null);
				// Each filter below returns early to drop the ad for this user; only a message
				// that passes every filter reaches the notification at the end.
				User user=Config.getAppConfig(context).getUser();
				// The language filter compares exactly with the app's saved language setting.
				if (language!=null)
					if(!language.equals(Config.getAppConfig(context).loadLanguage()))
						return;
				// The distance filter runs only when the payload has both location and distance
				// and the stored user has both coordinates; otherwise the ad is not limited by
				// place.
				if (location!=null&&distance!=null&&user.getLat()!=null&&user.getLang()!=null)
					{
						try
						{
							// location is expected as "lat,lng"; a value with no comma or a field
							// that does not parse throws, and the catch drops the ad.
							String [] latlng=location.split(",");
							double metres=DistanceUtil.getDistance(Double.parseDouble(latlng[0]), Double.parseDouble(latlng[1]), Double.parseDouble(user.getLat()), Double.parseDouble(user.getLang()));
							// The computed distance is compared directly with the parsed distance
							// value, so both must be in the same unit; the ad is shown only within
							// that radius.
							if (metres>Double.parseDouble(distance))
								return;
						}
						catch (Exception e)
						{
							e.printStackTrace();
							return;
						}


					}
				// City and gender must equal the stored user's values exactly, as strings.
				if (city!=null)
					if(!city.equals(Config.getAppConfig(context).getUser().getCity()))
						return;
				if (gender!=null)
					if(!gender.equals(Config.getAppConfig(context).getUser().getGender()))
						return;
				// Country is checked against the device's default locale country code, not against
				// anything stored for the user.
				if (country!=null)
					if(!country.equals(Locale.getDefault().getCountry()))
						return;
				if (timedelay!=null)
					{
						try
						{
							int windowMs= Integer.parseInt(timedelay)*60*60*1000;
							// windowMs is the window in milliseconds; a timedelay of "2" gives
							// 2*60*60*1000 = 7,200,000, so a user whose last login is three hours
							// old gets no ad.
							if (user.getLoginTime().before(new Date(new Date().getTime()-windowMs)))
								return;
						}
						catch (NumberFormatException e)
						{
							e.printStackTrace();
							return;
						}

					}
				// timeahead works the other way round from timedelay: a value of "24" makes a
				// window of 86,400,000 ms, so a user who logged in 5 hours ago gets no ad and one
				// last seen 2 days ago does.
				if (timeahead!=null)
					{
						try
						{
							int windowMs= Integer.parseInt(timeahead)*60*60*1000;
							if (user.getLoginTime().after(new Date(new Date().getTime()-windowMs)))
								return;
						}
						catch (NumberFormatException e)
						{
							e.printStackTrace();
							return;
						}

					}
				// skip users who already have the promoted app installed
				if (packageName!=null)
					{
						try
						{
							// If the lookup finds the package the method returns;
							// NameNotFoundException means it is not installed, and the empty catch
							// lets the checks go on.
							context.getPackageManager().getApplicationInfo(packageName, PackageManager.GET_UNINSTALLED_PACKAGES);
							return;
						}
						catch (PackageManager.NameNotFoundException e)
						{

						}

					}
				if (weight!=null)
					{
					// Weight is read as a percentage of users to drop: roll is in [0, 100), so a
					// weight of 30 suppresses the ad for about 30% of receivers and shows it to
					// the rest.
					int w=Integer.parseInt(weight);
					// Math.random() is in [0, 1), so a weight of 100 or more suppresses every ad,
					// and a weight of 0 drops one only when roll is exactly 0.
					double roll=Math.random()*100;
					if (roll<=w)
						return;
					}
				
					NotificationCompat.Builder mBuilder=
					new NotificationCompat.Builder(context)
					.setSmallIcon(R.drawable.ic_stat_ic_icon)
					.setContentTitle(context.getString(R.string.app_name) )
					.setContentText(name)
					.setLargeIcon(largeIcon);
					// Tapping opens WebClient with the url as "data" and the name as its title
					// extra.
					Intent resultIntent = new Intent(context, WebClient.class);
					resultIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					resultIntent.putExtra("data", url);
					resultIntent.putExtra("name", name);
					PendingIntent resultPendingIntent =
					PendingIntent.getActivity(context, 0, resultIntent,PendingIntent.FLAG_UPDATE_CURRENT);
					mBuilder.setContentIntent(resultPendingIntent);
					NotificationManager mNotifyMgr = 
					(NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
					// Builds the notification and issues it.
					Notification mNotification = mBuilder.build();
					mNotification.flags = Notification.FLAG_AUTO_CANCEL;
					// A fixed id means a newer ad notification replaces one that is still showing.
					mNotifyMgr.notify(6, mNotification);
				

			}
		else if (intent.getAction().equals("ACTION_ADS_LINK"))
			{

			}


	}

}
