/*
 * Shows VIP plans and buys one. onCreateView takes monthly prices from the "VIP_PRICE" config
 * entry, or defaults, and shows each plan's monthly price, total and savings against the 3-month
 * rate. Each buy button starts PayOrderActivity with the plan total and its own request code. When
 * payment returns RESULT_OK, onActivityResult calls service.buyVip with an expiry date one year,
 * half a year or a quarter year from now. On success, setVipToUser stores VIP type "0" on the
 * saved user and finishes the host activity with RESULT_OK.
 */
package com.solnelix.android.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.solnelix.android.Config;
import com.solnelix.android.R;
import com.solnelix.android.entity.ConfigData;
import com.solnelix.android.entity.Result;
import com.solnelix.android.entity.User;
import com.solnelix.android.service.tong.AppService;
import com.solnelix.android.service.tong.ServiceFinished;
import com.solnelix.android.utils.DateUtil;

import java.util.Date;

public class FragmentVip extends BaseFragment{
	private TextView tvYearPrice, tvYearJiesheng, tvYearAll;
	private TextView tv6MonthPrice, tv6MonthJiesheng, tv6MonthAll;
	private TextView tv3MonthPrice, tv3MonthAll;
	private TextView tvPerPhoto, tvPerPoint, tvPerQiubo, tvPerLikeMe, tvPerGift,
			tvPerUnlock;
	private AppService service;
	/**
	 * Default monthly prices for the 3, 6 and 12 month plans; they are used when the config value
	 * is missing or does not split into exactly three parts. The 3-month rate is the baseline for
	 * the savings figures.
	 */
	private int month3=10, month6=8, month12=6;
	
