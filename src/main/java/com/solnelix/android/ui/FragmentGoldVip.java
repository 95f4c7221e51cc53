/*
 * Shows three gold VIP plans (3, 6 and 12 months) with per-month price, total and saving, and
 * sells them in two steps. onCreateView reads monthly prices from the "VIP_G_PRICE" config entry,
 * fills the labels, and wires each buy button to open PayOrderActivity for that plan's total under
 * the plan's own request code. When payment comes back with RESULT_OK, onActivityResult maps the
 * request code to an expiry date and calls AppService.buyVip. On success, setVipToUser updates the
 * stored user and closes the host activity.
 */
package com.solnelix.android.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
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

public class FragmentGoldVip  extends Fragment {

	/**
	 * Request codes for PayOrderActivity; each plan has its own code so onActivityResult can tell
	 * which duration was paid for.
	 */
	public static final int CODE_SVIP_3=22;
	public static final int CODE_SVIP_6=21;
	public static final int CODE_SVIP_12=20;
	private TextView tvYearPrice;
	private TextView tvYearJiesheng;
	private TextView tvYearAll;
	private TextView tv6MonthPrice;
	private TextView tv6MonthJiesheng;
	private TextView tv6MonthAll;
	private TextView tv3MonthPrice;
	private TextView tv3MonthAll;
	/**
	 * Monthly prices per plan, kept when the config entry is missing or malformed; with these
	 * defaults the year plan totals 60 * 12 = 720.
	 */
	private int month3=98;
	private int month6=78;
	private int month12=60;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v=inflater.inflate(R.layout.activity_buy_goldvip, container, false);
		tvYearPrice=(TextView) v.findViewById(R.id.price_meiyue_year);
		tvYearJiesheng=(TextView) v.findViewById(R.id.all_price_year_jiesheng);
		tvYearAll=(TextView) v.findViewById(R.id.vip_price_all_year);
		tv6MonthPrice=(TextView) v.findViewById(R.id.price_meiyue_6month);
		tv6MonthJiesheng=(TextView) v.findViewById(R.id.all_price_6month_jiesheng);
		tv6MonthAll=(TextView) v.findViewById(R.id.vip_price_all_6month);
		tv3MonthPrice=(TextView) v.findViewById(R.id.price_meiyue_3month);
		tv3MonthAll=(TextView) v.findViewById(R.id.vip_price_all_3month);
		
		String priceString=ConfigData.getConfigByKey("VIP_G_PRICE", getActivity()).getValue();
		if(priceString!=null){
			// Expected format is three '#'-separated integers in the order 3-month, 6-month,
			// 12-month. Any other count keeps the defaults, and a non-numeric part makes parseInt
			// throw.
			String[] prices=priceString.split("#");
			if(prices.length==3){
				month3=Integer.parseInt(prices[0]);
				month6=Integer.parseInt(prices[1]);
				month12=Integer.parseInt(prices[2]);
			}
		}
		tvYearPrice.setText(getString(R.string.liuyuanmeiyue, month12));
		// Saving is measured against paying the 3-month rate for the same span: with defaults, (98
		// - 60) * 12 = 456 for the year and (98 - 78) * 6 = 120 for six months. The 3-month plan
		// has no saving label.
		tvYearJiesheng.setText(getString(R.string.jiesheng, (month3 - month12)*12));
		tvYearAll.setText(getString(R.string.vip_price_all, month12*12));
		
		tv6MonthPrice.setText(getString(R.string.liuyuanmeiyue, month6));
		tv6MonthJiesheng.setText(getString(R.string.jiesheng, (month3 - month6)*6));
		tv6MonthAll.setText(getString(R.string.vip_price_all, month6*6));
		
		tv3MonthPrice.setText(getString(R.string.liuyuanmeiyue, month3));
		tv3MonthAll.setText(getString(R.string.vip_price_all, month3*3));
		
		
		Button buy12=(Button) v.findViewById(R.id.buy12);
		Button buy6=(Button) v.findViewById(R.id.buy6);
		Button buy3=(Button) v.findViewById(R.id.buy3);
		
