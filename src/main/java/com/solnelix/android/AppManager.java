/*
 * Keeps a static stack of the activities registered with addActivity. They stay until
 * removeActivity drops them or finishAllActivity finishes every one still open and empties the
 * stack.
 */
package com.solnelix.android;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Stack;

/**
 * Keeps the open activities, so that all of them can be finished at once.
 */
public class AppManager {

	/**
	 * Static, so the stack is shared by the process and outlives any one activity.
	 */
	private static Stack<Activity> activityStack = new Stack<Activity>();

	private static AppManager instance;

	private AppManager() {
	}

	public static AppManager getAppManager() {
		if (instance == null) {
			instance = new AppManager();
		}
		return instance;
	}

	/**
	 * 添加Activity到堆栈
	 */
	public void addActivity(Activity activity) {
		activityStack.add(activity);
	}

	/**
	 * 从堆栈移除Activity
	 */
	public void removeActivity(Activity activity) {
		activityStack.remove(activity);
	}

	/**
	 * 结束所有Activity
	 */
	public void finishAllActivity() {
		// Loops over a copy, so the stack can change during the loop (for example, a finishing
		// activity removing itself) without a ConcurrentModificationException.
		for (Activity activity : new ArrayList<Activity>(activityStack)) {
			// Activities already finishing are skipped rather than finished twice.
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
		activityStack.clear();
	}
}
