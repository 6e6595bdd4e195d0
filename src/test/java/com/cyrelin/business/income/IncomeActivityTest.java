package com.cyrelin.business.income;

import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.cjj.MaterialRefreshLayout;
import com.cyrelin.business.LoggedInTestCase;
import com.cyrelin.business.R;
import com.cyrelin.business.income.adapter.IncomeAdapter;
import com.cyrelin.business.util.MoneyShowUtil;
import com.cyrelin.business.util.TimestampUtil;
import com.cyrelin.stub.ApiServer;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.net.URI;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Income history: total, rows under month headers, 10 a page; a row's detail opens the chat with the payer. */
public class IncomeActivityTest extends LoggedInTestCase {

    private ApiServer.Account account;
    private IncomeActivity activity;
    private StickyListHeadersListView list;
    private MaterialRefreshLayout refresh;

    private void open() throws Exception {
        account = logIn();
        server.seedIncomes(account);
        activity = Robolectric.buildActivity(IncomeActivity.class).setup().get();
        list = (StickyListHeadersListView) activity.findViewById(R.id.lv_income);
        refresh = (MaterialRefreshLayout) activity.findViewById(R.id.refresh_income);
        idleUntil(() -> list.getAdapter().getCount() == 10);
    }

    private void pull(boolean more) throws Exception {
        if (more) refresh.autoRefreshLoadMore(); else refresh.autoRefresh();
        idleUntil(() -> !refresh.isRefreshing() && !refresh.isLoadingMore());
    }

    private static String text(TextView view) {
        return view.getText().toString();
    }

    @Test
    public void totalMonthHeadersPagesAndDetail() throws Exception {
        open();
        long total = 0;
        Set<Integer> months = new HashSet<>();
        for (int i = 0; i < account.incomes.size(); i++) {
            total += (Long) account.incomes.get(i).get("consume");
            if (i < 10) months.add(TimestampUtil.getMonth((Long) account.incomes.get(i).get("time") * 1000));
        }
        assertEquals(MoneyShowUtil.getMoneyStr(total), text((TextView) activity.findViewById(R.id.tv_account_center_remain)));
        IncomeAdapter adapter = (IncomeAdapter) list.getAdapter();
        Set<Long> headers = new HashSet<>();
        for (int i = 0; i < 10; i++) headers.add(adapter.getHeaderId(i));
        assertEquals(months.size(), headers.size());
        TextView month = (TextView) adapter.getHeaderView(0, null, list).findViewById(R.id.tv_account_center_month);
        assertEquals(TimestampUtil.getMonth((Long) account.incomes.get(0).get("time") * 1000) + "月", text(month));

        pull(true);
        assertEquals(14, list.getAdapter().getCount());
        pull(false);
        assertEquals(10, list.getAdapter().getCount());

        list.getWrappedList().performItemClick(null, 1, 1);
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(IncomeDetailActivity.class.getName(), detail.getComponent().getClassName());
        IncomeDetailActivity page = Robolectric.buildActivity(IncomeDetailActivity.class, detail).setup().get();
        Map<String, Object> first = account.incomes.get(0);
        assertEquals("+" + MoneyShowUtil.getMoneyStr((Long) first.get("consume")),
                text((TextView) page.findViewById(R.id.tv_income_amount)));
        assertEquals("ID " + first.get("uid"), text((TextView) page.findViewById(R.id.tv_incomedetail_uid)));
        page.findViewById(R.id.ll_billDetail_arrow).performClick();
        Intent chat = shadowOf(page).getNextStartedActivity();
        assertEquals(String.valueOf(first.get("uid")), chat.getData().getQueryParameter("targetId"));
        assertEquals(first.get("nickname"), chat.getData().getQueryParameter("title"));
    }

    @Test
    public void loadMoreAfterANetworkFailureAsksForTheSamePage() throws Exception {
        open();
        int port = new URI(server.url()).getPort();
        server.stop();
        try {
            pull(true);
        } finally {
            server.start(port);
        }
        pull(true);
        assertEquals(14, list.getAdapter().getCount());
    }

    @Test
    public void failedRefreshEmptiesTheListAndItStillLaysOut() throws Exception {
        open();
        server.forceStatus(500, "服务器错误");
        pull(false);
        assertEquals(0, list.getAdapter().getCount());
        ListView rows = list.getWrappedList();
        rows.layout(0, 1, 480, 801); // moved by its parent, as the refresh layout does, without a new measure
        assertEquals(1, rows.getCount()); // the header only
    }

    @Test
    public void typeOneRowDrawnIntoARecycledCallRowShowsNoneOfTheCallsText() throws Exception {
        open();
        server.addIncome(account, server.account(20001L), 1, System.currentTimeMillis() / 1000, 0, 0);
        pull(false);
        ListAdapter adapter = list.getAdapter();
        View row = adapter.getView(0, adapter.getView(1, null, list.getWrappedList()), list.getWrappedList());
        for (int id : new int[]{R.id.tv_account_center_title, R.id.tv_account_center_name, R.id.tv_account_center_amount}) {
            assertEquals("", text((TextView) row.findViewById(id)));
        }
    }
}
