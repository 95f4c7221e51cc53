/*
 * Shows the current user's VIP status in two parts. The expiry date is fetched from service.getVip
 * and filled in when the result arrives. The type label is set straight away from the VIP code on
 * the locally stored user.
 */
package com.solnelix.android.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solnelix.android.Config;
import com.solnelix.android.R;
import com.solnelix.android.entity.VipResult;
import com.solnelix.android.service.tong.AppService;
import com.solnelix.android.service.tong.ServiceFinished;
import com.solnelix.android.utils.DateUtil;

public class FramentMyVip extends BaseFragment{
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_myvip ,container, false);
		final TextView tvOutTime = (TextView) v.findViewById(R.id.outTime);
		final TextView tvType = (TextView) v.findViewById(R.id.type);
		AppService service = AppService.getInstance(getActivity());
		service.getVip(Config.getAppConfig(getActivity()).getUserId(), new ServiceFinished<VipResult>() {

			@Override
			public void onSuccess(VipResult object) {
				super.onSuccess(object);
				// Null results mean no membership, so the "not opened" text is shown instead of a
				// date.
				if (object.getResults() != null) {
					tvOutTime.setText(DateUtil.dateToString(object.getResults()
							.getOutTime()));
				} else {
					tvOutTime.setText(R.string.zhanshimeiyoukaitong);
				}
				
			}
		});
		String type =Config.getAppConfig(getActivity()).getUser().getVip();
		if(type!=null){
			// Codes "0", "2" and "4" map to three labels. Any other non-null code leaves the type
			// text as the layout sets it, and a null code shows the "not opened" text.
			if("0".equals(type)){
				tvType.setText(R.string.yingtao_vip);
			}else if("2".equals(type)){
				tvType.setText(R.string.yingtao_svip);
			}else if("4".equals(type)){
				tvType.setText(R.string.huangjinhuiyuan);
			}
		}else{
			tvType.setText(R.string.zhanshimeiyoukaitong);
		}
		return v;
	}
}
