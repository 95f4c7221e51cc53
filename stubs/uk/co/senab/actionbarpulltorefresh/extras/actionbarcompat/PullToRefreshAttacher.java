/*
 * Stand-in for ActionBar-PullToRefresh's actionbarcompat extra,
 * uk.co.senab.actionbarpulltorefresh.extras.actionbarcompat.PullToRefreshAttacher: the attacher for
 * an ActionBarActivity, obtained with get(Activity). All the work is in the library class.
 */
package uk.co.senab.actionbarpulltorefresh.extras.actionbarcompat;

import android.app.Activity;

public class PullToRefreshAttacher extends uk.co.senab.actionbarpulltorefresh.library.PullToRefreshAttacher {

    public static PullToRefreshAttacher get(Activity activity) {
        // Builds a plain attacher; unlike the library's actionbarcompat extra, it adds no
        // ActionBarCompat header handling.
        return new PullToRefreshAttacher(activity);
    }

    protected PullToRefreshAttacher(Activity activity) {
        super(activity);
    }
}
