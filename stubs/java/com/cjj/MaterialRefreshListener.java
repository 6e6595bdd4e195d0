/*
 * Stand-in for MaterialRefreshListener of MaterialRefreshLayout (com.cjj), which is not served
 * here: what MaterialRefreshLayout calls when a refresh or a load-more starts.
 */
package com.cjj;

public interface MaterialRefreshListener {

    void onRefresh(MaterialRefreshLayout materialRefreshLayout);

    void onRefreshLoadMore(MaterialRefreshLayout materialRefreshLayout);
}
