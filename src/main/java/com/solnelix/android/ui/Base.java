/*
 * Base activity for the app's screens: it registers each instance with AppManager while it lives,
 * exposes the shared AppService as service2, and replaces the support action bar with its own
 * inflated header. onCreate hides the support bar and inflates the header, using a variant with a
 * user button for MainInfoListActivity. onStart then inserts the header at the top of the
 * subclass's content, the first time only, and copies the support bar title into it. The protected
 * setters adjust the header's title, icons and unread badge, while onResume and onPause report
 * page visits to MobclickAgent and keep JPush running.
 */
package com.solnelix.android.ui;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.solnelix.android.AppManager;
import com.solnelix.android.R;
import com.solnelix.android.service.tong.AppService;
import com.umeng.analytics.MobclickAgent;

import uk.co.senab.actionbarpulltorefresh.extras.actionbarcompat.PullToRefreshAttacher;

/**
 * 所有的Activity的基类 <br>
 * <p>
 * 作用：<br>
 * 1、所有的activity都保存在{@link AppManager}中 <br>
 * 2、初始化ActionBar
 *
 * @see AppManager ;
 */
public abstract class Base extends ActionBarActivity {
    /**
     * Stays true until onStart has added the custom header once, so a restarted activity does not
     * add it twice.
     */
    public boolean actionBarNew;
    protected PullToRefreshAttacher mPullToRefreshAttacher;
    protected AppService service2;
    private String title;
    private ViewGroup actionBarContainer;
    private View actionBar;
    protected boolean DEBUG = false;
    private TextView titleView;
    private TextView unRead;
    protected ImageButton up;
    protected ImageButton dosome;
    protected TextView unReadUser;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate so it applies to the window the activity creates.
        setTheme(R.style.AppTheme_We);
        AppManager.getAppManager().addActivity(this);
        service2 = AppService.getInstance(this);
        actionBarNew = true;
        // When the activity is recreated, a saved title wins over the launching intent's "title"
        // extra; it is written back in onSaveInstanceState.
        if (savedInstanceState != null) {
            title = savedInstanceState.getString("title");
        } else {
            title = getIntent().getStringExtra("title");
        }
        super.onCreate(savedInstanceState);
        // The support bar stays hidden; the visible header is the separate view added to the
        // content in onStart.
        getSupportActionBar().hide();

        getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.actionbar_bg));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayUseLogoEnabled(false);
        getSupportActionBar().setDisplayShowHomeEnabled(false);

        ViewGroup customView = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.action_bar, null);
        getSupportActionBar().setCustomView(customView);

        mPullToRefreshAttacher = PullToRefreshAttacher.get(this);
        if (actionBar == null) {

            // The main list screen gets a header whose up_user button opens IActivity and whose
            // unread_user badge is exposed to subclasses as unReadUser.
            if (this instanceof MainInfoListActivity) {
                actionBar = LayoutInflater.from(this).inflate(R.layout.action_bar_main, null);
                actionBar.findViewById(R.id.up_user).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Base.this.startActivity(new Intent(Base.this, IActivity.class));
                    }
                });
                unReadUser = (TextView) actionBar.findViewById(R.id.unread_user);
            } else {
                actionBar = LayoutInflater.from(this).inflate(R.layout.action_bar, null);
            }

            if (actionBar != null) {
                up = (ImageButton) actionBar.findViewById(R.id.up);
                dosome = (ImageButton) actionBar.findViewById(R.id.dosome);
                unRead = (TextView) actionBar.findViewById(R.id.action_unread);
                titleView = (TextView) actionBar.findViewById(R.id.action_bar_title);
                up.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
            }

        }

    }

    @Override
    protected void onStart() {
        super.onStart();
        if (actionBarNew) {
            // Takes the first child of the content frame, which is the root of the layout set with
            // setContentView, so subclasses must call setContentView in onCreate or this child is
            // missing. Index 0 places the header above that layout.
            actionBarContainer = (ViewGroup) ((ViewGroup) getWindow().getDecorView().findViewById(android.R.id.content)).getChildAt(0);
            actionBarContainer.addView(actionBar, 0);
            // Copies whatever title subclasses set on the support bar in onCreate, such as a
            // string resource, into the visible header.
            titleView.setText(getSupportActionBar().getTitle());
            actionBarNew = false;
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }


    /**
     * The title and icon setters rely on titleView, dosome, up and unRead, which exist only after
     * onCreate.
     */
    protected void setActionBarTitle(int resid) {

        titleView.setText(resid);
    }

    protected void setAcitonBarTitleRightIcon(int resid) {
        Drawable drawable = getResources().getDrawable(resid);
        // A Drawable passed to setCompoundDrawables needs explicit bounds; here they are its
        // minimum size.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());

        titleView.setCompoundDrawables(null, null, drawable, null);
    }

    protected void setActionBarTitle(String title) {
        titleView.setText(title);
    }

    protected void setActionBarTitle(CharSequence title) {
        titleView.setText(title);
    }

    protected void setActionBarDoSomeIcon(int resid) {
        // Passing -1 hides the action button and also the unread badge beside it.
        if (resid == -1) {
            dosome.setVisibility(View.INVISIBLE);
            unRead.setVisibility(View.INVISIBLE);
        } else {
            dosome.setImageResource(resid);
            dosome.setVisibility(View.VISIBLE);
        }
    }

    protected void setActionBarDoSomeIconVisiblity(boolean visible) {

        if (visible) {
            dosome.setVisibility(View.VISIBLE);
        } else {
            dosome.setVisibility(View.INVISIBLE);
        }
    }

    protected void setActionBarUpIcon(int resid) {
        if (resid == -1) {
            up.setVisibility(View.INVISIBLE);
        } else {
            up.setImageResource(resid);
            dosome.setVisibility(View.VISIBLE);
        }
    }

    protected void setUnread(int count) {
        // A count of zero or less removes the badge from the layout with GONE; a count of 3 shows
        // the text "3".
        if (count > 0) {
            unRead.setVisibility(View.VISIBLE);
            unRead.setText(count + "");
        } else {
            unRead.setVisibility(View.GONE);
        }

    }

    protected View getActionBarDoSomeView() {
        return dosome;
    }

    protected void setActionBarDoSomeOnClickListener(View.OnClickListener listener) {
        dosome.setOnClickListener(listener);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The analytics page start and resume here pair with the page end and pause calls in
        // onPause.
        MobclickAgent.onPageStart(getClass().getName());
        MobclickAgent.onResume(this);
        JPushInterface.onResume(this);
        // Whenever any of these screens comes to the foreground, push delivery is restarted if it
        // had been stopped.
        if (JPushInterface.isPushStopped(this)) {
            JPushInterface.resumePush(this);
        }
    }

    public PullToRefreshAttacher getPullToRefreshAttacher() {
        return mPullToRefreshAttacher;
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(getClass().getName());
        MobclickAgent.onPause(this);
        JPushInterface.onPause(this);


    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("title", title);
    }

    public void back(View view) {
        finish();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home)
            finish();
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the entry added in onCreate so that AppManager holds only live activities.
        AppManager.getAppManager().removeActivity(this);

    }
}
