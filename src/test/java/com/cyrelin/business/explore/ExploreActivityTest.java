package com.cyrelin.business.explore;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;

import com.cjj.MaterialRefreshLayout;
import com.cyrelin.business.LoggedInTestCase;
import com.cyrelin.business.R;
import com.cyrelin.business.network.networkdata.UserDetailData;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.net.URI;
import java.util.HashSet;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Explore: a tab and a page per category; each page lists users 10 at a time. */
public class ExploreActivityTest extends LoggedInTestCase {

    private static ExploreActivity start() throws Exception {
        final ExploreActivity activity = Robolectric.buildActivity(ExploreActivity.class).setup().get();
        idleUntil(() -> activity.findViewById(R.id.div_result).getVisibility() == View.VISIBLE
                || activity.findViewById(R.id.div_loadfaile).getVisibility() == View.VISIBLE);
        return activity;
    }

    private static TabLayout tabs(ExploreActivity activity) {
        return (TabLayout) activity.findViewById(R.id.tabs_explore);
    }

    /** The page the user sees, once its first 10 users are listed. */
    private static View firstPage(ExploreActivity activity) throws Exception {
        Fragment shown = null;
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f != null && f.getUserVisibleHint()) shown = f;
        }
        final ListView list = (ListView) shown.getView().findViewById(R.id.lv_explore_active);
        idleUntil(() -> list.getAdapter().getCount() == 10);
        return shown.getView();
    }

    private static Set<Integer> uids(ListView list) {
        Set<Integer> uids = new HashSet<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            uids.add(((UserDetailData) list.getAdapter().getItem(i)).getUid());
        }
        return uids;
    }

    private static void pull(final MaterialRefreshLayout refresh, boolean more) throws Exception {
        if (more) refresh.autoRefreshLoadMore(); else refresh.autoRefresh();
        idleUntil(() -> !refresh.isRefreshing() && !refresh.isLoadingMore());
    }

    @Test
    public void failedLoadOffersReload() throws Exception {
        server.forceStatus(500, "服务器错误");
        ExploreActivity activity = start();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.div_loadfaile).getVisibility());
        assertEquals(0, tabs(activity).getTabCount());
        activity.findViewById(R.id.btn_reload).performClick();
        idleUntil(() -> tabs(activity).getTabCount() == 3);
        assertEquals(View.GONE, activity.findViewById(R.id.div_loadfaile).getVisibility());
    }

    @Test
    public void tabPerCategoryPagesLoadMoreWithoutDuplicatesRefreshAndOpenTheChat() throws Exception {
        logIn();
        // the first user is hidden for the first page and back for the next: that page then repeats a user
        server.account(20001L).role = 1;
        ExploreActivity activity = start();
        assertEquals("女生", tabs(activity).getTabAt(1).getText().toString());
        ViewPager pager = (ViewPager) activity.findViewById(R.id.viewpager_explore);
        assertEquals(3, pager.getAdapter().getCount());
        View page = firstPage(activity);
        server.account(20001L).role = 0;
        ListView list = (ListView) page.findViewById(R.id.lv_explore_active);
        MaterialRefreshLayout refresh = (MaterialRefreshLayout) page.findViewById(R.id.refresh);
        pull(refresh, true);
        assertEquals(19, list.getAdapter().getCount());
        assertEquals(19, uids(list).size());
        pull(refresh, false);
        assertEquals(10, list.getAdapter().getCount());
        assertTrue(uids(list).contains(20001));

        list.performItemClick(null, 3, 3);
        Intent chat = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, chat.getAction());
        assertEquals("20004", chat.getData().getQueryParameter("targetId"));
        assertEquals("玩家4", chat.getData().getQueryParameter("title"));
        tabs(activity).getTabAt(2).select();
        assertEquals(2, pager.getCurrentItem());
    }

    @Test
    public void loadMoreAfterANetworkFailureAsksForTheSamePage() throws Exception {
        View page = firstPage(start());
        ListView list = (ListView) page.findViewById(R.id.lv_explore_active);
        MaterialRefreshLayout refresh = (MaterialRefreshLayout) page.findViewById(R.id.refresh);
        int port = new URI(server.url()).getPort();
        server.stop();
        try {
            pull(refresh, true);
        } finally {
            server.start(port);
        }
        pull(refresh, true);
        assertEquals(20, list.getAdapter().getCount());
        assertEquals(20, uids(list).size());
        assertTrue(uids(list).contains(20011));
    }

    @Test
    public void failedRefreshEmptiesThePageAndItStillLaysOut() throws Exception {
        View page = firstPage(start());
        ListView list = (ListView) page.findViewById(R.id.lv_explore_active);
        server.forceStatus(500, "服务器错误");
        pull((MaterialRefreshLayout) page.findViewById(R.id.refresh), false);
        assertEquals(0, list.getAdapter().getCount());
        list.layout(0, 1, 480, 801); // moved by its parent, as the refresh layout does, without a new measure
        assertEquals(0, list.getCount());
    }
}
