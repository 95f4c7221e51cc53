/*
 * Compound input widget that inflates a layout holding a label TextView and an EditText inside a
 * LinearLayout. It restyles the container background and label color whenever the EditText gains
 * or loses focus. Text, label and error calls are forwarded to the inner views, and setError can
 * also shake the container. In layout-editor mode onDraw paints a placeholder rectangle and
 * caption.
 */
package com.solnelix.android.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.Editable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solnelix.android.R;

/**
 * 自定义输入框，带左边的标题
 */
public class TitleEditText extends LinearLayout { 
	private LinearLayout mLinearLayout;
	private EditText mEditText;
	private TextView mTextView;
	private Animation shake;
	private Paint mPaint; 

	public TitleEditText(Context context){
		super(context);
		initView(context);
	}
	
	public TitleEditText(Context context,AttributeSet attr,int defStyle){
		super(context,attr,defStyle);
		initView(context);
	}
	 
	public TitleEditText(Context context, AttributeSet attrs) {
		super(context, attrs); 
		initView(context);
	}
	
	/**
	 * 控件布局初始化
	 */
	private void initView(Context context){
		// Every constructor runs this; the findViewById lookups below only succeed after inflation
		// and return null if the layout lacks the layout, edit or text ids.
		inflate(context, R.layout.titleedittext, this);
		this.mLinearLayout=(LinearLayout)findViewById(R.id.layout); 
		this.mEditText=(EditText)findViewById(R.id.edit); 
		this.mTextView=(TextView)findViewById(R.id.text);
		OnFocusChangeListener listener=new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Focus switches the container to the focused background and theme color; losing
				// focus restores the normal background and text color.
				if(hasFocus==true){
					//获得焦点
					mLinearLayout.setBackgroundResource(R.drawable.sc_text_background_fcous);
					mTextView.setTextColor(getResources().getColor(R.color.apptheme_color));
				}else{
					mLinearLayout.setBackgroundResource(R.drawable.sc_text_background);
					mTextView.setTextColor(getResources().getColor(R.color.apptheme_text_color));
					
				}
			}
		};
		this.mEditText.setOnFocusChangeListener(listener);
		// Loaded once and reused by every setError call that requests the shake.
		shake = AnimationUtils.loadAnimation(context, R.anim.shake); 
	}
	/**
	 * 绘制自定义输入框的虚假默认输入框，只在布局编辑器中编辑以及预览的时候可以看到。
	 */
	@Override
	protected void onDraw(Canvas canvas) {
			super.onDraw(canvas);
			if(this.isInEditMode()){  //判断是否在布局编辑器中正在编辑 或 预览 
			// At runtime isInEditMode is false, so only super.onDraw runs; in the editor a new
			// Paint is built on each draw.
			mPaint=new Paint();
			mPaint.setColor(Color.BLACK);
			mPaint.setStyle(Paint.Style.FILL_AND_STROKE);
			
			canvas.drawRect(new Rect(10, 10, 100, 100), mPaint);
			mPaint.setColor(Color.BLUE); 
			canvas.drawText("自定义输入框", 10, 120, mPaint);
			
		}
	}
/**
 * 下面为getter和setter ，分别用于获得，更改样式，属性，实例对象
 */
	public LinearLayout getmLinearLayout() {
		return mLinearLayout;
	}

	/**
	 * Swapping a view here does not move it in the hierarchy or attach the focus listener; later
	 * calls such as setError and setLabel act on the new object.
	 */
	public void setmLinearLayout(LinearLayout mLinearLayout) {
		this.mLinearLayout = mLinearLayout;
	}

	public EditText getmEditText() {
		return mEditText;
	}

	public void setmEditText(EditText mEditText) {
		this.mEditText = mEditText;
	}

	public TextView getmTextView() {
		return mTextView;
	}

	public void setmTextView(TextView mTextView) {
		this.mTextView = mTextView;
	}
	
	public void setText(int resid){ 
		this.mEditText.setText(resid);
	}
	public void setText(String text){
		this.mEditText.setText(text);
	}
	/**
	 * Shakes by default, so setError(msg) behaves like setError(msg, true).
	 */
	public void setError(CharSequence error){  
		this.setError(error, true); 
	}
	/**
	 * Passing null clears the EditText's error indicator, but the shake still plays when
	 * hasShakeAnim is true.
	 */
	public void setError(CharSequence error,boolean hasShakeAnim){  
		this.mEditText.setError(error); 
		if(hasShakeAnim){
			this.mLinearLayout.startAnimation(shake);
		}
	}
	public Editable getText(){
		return this.mEditText.getText();
	}
	
	public void setLabel(int resid){
		this.mTextView.setText(resid);
	}
}
