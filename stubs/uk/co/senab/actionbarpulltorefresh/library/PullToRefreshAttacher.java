/*
 * Stand-in for ActionBar-PullToRefresh's uk.co.senab.actionbarpulltorefresh.library.PullToRefreshAttacher
 * (Chris Banes), written from the app's calls only: addRefreshableView, setRefreshing,
 * setRefreshComplete and the nested OnRefreshListener. It draws no header: it watches the touch
 * events of each refreshable view and starts a refresh when the user pulls the view down from its top.
 */
package uk.co.senab.actionbarpulltorefresh.library;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;

public class PullToRefreshAttacher {

    /** Distance, in dp, a pull must travel downwards from the top of the view to start a refresh. */
    private static final int PULL_DISTANCE_DP = 80;

    public interface OnRefreshListener {
        void onRefreshStarted(View view);
    }

    private final float pullDistance;
    private boolean refreshing;

    protected PullToRefreshAttacher(Activity activity) {
        pullDistance = PULL_DISTANCE_DP * activity.getResources().getDisplayMetrics().density;
    }

    public void addRefreshableView(final View view, final OnRefreshListener listener) {
        view.setOnTouchListener(new View.OnTouchListener() {
            private float startY = Float.NaN;
            private boolean pulledFar;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    pulledFar = false;
                    startY = isAtTop(v) ? event.getY() : Float.NaN;
                    break;
                case MotionEvent.ACTION_MOVE:
                    // A drag that scrolls the view back to its top starts the pull from there.
                    if (Float.isNaN(startY)) {
                        if (isAtTop(v)) {
                            startY = event.getY();
                        }
                    } else if (event.getY() < startY) {
                        startY = isAtTop(v) ? event.getY() : Float.NaN;
                        pulledFar = false;
                    } else if (event.getY() - startY >= pullDistance) {
                        pulledFar = true;
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    // The refresh starts only when the finger lifts after a long enough pull; the
                    // library, by default, starts it during the move, as soon as the pull passes
                    // its threshold.
                    if (pulledFar && !refreshing) {
                        refreshing = true;
                        listener.onRefreshStarted(v);
                    }
                    startY = Float.NaN;
                    pulledFar = false;
                    break;
                case MotionEvent.ACTION_CANCEL:
                    startY = Float.NaN;
                    pulledFar = false;
                    break;
                }
                // The view still handles the event itself (scrolling, item clicks).
                return false;
            }
        });
    }

    /**
     * Marks the attacher as refreshing or not. It does not call the listener: the callers start
     * their first load themselves and call this only to show that a load is running.
     */
    public void setRefreshing(boolean refreshing) {
        this.refreshing = refreshing;
    }

    /** Ends the current refresh, so the next pull starts a new one. */
    public void setRefreshComplete() {
        refreshing = false;
    }

    private static boolean isAtTop(View view) {
        if (view instanceof AbsListView) {
            AbsListView list = (AbsListView) view;
            if (list.getChildCount() == 0) {
                return true;
            }
            return list.getFirstVisiblePosition() == 0
                    && list.getChildAt(0).getTop() >= list.getPaddingTop();
        }
        return view.getScrollY() <= 0;
    }
}