	/**
	 * Request codes tell onActivityResult which plan PayOrderActivity is returning for.
	 */
	public static final  int CODE_VIP_12 =10;
	public static final int CODE_VIP_6 = 11;
	public static final int CODE_VIP_3 = 12;
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.activity_buy_vip, container ,false);
		tvYearPrice = (TextView) v.findViewById(R.id.price_meiyue_year);
		tvYearJiesheng = (TextView) v.findViewById(R.id.all_price_year_jiesheng);
		tvYearAll = (TextView) v.findViewById(R.id.vip_price_all_year);
		tv6MonthPrice = (TextView) v.findViewById(R.id.price_meiyue_6month);
		tv6MonthJiesheng = (TextView) v.findViewById(R.id.all_price_6month_jiesheng);
		tv6MonthAll = (TextView) v.findViewById(R.id.vip_price_all_6month);
		tv3MonthPrice = (TextView) v.findViewById(R.id.price_meiyue_3month);
		tv3MonthAll = (TextView) v.findViewById(R.id.vip_price_all_3month);
		tvPerPhoto = (TextView) v.findViewById(R.id.pre_photo);
		tvPerPoint = (TextView) v.findViewById(R.id.pre_point);
		tvPerQiubo = (TextView) v.findViewById(R.id.pre_qiubo);
		tvPerLikeMe = (TextView) v.findViewById(R.id.pre_likeme);
		tvPerGift = (TextView) v.findViewById(R.id.pre_gift);
		tvPerUnlock = (TextView) v.findViewById(R.id.pre_unlock);
		com.solnelix.android.entity.Config configData = ConfigData.getConfigByKey("VIP_PRICE", getActivity());
		String d = configData.getValue();
		if(d!=null){
			// monthly prices for 3, 6 and 12 months, separated by '#'
			String[] ds = d.split("#");
			// Any other number of parts keeps the defaults. A part that is not an integer makes
			// Integer.parseInt throw NumberFormatException.
			if(ds.length==3){
				month3 = Integer.parseInt(ds[0]);
				month6 = Integer.parseInt(ds[1]);
				month12 = Integer.parseInt(ds[2]);
			}
		}
		tvYearPrice.setText(getString(R.string.liuyuanmeiyue, month12));
		// Savings are the 3-month rate minus this plan's rate, times 12 months. With the defaults,
		// (10-6)*12 = 48 saved and 6*12 = 72 in total.
		tvYearJiesheng.setText(getString(R.string.jiesheng, ((month3-month12) * 12)));
		tvYearAll.setText(getString(R.string.vip_price_all, month12*12));
		tv6MonthPrice.setText(getString(R.string.liuyuanmeiyue, month6));
		// With the defaults, (10-8)*6 = 12 saved and 8*6 = 48 in total.
		tv6MonthJiesheng.setText(getString(R.string.jiesheng, ((month3-month6) * 6)));
		tv6MonthAll.setText(getString(R.string.vip_price_all, month6*6));
		tv3MonthPrice.setText(getString(R.string.liuyuanmeiyue, month3));
		// The 3-month plan is the baseline, so it has no savings line; with the defaults its total
		// is 10*3 = 30.
		tv3MonthAll.setText(getString(R.string.vip_price_all, month3*3));
		// These perk figures are fixed values and do not come from config.
		tvPerPhoto.setText(getString(R.string.photo24, 24));
		tvPerPoint.setText(getString(R.string.yidianwubeijifen, "1.5"));
		tvPerQiubo.setText(getString(R.string.qiubohongzhawuzhe, 5));
		tvPerLikeMe.setText(getString(R.string.chakanxihuanwoderenqizhe,
				7));
		tvPerGift.setText(getString(R.string.goumailiwuqizhe, 7));
		tvPerUnlock.setText(getString(R.string.jiesuozhanghaoqizhe, 7));
		Button buy12 = (Button) v.findViewById(R.id.buy12);
		Button buy6 = (Button) v.findViewById(R.id.buy6);
		Button buy3 = (Button) v.findViewById(R.id.buy3);
		buy12.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(),
						PayOrderActivity.class);
				// "allprice" is the total for the whole term, matching the total shown for this
				// plan.
				intent.putExtra("allprice", month12*12);
				intent.putExtra("title",
						getString(R.string.purchase) + " VIP");
				intent.putExtra("way", 1);
				startActivityForResult(intent, CODE_VIP_12);
			}
		});
		buy6.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(),
						PayOrderActivity.class);
				intent.putExtra("allprice", month6*6);
				intent.putExtra("title",
						getString(R.string.purchase) + " VIP");
				intent.putExtra("way", 1);
				startActivityForResult(intent, CODE_VIP_6);
			}
		});
		buy3.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(),
						PayOrderActivity.class);
				intent.putExtra("allprice", month3*3);
				intent.putExtra("title",
						getString(R.string.purchase) + " VIP");
				intent.putExtra("way", 1);
				startActivityForResult(intent, CODE_VIP_3);
			}
		});
		return v;
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Activity r = getActivity();
		// Only a successful payment leads to a buyVip call; any other result does nothing.
		if (resultCode == Activity.RESULT_OK) {
			// The dialog is dismissed from each plan's onSuccess callback.
			final ProgressDialog mProgressDialog = ProgressDialog.show(
					getActivity(), null, getString(R.string.purchase) + "...");
			// The service is obtained here because the field has no initializer.
			service = AppService.getInstance(getActivity());
			switch (requestCode) {
			case CODE_VIP_12:
				// 60L makes the arithmetic long: 60*60*24*365*1000 = 31,536,000,000 ms (365 days),
				// which would overflow an int. The first argument "0" is the same type
				// setVipToUser stores locally.
				service.buyVip("0", DateUtil.dateToString(new Date(
								new Date().getTime() + (60L * 60 * 24 * 365 * 1000))),
						"Buy VIP 1 YEAR\n", new ServiceFinished<Result>(r, true,
								getString(R.string.purchase) + "...") {

							@Override
							public void onSuccess(Result object) {
								mProgressDialog.dismiss();
								setVipToUser("0");
								super.onSuccess(object);
							}
						});
				break;
			
			case CODE_VIP_6:
				// Half of the year span is 15,768,000,000 ms, which is 182.5 days.
				service.buyVip("0", DateUtil.dateToString(new Date(
								new Date().getTime() + (60L * 60 * 24 * 365 * 1000) / 2)),
						"Buy VIP 6 Month\n", new ServiceFinished<Result>(r, true,
								getString(R.string.purchase) + "...") {

							@Override
							public void onSuccess(Result object) {
								mProgressDialog.dismiss();
								setVipToUser("0");
								super.onSuccess(object);
							}
						});
				break;
			case CODE_VIP_3:
				// A quarter of the year span is 7,884,000,000 ms, which is 91.25 days.
				service.buyVip("0", DateUtil.dateToString(new Date(
								new Date().getTime() + (60L * 60 * 24 * 365 * 1000) / 4)),
						"Buy VIP 3 Month\n", new ServiceFinished<Result>(r, true,
								getString(R.string.purchase) + "...") {

							@Override
							public void onSuccess(Result object) {
								mProgressDialog.dismiss();
								setVipToUser("0");
								super.onSuccess(object);
							}
						});
				break;
			default:
				break;
			}
			super.onActivityResult(requestCode, resultCode, data);
		}

	}
	
	/**
	 * Reads the stored user, changes its VIP type and writes it back, so later reads of the config
	 * see the new type. FramentMyVip maps type "0" to its VIP label.
	 */
	private void setVipToUser(String vipType) {
		User user = Config.getAppConfig(getActivity()).getUser();
		user.setVip(vipType);
		Config.getAppConfig(getActivity()).setUser(user);
		// This finishes the host activity rather than only this fragment, and its caller receives
		// RESULT_OK.
		getActivity().setResult(Activity.RESULT_OK);
		getActivity().finish();
		Toast.makeText(getActivity(), R.string.chenggonggoumai, Toast.LENGTH_LONG)
				.show();
	}
}
