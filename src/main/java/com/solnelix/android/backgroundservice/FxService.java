/*
 * Shows a floating window above other apps while the service runs, and lets the user drag it and
 * tap it. createFloatView runs once from onCreate: it builds one LayoutParams object, adds the
 * inflated float_layout to the WindowManager, and measures it so the image child's size is known.
 * On every touch event the listener rewrites x and y in that same wmParams and passes it to
 * updateViewLayout, so the params object is state shared by creation and dragging. A tap calls
 * Language.translate with this service, and onDestroy removes the window again.
 */
package com.solnelix.android.backgroundservice;

import android.app.Service;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.IBinder;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.LinearLayout;

import com.solnelix.android.Language;
import com.solnelix.android.R;

public class FxService extends Service {

    private static final String TAG = "FxService";
    /**
     * Root of the floating window. It stays null until createFloatView inflates it, and onDestroy
     * checks that before removing.
     */
    LinearLayout mFloatLayout;
    /**
     * One params object, used for addView and for every drag update; its x and y hold the window's
     * current position.
     */
    WindowManager.LayoutParams wmParams;
    WindowManager mWindowManager;
    /**
     * The image child of the layout; its measured size is used to centre the window under the
     * finger.
     */
    View mFloatView;

    @Override
    public void onCreate() {
        super.onCreate();
        Log.i(TAG, "oncreat");
        createFloatView();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind; the window lasts as long as the started
        // service.
        return null;
    }
    private void createFloatView() {
        wmParams = new WindowManager.LayoutParams();
        // The same manager is used again by the touch handler and by onDestroy.
        mWindowManager = (WindowManager) getApplication().getSystemService(WINDOW_SERVICE);
        Log.i(TAG, "mWindowManager--->" + mWindowManager);
        // 设置window type
        wmParams.type = LayoutParams.TYPE_PHONE;
        // 设置图片格式，效果为背景透明
        wmParams.format = PixelFormat.RGBA_8888;
        // 设置Window flag
        wmParams.flags = LayoutParams.FLAG_NOT_FOCUSABLE;

        // 调整悬浮窗口至左上角，便于调整坐标
        wmParams.gravity = Gravity.LEFT | Gravity.TOP;
        // 以屏幕左上角为原点，设置x、y初始值，相对于gravity
        wmParams.x = 0;
        wmParams.y = 0;

        // 设置悬浮窗口长宽数据
        wmParams.width = LayoutParams.WRAP_CONTENT;
        wmParams.height = LayoutParams.WRAP_CONTENT;

        // Inflated with a null parent, so WindowManager.addView below is the view's only parent
        // and its layout params come from wmParams.
        mFloatLayout = (LinearLayout) LayoutInflater.from(getApplication()).inflate(R.layout.float_layout, null);
        // 添加mFloatLayout
        mWindowManager.addView(mFloatLayout, wmParams);
        mFloatView = mFloatLayout.findViewById(R.id.image);

        // Measuring with UNSPECIFIED specs fills in the natural sizes now, before any layout pass,
        // so the touch handler can read getMeasuredWidth and getMeasuredHeight on its first event.
        mFloatLayout.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

        Log.i(TAG, "Width/2--->" + mFloatView.getMeasuredWidth() / 2);
        Log.i(TAG, "Height/2--->" + mFloatView.getMeasuredHeight() / 2);
        // 设置监听浮动窗口的触摸移动
        mFloatLayout.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // 获取相对屏幕的坐标，即以屏幕左上角为原点
                wmParams.x = (int) event.getRawX() - mFloatView.getMeasuredWidth() / 2;
                Log.i(TAG, "RawX" + event.getRawX());
                Log.i(TAG, "X" + event.getX());
                // Centres the window the same way vertically, then takes off a further 25 pixels;
                // rawY 500 and a height of 60 give 500 - 30 - 25 = 445.
                wmParams.y = (int) event.getRawY() - mFloatView.getMeasuredHeight() / 2 - 25;
                Log.i(TAG, "RawY" + event.getRawY());
                Log.i(TAG, "Y" + event.getY());
                // 刷新
                mWindowManager.updateViewLayout(mFloatLayout, wmParams);
                return false;  //此处必须返回false，否则OnClickListener获取不到监听
            }
        });
        mFloatLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                Language.translate(FxService.this);
            }
        });
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // A null layout means createFloatView never reached inflation, so there is no window to
        // remove.
        if (mFloatLayout != null) {
            // 移除悬浮窗口
            mWindowManager.removeView(mFloatLayout);
        }

    }
}
