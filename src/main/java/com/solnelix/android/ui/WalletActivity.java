/*
 * Shows the stored user's balance at once, and again after getUser has refreshed the stored user.
 * The radio group picks the record list. Each change builds a new ListViewPager whose getNext
 * loads pages of money records or withdrawal records into the matching adapter. Top-up and
 * withdrawal screens are started for a result, and a RESULT_OK from either refreshes the balance
 * and reloads the list.
 */
package com.solnelix.android.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.solnelix.android.Config;
import com.solnelix.android.R;
import com.solnelix.android.adapter.MoneyRecordAdapter;
import com.solnelix.android.adapter.PresentRecordAdapter;
import com.solnelix.android.entity.BooleanResult;
import com.solnelix.android.entity.MoneyResultList;
import com.solnelix.android.entity.PresentResultList;
import com.solnelix.android.entity.UserResult;
import com.solnelix.android.service.tong.ServiceFinished;
import com.solnelix.android.utils.ListViewPager;

/**
 * Wallet (钱包): the balance (user.getMoney() is in tenths of a yuan), the money records or the
 * withdrawal records, top-up (BuyMoneyActivity) and withdrawal (DoPresentActivity). Before a
 * withdrawal the server says whether the user can withdraw (canPresent); when not, the user gives
 * the account to be paid to (setAcount) first.
 */
public class WalletActivity extends Base {
	private static final int REQUEST_RECHARGE = 1;
	private static final int REQUEST_PRESENT = 2;
	private TextView tvMoney;
	private ListView listView;
	private RadioGroup rgRecords;
	private MoneyRecordAdapter moneyAdapter;
	private PresentRecordAdapter presentAdapter;
	private ListViewPager pager;
	/**
	 * Read once in onCreate and used by every request on this screen.
	 */
	private String userId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wallet);
		getSupportActionBar().setTitle(R.string.wallet);
		tvMoney = (TextView) findViewById(R.id.money);
		listView = (ListView) findViewById(R.id.list);
		rgRecords = (RadioGroup) findViewById(R.id.rgRecords);
		moneyAdapter = new MoneyRecordAdapter(this);
		presentAdapter = new PresentRecordAdapter(this);
		userId = Config.getAppConfig(this).getUserId();
		showMoney();
		refreshUser();
		rgRecords.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				requestData();
			}
		});
		// When rb_moneys is not already checked, this fires the listener and loads the first page,
		// so it must come after the listener is set.
		rgRecords.check(R.id.rb_moneys);
	}

	private void showMoney() {
		// The amount is in tenths of a yuan: 125 shows "12.5元" and 120 shows "12.0元".
		tvMoney.setText(Config.getAppConfig(this).getUser().getMoney().intValue() / 10.0 + "元");
	}

	private void refreshUser() {
		service2.getUser(userId, new ServiceFinished<UserResult>() {
			@Override
			public void onSuccess(UserResult object) {
				super.onSuccess(object);
				// Stored before showMoney because showMoney reads the balance from Config, not
				// from the response.
				Config.getAppConfig(WalletActivity.this).setUser(object.getResults());
				showMoney();
			}
		});
	}

	/**
	 * Lists the records of the checked tab from the first page again.
	 */
	private void requestData() {
		if (pager != null) {
			// The previous pager's footer is removed before a new pager takes over the same
			// ListView.
			pager.removeFootView();
		}
		if (rgRecords.getCheckedRadioButtonId() == R.id.rb_presents) {
			// Cleared so that the new pager's first page does not add to the records of an earlier
			// load.
			presentAdapter.clear();
			pager = new ListViewPager(this, listView, new ListViewPager.PagerService() {
				@Override
				public void getNext(int page, final ListViewPager.OnServiceFinished finished) {
					service2.getPresents(userId, page, new ServiceFinished<PresentResultList>() {
						@Override
						public void onSuccess(PresentResultList object) {
							super.onSuccess(object);
							presentAdapter.addItems(object.getResults());
							presentAdapter.notifyDataSetChanged();
							finished.onFinished();
						}
					});
				}
			});
			listView.setAdapter(presentAdapter);
		} else {
			// Same flow as the withdrawal branch, with money records and their own adapter.
			moneyAdapter.clear();
			pager = new ListViewPager(this, listView, new ListViewPager.PagerService() {
				@Override
				public void getNext(int page, final ListViewPager.OnServiceFinished finished) {
					service2.getMoneys(userId, page, new ServiceFinished<MoneyResultList>() {
						@Override
						public void onSuccess(MoneyResultList object) {
							super.onSuccess(object);
							moneyAdapter.addItems(object.getResults());
							moneyAdapter.notifyDataSetChanged();
							finished.onFinished();
						}
					});
				}
			});
			listView.setAdapter(moneyAdapter);
		}
	}

	public void recharge(View view) {
		startActivityForResult(new Intent(this, BuyMoneyActivity.class), REQUEST_RECHARGE);
	}

	public void present(View view) {
		service2.canPresent(userId, new ServiceFinished<BooleanResult>(this, true) {
			@Override
			public void onSuccess(BooleanResult object) {
				super.onSuccess(object);
				// True opens the withdrawal screen directly; false asks for the payout account
				// first.
				if (object.isResults()) {
					startPresent();
				} else {
					askAcount();
				}
			}
		});
	}

	private void askAcount() {
		final EditText et = new EditText(this);
		et.setHint(R.string.wallet_acount_hint);
		new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AlertDialogCustom))
				.setTitle(R.string.wallet_acount)
				.setView(et)
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Trimmed. An empty account sends nothing, and the dialog closes without a
						// withdrawal.
						String acount = et.getText().toString().trim();
						if (!"".equals(acount)) {
							service2.setAcount(userId, acount, new ServiceFinished<PresentResultList>(
									WalletActivity.this, true) {
								@Override
								public void onSuccess(PresentResultList object) {
									super.onSuccess(object);
									// Once the account is set, the withdrawal screen opens without
									// asking canPresent again.
									startPresent();
								}
							});
						}
					}
				})
				.setNegativeButton(R.string.cancel, null)
				.show();
	}

	private void startPresent() {
		startActivityForResult(new Intent(this, DoPresentActivity.class), REQUEST_PRESENT);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Either request code with RESULT_OK triggers the refresh. A cancelled top-up or
		// withdrawal changes nothing.
		if (resultCode == RESULT_OK) {
			refreshUser();
			requestData();
		}
	}
}
