// Stand-in for the paging grid library com.paging.gridview (PagingGridView): a GridView that asks its
// listener for the next page when its last item comes into view, while it has more items and is not
// loading: onLoadMoreItems when the user scrolled there, continueLoadMoreItems when a layout (a page too
// short to fill the grid) shows the end without any scrolling.
package com.paging.gridview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.GridView;

import java.util.List;

public class PagingGridView extends GridView {

    public interface Pagingable {
        /** The user scrolled to the last item. */
        void onLoadMoreItems();

        /** The grid is laid out with its last item visible: fetch the next page to fill it. */
        void continueLoadMoreItems();
    }

    private boolean isLoading;
    private boolean hasMoreItems;
    private Pagingable pagingableListener;
    private int scrollState = OnScrollListener.SCROLL_STATE_IDLE;

    public PagingGridView(Context context) {
        super(context);
        init();
    }

    public PagingGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        super.setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int state) {
                scrollState = state;
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (scrollState != SCROLL_STATE_IDLE && canLoadMore()) {
                    isLoading = true;
                    pagingableListener.onLoadMoreItems();
                }
            }
        });
    }

    @Override
    protected void layoutChildren() {
        super.layoutChildren();
        if (canLoadMore()) {
            isLoading = true;
            pagingableListener.continueLoadMoreItems();
        }
    }

    private boolean canLoadMore() {
        int count = getAdapter() == null ? 0 : getAdapter().getCount();
        return count > 0 && getLastVisiblePosition() == count - 1
                && hasMoreItems && !isLoading && pagingableListener != null;
    }

    public void setHasMoreItems(boolean hasMoreItems) {
        this.hasMoreItems = hasMoreItems;
    }

    public void setIsLoading(boolean isLoading) {
        this.isLoading = isLoading;
    }

    public void setPagingableListener(Pagingable pagingableListener) {
        this.pagingableListener = pagingableListener;
    }

    /** Ends a page load. newItems is not used: the caller fills its own adapter. */
    public void onFinishLoading(boolean hasMoreItems, List<?> newItems) {
        setHasMoreItems(hasMoreItems);
        setIsLoading(false);
    }
}
