/*
 * Lists games. onCreate sets up the list with a header view and a GameAdapter, then calls
 * requestData, which asks service2 for the games and appends the results to the adapter.
 */
package com.solnelix.android.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

import com.solnelix.android.R;
import com.solnelix.android.adapter.GameAdapter;
import com.solnelix.android.entity.GameResultList;
import com.solnelix.android.service.tong.ServiceFinished;

public class GamesActivity extends BaseTudo{
	private ListView listView;
	private GameAdapter adapter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_share);
		listView = (ListView) findViewById(R.id.list);
		final View headView = LayoutInflater.from(this).inflate(
				R.layout.view_divide, null);
		// The header is added before requestData calls setAdapter, which older Android versions
		// require.
		listView.addHeaderView(headView);
		adapter = new GameAdapter(this);
		getSupportActionBar().setTitle(R.string.game);
		requestData();
	}
	
	public void requestData(){
		service2.getGames(new ServiceFinished<GameResultList>(this,true) {

			@Override
			public void onSuccess(GameResultList object) {
				super.onSuccess(object);
				adapter.addItems(object.getResults());
				adapter.notifyDataSetChanged();
			}
		});
		// The adapter is attached as soon as the request is sent, before any results arrive; rows
		// appear when onSuccess adds items and notifies the adapter.
		listView.setAdapter(adapter);
	}
}
