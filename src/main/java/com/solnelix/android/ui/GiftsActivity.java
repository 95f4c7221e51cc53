/*
 * Takes the recipient from saved state or the intent, lists gifts in pages through ListViewPager
 * and GiftAdapter, and on a tap runs chooseGift and then giveGift. Points are checked and deducted
 * only in the cached user from Config. Both places use getRealPrice of the gift price, so the
 * check and the deduction agree.
 */
package com.solnelix.android.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.solnelix.android.Config;
import com.solnelix.android.R;
import com.solnelix.android.entity.Gift;
import com.solnelix.android.entity.GiftResultList;
import com.solnelix.android.entity.Result;
import com.solnelix.android.entity.User;
import com.solnelix.android.service.tong.ServiceFinished;
import com.solnelix.android.utils.ListViewPager;
import com.solnelix.android.utils.NetImageTools;

import java.util.ArrayList;
import java.util.List;

/**
 * Gives a gift to the user in extra "data". The gifts are listed with their price in points; a tap
 * checks the points (user.getRealPrice(price)), asks for a message and gives the gift (giveGift).
 * Result RESULT_OK once a gift was given.
 */
public class GiftsActivity extends Base {
	/**
	 * Saved state is read before the intent, so a recreated screen keeps the user it had;
	 * onSaveInstanceState stores it again.
	 */
	private User recipient;
	private ListView listView;
	private GiftAdapter adapter;
	private ListViewPager pager;

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putSerializable("data", recipient);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gifts);
		getSupportActionBar().setTitle(R.string.send_gift);
		if (savedInstanceState != null) {
			recipient = (User) savedInstanceState.getSerializable("data");
		} else {
			recipient = (User) getIntent().getSerializableExtra("data");
		}
		listView = (ListView) findViewById(R.id.list);
		adapter = new GiftAdapter(this);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Gift gift = (Gift) parent.getItemAtPosition(position);
				// A row with no gift behind it yields null and is ignored.
				if (gift != null) {
					chooseGift(gift);
				}
			}
		});
		requestData();
	}

	private void requestData() {
		// Clears the old rows and takes the previous pager's foot view off before a new pager is
		// built, so calling this again restarts paging without a second foot view.
		adapter.clear();
		if (pager != null) {
			pager.removeFootView();
		}
		pager = new ListViewPager(this, listView, new ListViewPager.PagerService() {
			@Override
			public void getNext(int page, final ListViewPager.OnServiceFinished finished) {
				String lang = Config.getAppConfig(GiftsActivity.this).loadLanguage();
				// Gifts are requested in the current language; as in the other paged lists,
				// onFinished runs only after success.
				service2.getGifts(lang, page, new ServiceFinished<GiftResultList>() {
					@Override
					public void onSuccess(GiftResultList object) {
						super.onSuccess(object);
						adapter.addItems(object.getResults());
						adapter.notifyDataSetChanged();
						finished.onFinished();
					}
				});
			}
		});
		listView.setAdapter(adapter);
	}

	/**
	 * With too few points no request is sent and the decline dialog shows instead.
	 */
	private void chooseGift(final Gift gift) {
		User user = Config.getAppConfig(this).getUser();
		// Example: with 100 points and a real price of 120 the dialog is skipped; with exactly 120
		// the gift can be given, since only a balance below the price is refused.
		if (user.getPoint() < user.getRealPrice(gift.getPrice())) {
			PointsDecline.showDecline(this, getString(R.string.bid_current_points_not_enough));
			return;
		}
		final EditText et = new EditText(this);
		et.setHint(R.string.wishes);
		new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AlertDialogCustom))
				.setTitle(gift.getName())
				.setView(et)
				.setPositiveButton(R.string.send_gift, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The typed wishes may be empty; they are sent as entered.
						giveGift(gift, et.getText().toString());
					}
				})
				.setNegativeButton(R.string.cancel, null)
				.show();
	}

	private void giveGift(final Gift gift, String content) {
		service2.giveGift(Config.getAppConfig(this).getUserId(), recipient.getId(), gift.getId(),
				content, new ServiceFinished<Result>(this, true) {
					@Override
					public void onSuccess(Result object) {
						super.onSuccess(object);
						User user = Config.getAppConfig(GiftsActivity.this).getUser();
						// Deducts the same getRealPrice amount that chooseGift checked; the
						// balance is not reloaded from the server.
						user.setPoint(user.getPoint() - user.getRealPrice(gift.getPrice()));
						Config.getAppConfig(GiftsActivity.this).setUser(user);
						Toast.makeText(GiftsActivity.this, R.string.success, Toast.LENGTH_SHORT).show();
						setResult(RESULT_OK);
						// Finishing after one gift lets the caller's onActivityResult see
						// RESULT_OK.
						finish();
					}
				});
	}

	/**
	 * One row a gift: its picture, name and price in points.
	 */
	private static class GiftAdapter extends BaseAdapter {
		/**
		 * addItems appends, so pages accumulate until clear is called.
		 */
		private List<Gift> datas = new ArrayList<Gift>();
		private Context context;

		GiftAdapter(Context context) {
			this.context = context;
		}

		void clear() {
			datas.clear();
		}

		void addItems(List<Gift> items) {
			datas.addAll(items);
		}

		@Override
		public int getCount() {
			return datas.size();
		}

		@Override
		public Gift getItem(int position) {
			return datas.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// A row is inflated only when no recycled view is given; a recycled row gets every
				// field set again, so nothing from its former gift stays.
				convertView = LayoutInflater.from(context).inflate(R.layout.item_gift, null);
			}
			Gift gift = datas.get(position);
			NetImageTools.getInstance().setImage((ImageView) convertView.findViewById(R.id.image),
					R.drawable.ic_user, NetImageTools.getRealUrl(gift.getPicurl()));
			((TextView) convertView.findViewById(R.id.name)).setText(gift.getName());
			((TextView) convertView.findViewById(R.id.point)).setText(gift.getPrice() + "");
			return convertView;
		}
	}
}
