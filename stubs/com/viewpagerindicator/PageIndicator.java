// Stand-in for ViewPagerIndicator's com.viewpagerindicator.PageIndicator: a view that shows which page of
// a ViewPager is current.
package com.viewpagerindicator;

import android.support.v4.view.ViewPager;

public interface PageIndicator {

    /** Binds the indicator to the pager, whose adapter is already set. */
    void setViewPager(ViewPager view);

    /** Moves the pager, and the indicator with it, to the given page. */
    void setCurrentItem(int item);
}
