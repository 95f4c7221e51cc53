/*
 * Lets the user send a message to a number of people of a chosen gender, paying points per
 * recipient. The recipient count is 10 plus ten times the seek bar progress, so it ranges from 10
 * to 1000, and the label is refreshed whenever the gender or the bar changes. send checks that the
 * message is not blank and compares the user's points with count times unit price. It then either
 * shows the points prompt or asks for confirmation before calling AppService.ogle. After a
 * successful send and the user's OK, the locally stored point balance is reduced by the cost and
 * the screen closes.
 */
package com.solnelix.android.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.solnelix.android.Config;
import com.solnelix.android.R;
import com.solnelix.android.entity.Result;
import com.solnelix.android.entity.User;
import com.solnelix.android.service.tong.AppService;
import com.solnelix.android.service.tong.ServiceFinished;

public class OgleActivity extends Base {
	private RadioGroup rbGroup;
	private TextView tvCount;
	private SeekBar seekBar;
	private EditText etContent;
	/**
	 * gender holds the display string used in the label. genderValue is the "0" or "1" code passed
	 * to ogle.
	 */
	private String gender;
	private String genderValue;
	private int progress;
	private RadioButton rbBoy;
	private RadioButton rbGirl;
	/**
	 * Recipient count at progress 0. Each seek step adds 10.
	 */
	private int start=10;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ogle);
		getSupportActionBar().setTitle(R.string.winkbomb_menu_option);
		rbGroup=(RadioGroup) findViewById(R.id.gender);
		rbBoy=(RadioButton) findViewById(R.id.boy);
		rbGirl=(RadioButton) findViewById(R.id.girl);
		tvCount = (TextView) findViewById(R.id.count);
		seekBar=(SeekBar) findViewById(R.id.seekBar);
		etContent=(EditText) findViewById(R.id.content);
		String ownGender=Config.getAppConfig(this).getUser().getGender();

		//default to the sender's gender
		if("0".equals(ownGender)){
			gender=getResources().getString(R.string.boy);
			genderValue="0";
			rbBoy.setChecked(true);
		}else{
			// Any gender other than "0", null included, lands here and preselects girl.
			rbGirl.setChecked(true);
			gender=getResources().getString(R.string.girl);
			genderValue="1";
		}
		
		tvCount.setText(getResources().getString(R.string.reach_out_to_x_people,""+start,gender));
		
		rbGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Only R.id.boy maps to "0". Any other checked id, girl included, maps to "1".
				if(checkedId==R.id.boy){
					gender=getResources().getString(R.string.boy);
					genderValue="0";
				}else{
					gender=getResources().getString(R.string.girl);
					genderValue="1";
				}
				tvCount.setText(getResources().getString(R.string.reach_out_to_x_people,""+(start+seekBar.getProgress()*10),gender));
			}
		});
		
		// A max of 99 gives counts from 10 to 1000 in steps of 10; at progress 4, for example, the
		// label shows 50.
		seekBar.setMax(99);
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {}
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				tvCount.setText(getResources().getString(R.string.reach_out_to_x_people,""+(start+progress*10),gender));
			}
		});

	}

	public void send(View view) {
		// Whitespace-only text counts as empty and triggers the error and the shake animation
		// instead of sending.
		if("".equals(etContent.getText().toString().trim())){
			etContent.setError(getResources().getString(R.string.notnull));
			Animation shake = AnimationUtils.loadAnimation(this, R.anim.shake);
			etContent.startAnimation(shake);
		}else{
			final int peopleCount=start+seekBar.getProgress()*10;
			int point=Config.getAppConfig(this).getUser().getPoint();

			// The unit price is 2 points per person, or 1 when getVip() is non-null. For example,
			// 30 people cost 60 points, or 30 with VIP.
			int p=2;
			if(Config.getAppConfig(this).getUser().getVip()!=null)
				p=1;
			final int unitPrice=p;

			// With too few points, the decline prompt shows the cost, the count and the current
			// balance, and nothing is sent.
			if(point<(peopleCount*p)){
				PointsDecline.showDecline(OgleActivity.this, getResources().getString(R.string.wink_you_need_points_to_send_winks_you_currently_have_do_you_want_to_get_points,peopleCount*p,peopleCount,point));
			}else{
				// The confirmation shows the count and the unit price. The request is made only
				// when the positive button is tapped.
				new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AlertDialogCustom)).setPositiveButton(R.string.wink_bomb_start, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// The message is sent untrimmed, although the emptiness check trimmed it.
						AppService.getInstance(OgleActivity.this).ogle(genderValue, etContent.getText().toString(), peopleCount, Config.getAppConfig(OgleActivity.this).getUserId(), new ServiceFinished<Result>(OgleActivity.this, true, getResources().getString(R.string.wink_sending_winks)) {
							@Override
							public void onSuccess(Result object) {
								super.onSuccess(object);
								new AlertDialog.Builder(new ContextThemeWrapper(OgleActivity.this, R.style.AlertDialogCustom)).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
		                                         public void onClick(DialogInterface dialog, int which) {
									// Points are deducted locally only after success and the
									// user's OK, using the count and price captured when send ran.
									// For example, 50 people at 2 points each subtract 100.
									User user = Config.getAppConfig(OgleActivity.this).getUser();
									user.setPoint(user.getPoint() - (peopleCount*unitPrice));
									Config.getAppConfig(OgleActivity.this).setUser(user);
									finish();
								}
							}).setMessage(R.string.profile_winked).show();
							}
						});
					}
				}).setMessage(getResources().getString(R.string.wink_you_can_send_max,peopleCount,p)).show();
			}
		}
		
	}

}
