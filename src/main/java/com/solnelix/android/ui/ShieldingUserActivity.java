/*
 * Lists the logged-in user's blocked users one page at a time and lets a long press on a row lift
 * that block after a confirmation dialog. onCreate sets up the list, the adapter and the
 * long-press dialog, then calls requestData. requestData clears the adapter and builds a fresh
 * ListViewPager whose getNext callback asks service2 for one page of blocked users and appends it.
 * A successful unblock drops only that row from the adapter, without reloading pages.
 */
package com.solnelix.android.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.solnelix.android.Config;
import com.solnelix.android.R;
import com.solnelix.android.adapter.UserAdapter;
import com.solnelix.android.entity.Result;
import com.solnelix.android.entity.User;
import com.solnelix.android.entity.UserResultList;
import com.solnelix.android.service.tong.ServiceFinished;
import com.solnelix.android.utils.ListViewPager;

public class ShieldingUserActivity extends BaseTudo{
	private ListView listView;
	private UserAdapter adapter;
	private ListViewPager pager;
	/**
	 * Read once in onCreate before requestData, so every page request uses the same user id.
	 */
	private String userId;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_fans_follow);
		listView=(ListView)findViewById(R.id.list);
		adapter=new UserAdapter(this);
		adapter.setSimpleOnItemClickListener(listView);
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				 // Final so the dialog and the network callback can still reach the pressed user
				 // when they run later.
				 final  User user=(User)parent.getItemAtPosition(position);
				 new AlertDialog.Builder(new ContextThemeWrapper(ShieldingUserActivity.this, R.style.AlertDialogCustom))
	            .setMessage(R.string.unblock)
	            .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					 @Override
					 public void onClick(DialogInterface dialog, int which) {
		                 //取消禁止
						 service2.deleteShielding(Config.getAppConfig(ShieldingUserActivity.this).getUserId(), user.getId(), new ServiceFinished<Result>(ShieldingUserActivity.this,true) {
							@Override
							public void onSuccess(Result object) {
								super.onSuccess(object);
								// The row is removed only after the server call succeeds; the
								// other loaded pages stay as they are and nothing is fetched
								// again.
								adapter.remove(user);
								adapter.notifyDataSetChanged();
							}
						});
					 }
	            }).setNegativeButton(R.string.cancle,null).show();
				// Returning true consumes the long press, so the ordinary item click set on the
				// adapter does not also fire.
				return true;
			}
		});
		getSupportActionBar().setTitle(R.string.blocked_users);
		userId=Config.getAppConfig(this).getUserId();
		requestData();
	}
	public void requestData(){
		adapter.clear();
		// The old pager's footer is taken off before a new pager replaces it, so repeated calls do
		// not leave extra footers on the list.
		if(pager!=null){
			pager.removeFootView();
		}
		pager=new ListViewPager(this, listView, new ListViewPager.PagerService() {
			@Override
			public void getNext(int page,final ListViewPager.OnServiceFinished finished) {
				service2.getShieldings(userId,null, page, new ServiceFinished<UserResultList>() {
					@Override
					public void onSuccess(UserResultList object) {
						super.onSuccess(object);
						// Each page is appended to the rows already in the adapter;
						// finished.onFinished then tells the pager that this page has arrived.
						adapter.addList(object);
						adapter.notifyDataSetChanged();
						finished.onFinished();
					}
				});
			}
		});
		listView.setAdapter(adapter);
	}
}
