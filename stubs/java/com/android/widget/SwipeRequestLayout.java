// Stand-in for the outside Android toolkit's SwipeRequestLayout (not served by any registry): a
// SwipeRefreshLayout that reports a pull-down as onSwipeRefresh and a list scrolled to its last
// row as onSwipeLoad (the next page).
package com.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

public class SwipeRequestLayout extends SwipeRefreshLayout {

    public interface OnSwipeRefreshListener {
        void onSwipeRefresh();
    }

    public interface OnSwipeLoadListener {
        void onSwipeLoad();
    }

    private OnSwipeRefreshListener onSwipeRefreshListener;
    private OnSwipeLoadListener onSwipeLoadListener;

    public SwipeRequestLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A listener set later with setOnRefreshListener takes the pull-down instead.
        setOnRefreshListener(() -> {
            if (onSwipeRefreshListener != null) {
                onSwipeRefreshListener.onSwipeRefresh();
            }
        });
    }

    public void setOnSwipeRefreshListener(OnSwipeRefreshListener listener) {
        onSwipeRefreshListener = listener;
    }

    public void setOnSwipeLoadListener(OnSwipeLoadListener listener) {
        onSwipeLoadListener = listener;
    }

    /** Watches a list child: when a scroll or fling comes to rest on the last row, load more. */
    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        if (!(child instanceof AbsListView)) {
            return;
        }
        ((AbsListView) child).setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                int count = view.getCount();
                if (scrollState == SCROLL_STATE_IDLE && onSwipeLoadListener != null && !isRefreshing()
                        && count > 0 && view.getLastVisiblePosition() == count - 1) {
                    onSwipeLoadListener.onSwipeLoad();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
    }
}