		buy12.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(
						getActivity(), PayOrderActivity.class); 
				// The total sent to the payment screen is the monthly price times the plan length,
				// the same figure shown in the total label.
				intent.putExtra("allprice", month12*12);
				 String payTitle = getString(R.string.purchase) + getString(R.string.huangjinhuiyuan) + "1"+getString(R.string.year);
				intent.putExtra("title", payTitle);
				intent.putExtra("way", 1);
				startActivityForResult(intent, CODE_SVIP_12);
				
			}
		});
		
		buy6.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(
						getActivity(), PayOrderActivity.class); 
				intent.putExtra("allprice", month6*6);
				String payTitle = getString(R.string.purchase) + getString(R.string.huangjinhuiyuan) + "6"+getString(R.string.month);
				intent.putExtra("title", payTitle);
				intent.putExtra("way", 1);
				startActivityForResult(intent, CODE_SVIP_6);
				
			}
		});
		
		
		buy3.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(
						getActivity(), PayOrderActivity.class); 
				intent.putExtra("allprice",month3*3);
				 String payTitle = getString(R.string.purchase) + getString(R.string.huangjinhuiyuan) + "3"+getString(R.string.month);
				intent.putExtra("title", payTitle);
				intent.putExtra("way", 1);
				startActivityForResult(intent, CODE_SVIP_3);
			}
		});
		return v;
	}

	

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		getActivity();

		// Only a confirmed payment triggers buyVip; any other result code goes straight to the
		// super call.
		if (resultCode == Activity.RESULT_OK) {
			AppService service=AppService.getInstance(getActivity());
			switch (requestCode) {
			case CODE_SVIP_12:
				// The 1000l literal makes the product long arithmetic; one year is 31,536,000,000
				// ms, which would overflow int. The expiry is that far from now, formatted by
				// DateUtil.
				service.buyVip("4", DateUtil.dateToString(new Date(new Date().getTime()+(1000l*60*60*24*365))), "Buy GOLD VIP 1 YEAR\n", new ServiceFinished<Result>(getActivity(),true, getString(R.string.purchase)+"...") {
					@Override
					public void onSuccess(Result object) {
						setVipToUser("4");
						super.onSuccess(object);
					}
				});
				break;
			case CODE_SVIP_6:
				// The multiplication happens before the division, so six months is 31,536,000,000
				// * 6 / 12 = 15,768,000,000 ms, exactly half of the 365-day year.
				service.buyVip("4", DateUtil.dateToString(new Date(new Date().getTime()+(1000l*60*60*24*365*6/12))), "Buy GOLD VIP 6 Month\n", new ServiceFinished<Result>(getActivity(),true, getString(R.string.purchase)+"...") {
					@Override
					public void onSuccess(Result object) {
						setVipToUser("4");
						super.onSuccess(object);
					}
				});
				break;
				
			case CODE_SVIP_3:
				service.buyVip("4", DateUtil.dateToString(new Date(new Date().getTime()+(1000l*60*60*24*365*3/12))), "Buy GOLD VIP 3 Month\n", new ServiceFinished<Result>(getActivity(),true, getString(R.string.purchase)+"...") {
					@Override
					public void onSuccess(Result object) {
						setVipToUser("4");
						super.onSuccess(object);
					}
				});
				break;
			default:
				break;
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	

	/**
	 * Called only from a successful buyVip callback. It writes the new VIP value into the user
	 * held by Config and saves it back, reports RESULT_OK to the host activity and finishes it,
	 * then shows the success toast.
	 */
	private void setVipToUser(String vip){
		User user = Config.getAppConfig(getActivity()).getUser();
		user.setVip(vip);
		Config.getAppConfig(getActivity()).setUser(user);
		getActivity().setResult(Activity.RESULT_OK);
		getActivity().finish();
		Toast.makeText(getActivity(), R.string.chenggonggoumai,Toast.LENGTH_LONG).show();
	}
	
	
}
