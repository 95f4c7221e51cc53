/*
 * Shows another user's profile. The User comes from the intent, or from saved state after
 * recreation, and fills a photo pager, the text fields and a tag flow, with a notes fragment
 * attached below. The order matters: initData runs first because it sets user, type and photos,
 * which findContentView's wiring, the pager adapter and show all read. Edit dialogs change fields
 * of the held User and send it through update, whose successful reply is stored in the app config
 * and redrawn by show. Like and follow toggles flip local flags and icons at once, then call the
 * services.
 */
package com.solnelix.android.ui;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.solnelix.android.Config;
import com.solnelix.android.R;
import com.solnelix.android.adapter.UserInfoHeadAdapter;
import com.solnelix.android.entity.Result;
import com.solnelix.android.entity.StringResult;
import com.solnelix.android.entity.User;
import com.solnelix.android.entity.UserResult;
import com.solnelix.android.service.tong.AppService;
import com.solnelix.android.service.tong.ServiceFinished;
import com.solnelix.android.utils.HttpUtil;
import com.solnelix.android.utils.NetImageTools;
import com.solnelix.android.utils.UIHelper;
import com.solnelix.android.view.FlowLayout;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class OtherInfoShowActivity extends Base {
	/**
	 * Keys for saved state: the photos array is nested in its own bundle under savedBund, keyed by
	 * savedPhotos inside it.
	 */
	private static final String savedBund = "SAVED_BUND";
	private static final String savedPhotos = "SAVED_PHOTOS";
	
	private static final int REQUEST_CODE_PROFILE = 0;
	
	private UserInfoHeadAdapter userInfoHeadAdapter;
	private User user;
	private String photo;
	private String dateSet;
	/**
	 * Head image URL at index 0, then the gallery URLs; shared by the pager adapter, the picture
	 * viewer and saved state.
	 */
	private String [] photos;
	/**
	 * Role choices offered by changRole, filled in initData from gender; stays null when gender is
	 * neither 0 nor 1.
	 */
	private String [] type;
	
	private TextView tvMsg;
	private TextView tvEmail;
	private TextView tvCity;
	private TextView tvSex;
	private TextView tvNickname;
	private TextView tvType;
	private FlowLayout fllTag;
	private TextView tvHot;
	private TextView tvLevel;

	private TextView tvHeight;
	private TextView tvWeight;
	private TextView tvPurpose;
	private TextView tvEducation;
	private TextView tvMaritalStatus;
	private TextView tvIncome;
	private TextView tvIndustry;
	private TextView tvAge;
	
	private ViewPager pager;
	private CirclePageIndicator pageIndicator;
	
	private ImageButton like;
	private ImageButton likeAnim;
	/**
	 * Mirrors the like icon; set from the server in init and flipped locally by changeLike.
	 */
	private boolean isLike;
	/**
	 * Starts false on every creation and is not written to saved state, so a recreated screen
	 * forgets a follow made earlier.
	 */
	private boolean isAttention;
	
	private LinearLayout liyLike;
	/**
	 * Recreated on each datePic call and read back by that call's date listener.
	 */
	private Calendar calendar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_info_other);
		// Must follow setContentView, because findContentView inside init looks the views up in
		// that layout.
		init(savedInstanceState);
		// The user's notes follow the details on the same scrolling page.
		if (savedInstanceState == null) {
			// Only on first creation: on recreation the fragment manager restores the fragment
			// already in posted_notes, and adding again would stack a second copy.
			Bundle args = new Bundle();
			args.putSerializable("data", user);
			FragmentPosted posted = new FragmentPosted();
			posted.setArguments(args);
			getSupportFragmentManager().beginTransaction().add(R.id.posted_notes, posted).commit();
		}
	}

	
	private void toPhotos(){
		// Opens the picture viewer over the same photos array that the pager pages through.
		UIHelper.toPictureShow(this, photos, false);
	}


	private void init(Bundle savedInstanceState) {
		// initData must come first: findContentView's click wiring, the adapter and show all use
		// user or photos.
		initData(savedInstanceState);
		findContentView();
		
		userInfoHeadAdapter = new UserInfoHeadAdapter(this.getSupportFragmentManager(),photos,this);
		pager.setAdapter(userInfoHeadAdapter);
		pageIndicator.setViewPager(pager);
		// Asks with the signed-in id from Config and the viewed user's id. The reply's JSON
		// boolean "results" picks the icon and isLike. like.setEnabled(true) runs only when
		// parsing succeeds; a JSONException is printed and the button keeps its layout state.
		new HttpUtil(this).ajax("isLiked?userId="+Config.getAppConfig(this).getUserId()+"&targetId="+user.getId()
				, String.class, new AjaxCallback<String>(){
					@Override
					public 	void	callback(String url, String object, AjaxStatus status){
						super.callback(url, object, status);
						try {
							if(new JSONObject(object).getBoolean("results")){
								like.setImageResource(R.drawable.ic_likeuser_yes);
								isLike = true;
							} else {
								like.setImageResource(R.drawable.ic_likeuser_no);
								isLike = false;
							}

							like.setEnabled(true);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
		
		// Runs at once with the intent's user, without waiting for the isLiked reply.
		show(user);
	}
	
	private void findContentView() {
		tvMsg = (TextView) findViewById(R.id.tv_i_mystyle);
		tvEmail = (TextView) findViewById(R.id.tv_i_email);
		tvNickname = (TextView) findViewById(R.id.tv_i_nikename);
		tvCity = (TextView) findViewById(R.id.tv_i_city);
		tvSex	=	(TextView) findViewById(R.id.tv_i_sex);
		tvType = (TextView) findViewById(R.id.tv_i_role);
		fllTag = (FlowLayout) findViewById(R.id.fll_i_tags);
		tvHot = (TextView) findViewById(R.id.tv_i_info_hot);
		tvLevel = (TextView) findViewById(R.id.tv_i_info_level);
		pageIndicator = (CirclePageIndicator) findViewById(R.id.i_info_indicator);
		pager = (ViewPager) findViewById(R.id.i_info_pager);
		like = (ImageButton) findViewById(R.id.other_like);
		liyLike = (LinearLayout) findViewById(R.id.ly_like);
		
	    tvEducation	=	(TextView) findViewById(R.id.tv_education);
	    tvHeight	=	(TextView) findViewById(R.id.tv_height);
	    tvIncome	=	(TextView) findViewById(R.id.tvIncome);
	    tvMaritalStatus	=	(TextView) findViewById(R.id.tv_mstatus);
	    tvPurpose	=	(TextView) findViewById(R.id.tv_purpose);
	    tvWeight	=	(TextView) findViewById(R.id.tv_weight);
	    tvIndustry	=	(TextView) findViewById(R.id.tvIndustry);
	    
	    tvAge	=	(TextView) findViewById(R.id.tv_i_age);
	    
	    // A tap anywhere on the like row goes through changeLike, so the whole row toggles the
	    // like.
	    liyLike.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				changeLike(v);
			}
	    });
	}

	private void initData(Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			Bundle photosBundle = savedInstanceState.getBundle(savedBund);

			photos	=	photosBundle.getStringArray(savedPhotos);
		}
		// Both paths read key "data", which onSaveInstanceState writes, so a recreated activity
		// never needs the intent again.
		if (savedInstanceState == null) {
			user = (User) getIntent().getSerializableExtra("data");
		} else {
			user = (User) savedInstanceState.getSerializable("data");
		}

		// user must be non-null here, and gender must parse as an int, or parseInt throws
		// NumberFormatException.
		getSupportActionBar().setTitle(user.getNickname());
		// Gender 0 and gender 1 each get four role choices; any other value leaves type null.
		switch (Integer.parseInt(user.getGender())) {
		case 0: {
			type = new String[4];
			type[0] = getResources().getString(R.string.baomi);
			type[1] = "1";
			type[2] = "0";
			type[3] = "0.5";
		}
			break;
		case 1: {
			type = new String[4];
			type[0] = getResources().getString(R.string.baomi);
			type[1] = "T";
			type[2] = "P";
			type[3] = "H";
		}
			break;
		}
		
		
		// The array starts with the head image alone. A non-empty photo field is parsed as a JSON
		// string array and the array is rebuilt one longer. For example, photo ["a","b"] gives
		// three entries: head, a, b, each passed through getRealUrl.
		photos = new String[1];
		photos[0] = NetImageTools.getRealUrl(user.getHeadImg());
		if(user.getPhoto()!=null && !user.getPhoto().equals("")){
			List<String> photoData = JSON.parseArray(user.getPhoto(), String.class);
			
			photos = new String[photoData.size() + 1];
			photos[0] = NetImageTools.getRealUrl(user.getHeadImg());
			
			for(int i = 0; i<photoData.size();i++){
				photos[i + 1] = NetImageTools.getRealUrl(photoData.get(i));
			}
		}
	}


	private void initTag(List<String> tags) {
		// A null or empty list only clears the flow, so stale tags never linger.
		if(tags != null && tags.size() > 0){
			fllTag.removeAllViews();

			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			// Tags are added from last to first, so [x, y, z] shows as z, y, x.
			for(int t=tags.size()-1;t>=0;t--){
				// Each view's id is its index times four (t << 2), e.g. index 3 gives id 12;
				// deleteTag shifts it back with >> 2.
				TextView tv = new TextView(this);
				// the tag index is encoded in the view id
				tv.setId(t << 2);
				tv.setTextColor(Color.WHITE);
				tv.setLayoutParams(params);
				tv.setBackgroundResource(R.drawable.txt_user_info_flag);
				tv.setText(tags.get(t).toString().trim());
				
				fllTag.addView(tv);
			}

		}else{
			fllTag.removeAllViews();
		}
	}

	/**
	 * The icon and isLike flip before any server answer. No callback is passed to deleteLike or
	 * addLike, so a failed call is not reflected on screen.
	 */
	public void changeLike(View v){
		if (isLike){
			like.setImageResource(R.drawable.ic_likeuser_no);
			isLike = false;
			service2.deleteLike(Config.getAppConfig(this).getUserId(), user.getId(), "0", null);
		}else{
			like.setImageResource(R.drawable.ic_likeuser_yes);
			isLike = true;
			service2.addLike(Config.getAppConfig(this).getUserId(), user.getId(), "0", null);
			
		}
	}
	
	/**
	 * On confirm, rebuilds the list from the current tag string, removes the entry whose index
	 * comes from the view id, rejoins it and sends the user through update.
	 */
	private void deleteTag(final View view){
		if(view != null){
			new AlertDialog.Builder(new ContextThemeWrapper(this,  R.style.AlertDialogCustom)).setTitle("警告").setMessage("确定要删除该标签？").setCancelable(true).setPositiveButton("delete", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					List<String> lsTags = strTagToList(user.getTag());
					// Id 12 gives index 3. The index must match the list parsed from
					// user.getTag(), the same source initTag drew from.
					int tagIndex = view.getId()>>2;
					lsTags.remove(tagIndex);
					user.setTag(tagToStr(lsTags));
					update(user);
				}
			}).setNegativeButton("cansel", null).show();
		}
	}
	
	/**
	 * Appends the trimmed input as the last tag; empty input still adds an empty entry before the
	 * string is rejoined and sent.
	 */
	public void addTag(View view){
		final EditText editText = new EditText(this);
		editText.setHint("添加标签");
		new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AlertDialogCustom)).setView(editText).setTitle("添加标签").setCancelable(true).setNegativeButton("cancel", null).setPositiveButton("ok", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				List<String> lsTags = strTagToList(user.getTag());
				lsTags.add(lsTags.size(), editText.getText().toString().trim());
				user.setTag(tagToStr(lsTags));
				update(user);
			}
		}).show();
	}
	
	
	/**
	 * Each item is followed by two spaces, the last one included: [a, b] becomes "a  b  ". A null
	 * list gives an empty string.
	 */
	private String	tagToStr(List<String> lsTags) {
		String result;
		if (lsTags == null) {
			result = "";
		} else {
			StringBuilder strBuilder = new StringBuilder();

			for (int i = 0; i < lsTags.size(); i++) {
				strBuilder.append(lsTags.get(i).toString()).append("  ");
			}
			result = strBuilder.toString();
		}

		return result;
	}
	
	/**
	 * Splits on two spaces. String.split drops trailing empty pieces, so "a  b  " returns [a, b],
	 * undoing tagToStr. Null or empty input gives an empty list. The result is always a new
	 * ArrayList, so callers may add or remove. A tag that itself holds two spaces comes back as
	 * two tags.
	 */
	private List<String> strTagToList(String tagStr) {
		List<String> items = new ArrayList<String>();

		if (tagStr != null && tagStr.length()>0) {
			int i = 0;
			for (String item : tagStr.split("  ")) {
				items.add(i++, item);
			}
		}

		return items;
	}
	
	/**
	 * The dialog is prefilled with the shown text. The screen changes only when update reports
	 * success, because show runs from its callback.
	 */
	public void changMsg(View v) {
		final EditText et = new EditText(this);
		et.setText(tvMsg.getText().toString());
		et.setFocusableInTouchMode(true);
		et.setFocusable(true);
		new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AlertDialogCustom)).setView(et).setCancelable(true).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				user.setMsg(et.getText().toString());
				update(user);
			}
		}).setTitle(R.string.msg).show();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		Bundle photosBundle = new Bundle();
		
		// Saved with user so a recreated activity rebuilds the same pager without the intent.
		photosBundle.putStringArray(savedPhotos, photos);
		
		outState.putBundle(savedBund, photosBundle);
		outState.putSerializable("data", user);
	}

	/**
	 * Blank or whitespace-only input gets an error mark and a shake animation, and no update is
	 * sent; other input is stored untrimmed.
	 */
	public void changNickname(View v) {
		final EditText et = new EditText(this);
		et.setText(tvNickname.getText().toString());
		et.setFocusableInTouchMode(true);
		et.setFocusable(true);
		new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AlertDialogCustom)).setView(et).setCancelable(true).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
				if(et.getText().toString().trim().length()<1){
					et.setError(getResources().getString(R.string.zhishao));
					Animation ani = AnimationUtils.loadAnimation(OtherInfoShowActivity.this, R.anim.shake);
					et.startAnimation(ani);
				}else{
					user.setNickname(et.getText().toString());
					update(user);
				}
			}
		}).setTitle(R.string.nickname).show();
	}

	public void changCity(View v) {
		final EditText et = new EditText(this);
		et.setText(tvCity.getText().toString());
		et.setFocusableInTouchMode(true);
		et.setFocusable(true);
		new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AlertDialogCustom)).setView(et).setCancelable(true).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				user.setCity(et.getText().toString());
				update(user);
			}
		}).setTitle(R.string.city).show();
	}

	public void changEmail(View v) {
		final EditText et = new EditText(this);
		et.setText(tvEmail.getText().toString());
		et.setFocusableInTouchMode(true);
		et.setFocusable(true);
		new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AlertDialogCustom)).setView(et).setCancelable(true).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				user.setEmail(et.getText().toString());
				update(user);
			}
		}).setTitle(R.string.email).show();
	}
	/**
	 * Replaces the whole tag string with the input instead of adding to it, unlike addTag.
	 */
	public void changTag(View v) {
		final EditText et = new EditText(this);
		et.setHint("添加一个喜欢的标签");
		et.setFocusableInTouchMode(true);
		et.setFocusable(true);
		new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AlertDialogCustom)).setView(et).setCancelable(true).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				user.setTag(et.getText().toString());
				update(user);
			}
		}).setTitle(R.string.tag).show();
	}

	public void changRole(View v) {
		// which is the tapped row's index into type, so the stored value is the same string that
		// was listed.
		new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AlertDialogCustom)).setCancelable(true).setItems(type, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				user.setType(type[which]);
				update(user);
			}
		}).setTitle(R.string.juese).show();
	}


	private void update(User user) {
		// Sends the held user's fields through modifyInfo, with null as the ninth argument. Only
		// onSuccess is overridden: the returned user becomes the app config's user and is redrawn.
		AppService.getInstance(this).modifyInfo(user.getNickname(), user.getEmail(), user.getTel(), user.getQq(), user.getGender(), user.getType(), user.getLang(), user.getLat(), null, user.getMsg(), user.getTag(), user.getCity(), user.getExtra(), new ServiceFinished<UserResult>() {
			@Override
			public void onSuccess(UserResult object) {
				super.onSuccess(object);
				Config.getAppConfig(OtherInfoShowActivity.this).setUser(object.getResults());
				show(object.getResults());
			}
		}, this);

	}

	/**
	 * Fills every field from the given user. getGender must be non-null, and any gender other than
	 * "0" shows R.string.girl.
	 */
	private void show(User user) {

		tvMsg.setText(user.getMsg());
		tvType.setText(user.getType());
		tvEmail.setText(user.getEmail());
		tvCity.setText(user.getCity());
		tvSex.setText(user.getGender().equals("0") ? R.string.boy : R.string.girl);
		tvNickname.setText(user.getNickname());
		
		((TextView)findViewById(R.id.tv_i_info_name)).setText(user.getNickname());
		// A null like count shows an empty label rather than a number.
		tvHot.setText(user.getLikeNum()==null?"":(user.getLikeNum().intValue()+"人喜欢TA"));
		tvLevel.setText("积分："+user.getPoint());
		
		// Absent optional fields set null text, leaving the view empty; present ones get their
		// unit or toString text.
		tvWeight.setText(user.getWeight()!=null?user.getWeight()+"KG":null);
		tvHeight.setText(user.getHeight()!=null?user.getHeight()+"CM":null);
		tvPurpose.setText(user.getPurpose()!=null?user.getPurpose().toString():null);
		tvEducation.setText(user.getEducation()!=null?user.getEducation().toString():null);
		tvMaritalStatus.setText(user.getMaritalStatus()!=null?user.getMaritalStatus().toString():null);
		tvIncome.setText(user.getIncome()!=null?user.getIncome().toString():null);
		tvIndustry.setText(user.getIndustry()!=null?user.getIndustry().toString():null);
		
		// Age is the difference of the Date.getYear values only, so months and days are ignored: a
		// birthday late in the year counts the full year difference.
		tvAge.setText(user.getBirthday()!=null?(""+(new Date().getYear()-user.getBirthday().getYear())):null);
		// Tags are parsed from the same two-space string that tagToStr writes, so views redraw
		// after every tag edit.
		initTag(strTagToList(user.getTag()));
		
	}
	public void datePic(View view) {
		// The dialog opens on today's date. The chosen day keeps the current time of day from this
		// calendar, becomes the user's time and is sent through update.
		calendar = Calendar.getInstance();
		DatePickerDialog datePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
				calendar.set(Calendar.YEAR, year);
				calendar.set(Calendar.MONTH, monthOfYear);
				calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
				user.setTime(calendar.getTime());
				update(user);
			}
		}, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
		datePickerDialog.setTitle("选择日期");
		if ( !datePickerDialog.isShowing() )
			datePickerDialog.show();
	}


	/**
	 * Reuses the like button for its icons. isAttention flips before the request. Removing a
	 * follow passes no callback; adding one shows a toast on success.
	 */
	public void changeFollow(View v){
		if (isAttention){
			like.setImageResource(R.drawable.ic_card_like);
			isAttention = false;

			AppService.getInstance(this).deleteAttention(Config.getAppConfig(this).getUserId(), user.getId(), null);
		}else{
			like.setImageResource(R.drawable.ic_card_liked);
			isAttention = true;

			AppService.getInstance(this).postAttention(Config.getAppConfig(this).getUserId(), user.getId(), new ServiceFinished<Result>() {
				@Override
				public void onSuccess(Result object) {
					super.onSuccess(object);
					Toast.makeText(OtherInfoShowActivity.this, getString(R.string.event_att, user.getNickname()), Toast.LENGTH_SHORT).show();
				}

				@Override
				public void onNotSuccess(StringResult result) {
					super.onNotSuccess(result);
					// A toast appears only for result code "0001"; other failure codes show
					// nothing here, and getResults must be non-null for the comparison.
					if (result.getResults().equals("0001"))
						Toast.makeText(OtherInfoShowActivity.this, R.string.spam_be, Toast.LENGTH_SHORT).show();
				}
			});
		}
	}	
}
