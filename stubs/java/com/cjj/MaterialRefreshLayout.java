/*
 * Stand-in for MaterialRefreshLayout (com.cjj), which is not served here: a FrameLayout wrapping
 * the list. There is no pull gesture; what the gesture would start is public:
 * autoRefresh() starts a refresh (the pull down at the top) and autoRefreshLoadMore() starts a
 * load-more (the pull up at the end, only when setLoadMore(true)). Each calls the listener once
 * and stays busy (isRefreshing() / isLoadingMore()) until the app calls finishRefresh() /
 * finishRefreshLoadMore().
 */
package com.cjj;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MaterialRefreshLayout extends FrameLayout {

    private MaterialRefreshListener listener;
    private boolean loadMore;
    private boolean refreshing;
    private boolean loadingMore;

    public MaterialRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setLoadMore(boolean loadMore) {
        this.loadMore = loadMore;
    }

    public void setMaterialRefreshListener(MaterialRefreshListener listener) {
        this.listener = listener;
    }

    public void autoRefresh() {
        if (refreshing || loadingMore) {
            return;
        }
        refreshing = true;
        listener.onRefresh(this);
    }

    public void autoRefreshLoadMore() {
        if (!loadMore || refreshing || loadingMore) {
            return;
        }
        loadingMore = true;
        listener.onRefreshLoadMore(this);
    }

    public void finishRefresh() {
        refreshing = false;
    }

    public void finishRefreshLoadMore() {
        loadingMore = false;
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    public boolean isLoadingMore() {
        return loadingMore;
    }
}
