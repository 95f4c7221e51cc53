/*
 * Lists the users the current user has chats with, using a paged server query, a local cache of
 * the first page and pull-to-refresh. onCreateView builds the list, shows the cached page at once,
 * then starts requestData; onViewCreated hooks pull-to-refresh to rerun requestData. Tapping a row
 * opens Letter for that user, and a long press offers to delete the chats with them. The static
 * messageUnreads list and its helpers hold per-user unread counts shared across the app, guarded
 * by synchronizing on the list itself.
 */
package com.solnelix.android.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.solnelix.android.Config;
import com.solnelix.android.R;
import com.solnelix.android.adapter.ChatUserAdapter;
import com.solnelix.android.cache.Cache;
import com.solnelix.android.cache.CacheService;
import com.solnelix.android.entity.MessageUnread;
import com.solnelix.android.entity.User;
import com.solnelix.android.entity.UserResultList;
import com.solnelix.android.service.tong.AppService;
import com.solnelix.android.service.tong.ServiceFinished;
import com.solnelix.android.utils.Jsoner;
import com.solnelix.android.utils.ListViewPager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import uk.co.senab.actionbarpulltorefresh.extras.actionbarcompat.PullToRefreshAttacher;

public class FragmentLetter extends TuduFragment {

	/**
	 * Shared unread counts, one entry per sender id. The reference is never reassigned here, so it
	 * also serves as the lock object.
	 */
	public static List<MessageUnread> messageUnreads=new ArrayList<MessageUnread>();
	/**
	 * The current user id is appended to this key so each account has its own cached list.
	 */
	public static final String CACHE_KEY="cache_key_message_list";
	private ChatUserAdapter adapter;
	private ListView listView;
	private ListViewPager pager;
	private AppService service = AppService.getInstance(getActivity());
	private int item = 0; //选项
	private PullToRefreshAttacher mPullToRefreshAttacher;

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		setUserVisibleHint(true);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.activity_users, container, false);
		listView = (ListView) v.findViewById(R.id.list);
		adapter = new ChatUserAdapter(getActivity());
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(getActivity(), Letter.class);
				// The clicked row's User is handed to Letter under the "data" extra.
				intent.putExtra("data", (User) parent.getItemAtPosition(position));
				getActivity().startActivity(intent);
			}

		});

		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent,
					View view, int position, long id) {
				final User user=(User) parent.getItemAtPosition(position);
				ContextThemeWrapper themedContext;
				themedContext = new ContextThemeWrapper(getActivity(), R.style.AlertDialogCustom);
				// The confirmation text is the first entry of R.array.topic_opare followed by a
				// question mark.
				new AlertDialog.Builder(themedContext)
				.setMessage(getResources().getStringArray(R.array.topic_opare)[0]+ "?")
				.setPositiveButton(R.string.ok,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(final DialogInterface dialog,
									int which) {

								// Chats are deleted on the server first, and the row leaves the
								// adapter only in onSuccess. onFinished dismisses the dialog
								// whether or not the call succeeded.
								service.deleteChatsOfUser(Config
										.getAppConfig(getActivity()).getUserId(), user.getId(), new ServiceFinished(getActivity(), true) {
											@Override
											public void onSuccess(
													Object object) {
												super.onSuccess(object);

												adapter.removeItem(user);
												adapter.notifyDataSetChanged();
											}
											@Override
											public void onFinished() {
												super.onFinished();
												dialog.dismiss();
											}
										});
							}
						})
						.setNegativeButton(R.string.cancle,
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();
									}
								}).create().show();

				
				
				// Returning true consumes the long press, so the normal item click does not also
				// fire.
				return true;
			}
			
		});
		
		
		// Cached content is loaded first so the list is not empty while the network request is
		// pending; page 1 of that request then clears and replaces it.
		getCache();
		requestData(item);
		return v;
	}

	private void getCache(){
		Cache cache=CacheService.getCache(getActivity(), CACHE_KEY+Config.getAppConfig(getActivity()).getUserId());
		// Nothing is shown when there is no cache entry or it has no content.
		if(cache!=null&&cache.getContent()!=null){
			adapter.clear();
			UserResultList result=Jsoner.parseObjectAgency(cache.getContent(), UserResultList.class);
			adapter.addList(result);
			adapter.notifyDataSetChanged();
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		adapter.notifyDataSetChanged();
	}
	
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		mPullToRefreshAttacher = ((BaseMain)getActivity()).getPullToRefreshAttacher();
        // 添加下拉刷新视图监听
		mPullToRefreshAttacher.addRefreshableView(listView, new PullToRefreshAttacher.OnRefreshListener() {
            @Override
            public void onRefreshStarted(View view) {
            	requestData(item);
            }
        });
	}
	
	
	/**
	 * 请求数据
	 *
	 */
	public void requestData(int item) {
		// 取消已经有的分页请求
		if (pager != null) {
			// Removing the old pager's footer detaches it before a fresh pager starts again from
			// the first page on the same adapter.
			pager.removeFootView();
		}

		pager = new ListViewPager(getActivity(), listView,
				new ListViewPager.PagerService() {
			private String userId = Config.getAppConfig(getActivity()).getUserId(); 
			
			@Override
			public void getNext(final  int page,final ListViewPager.OnServiceFinished finished) {
				
				//请求数据
				service.getChatMember(userId, "1", page, new ServiceFinished<UserResultList>() {
					@Override
					public void onSuccess(UserResultList object) {
						super.onSuccess(object);
						if(page==1){
							adapter.clear();
							Cache cache=new Cache();
							cache.setContent(JSON.toJSONString(object));
							cache.setUrl(CACHE_KEY+Config.getAppConfig(getActivity()).getUserId());
							CacheService.saveOrUpdate(getActivity(), cache);
						}
						adapter.addList(object);
						adapter.notifyDataSetChanged();
						finished.onFinished();
					}
					@Override
					public void onFinished() {
						super.onFinished();
				        // Ends the pull-to-refresh indicator after every reply, successful or not.
				        // It relies on onViewCreated having assigned mPullToRefreshAttacher by the
				        // time a reply arrives.
				        mPullToRefreshAttacher.setRefreshComplete();
					}
				});
			}
		});

		listView.setAdapter(adapter);
	}

	/**
	 * Sums the counts of all senders; a null list gives 0.
	 */
	public static long getUnreadCount(){
		long result=0;;
		if(messageUnreads!=null){
			for(MessageUnread messageUnread:messageUnreads){
				result+=messageUnread.getCount();
			}
		}
		return result;
	}
	
	/**
	 * Returns 0 when the sender has no entry. userId must be non-null because equals is called on
	 * it.
	 */
	public static long getUnreadCount(String userId){
		synchronized (messageUnreads) {
			for(MessageUnread messageUnread:messageUnreads){
				if(userId.equals(messageUnread.getId())){
					return messageUnread.getCount();
				}
			}
		}
		return 0;
	}
	
	public static MessageUnread getUnread(String userId){
		synchronized (messageUnreads) {
			for(MessageUnread messageUnread:messageUnreads){
				if(userId.equals(messageUnread.getId())){
					return messageUnread;
				}
			}
		}
		return null;
	}
	
	/**
	 * Removing inside the for-each works here only because the method returns right after, so the
	 * iterator is never advanced again.
	 */
	public static void deleteUnread(String userId){
		synchronized (messageUnreads) {
			for(MessageUnread messageUnread:messageUnreads){
				if(userId.equals(messageUnread.getId())){
					messageUnreads.remove(messageUnread);
					return;
				}
			}
		}
	}
	
	/**
	 * A repeated sender increments the stored count by one instead of adding the new entry's
	 * count. getUnread locks the same list again, which is allowed because Java monitors are
	 * reentrant.
	 */
	public static void addUnread(MessageUnread messageUnread){
		if(messageUnreads!=null){
			synchronized (messageUnreads) {
				MessageUnread existing=getUnread(messageUnread.getId());
				if(existing!=null){
					existing.setCount(existing.getCount()+1);
				}else{
					messageUnreads.add(messageUnread);
				}
			}
		}
	}


}
