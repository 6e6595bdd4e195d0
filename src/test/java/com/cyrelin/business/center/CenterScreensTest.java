package com.cyrelin.business.center;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.cyrelin.business.LoggedInTestCase;
import com.cyrelin.business.R;
import com.cyrelin.business.account.LoginActivity;
import com.cyrelin.business.account.config.UserManager;
import com.cyrelin.stub.ApiServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The screens behind the center's rows: feedback, about, settings and the privacy page. */
public class CenterScreensTest extends LoggedInTestCase {

    @Test
    public void feedbackRefusesEmptyTextSendsTextAndCloses() throws Exception {
        ApiServer.Account account = logIn();
        final FeedbackActivity activity = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        activity.findViewById(R.id.btn_feedback_submit).performClick();
        assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());
        ((EditText) activity.findViewById(R.id.et_feedback)).setText("通话有回声");
        activity.findViewById(R.id.btn_feedback_submit).performClick();
        idleUntil(activity::isFinishing);
        assertEquals(1, server.feedbacks().size());
        assertEquals("通话有回声", server.feedbacks().get(0).get("content"));
        assertEquals(String.valueOf(account.uid), server.feedbacks().get(0).get("uid"));
        assertEquals("示例团队已经收到了您的反馈", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void feedbackRefusedByTheServerKeepsTheScreen() throws Exception {
        logIn();
        FeedbackActivity activity = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.et_feedback)).setText("建议");
        server.forceStatus(1004, "缺少参数 content");
        activity.findViewById(R.id.btn_feedback_submit).performClick();
        idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertFalse(activity.isFinishing());
        assertEquals("建议", ((EditText) activity.findViewById(R.id.et_feedback)).getText().toString());
    }

    @Test
    public void aboutShowsTheVersion() {
        AboutusActivity activity = Robolectric.buildActivity(AboutusActivity.class).setup().get();
        assertEquals("1.2.1 版本", ((TextView) activity.findViewById(R.id.tv_version)).getText().toString());
    }

    @Test
    public void settingsOpenThePrivacyPageAndSwitchAccount() {
        logIn();
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(R.id.rl_setting_privacy).performClick();
        Intent privacy = shadowOf(settings).getNextStartedActivity();
        assertEquals(PrivacyActivity.class.getName(), privacy.getComponent().getClassName());
        PrivacyActivity page = Robolectric.buildActivity(PrivacyActivity.class, privacy).setup().get();
        WebView web = (WebView) page.findViewById(R.id.wv_privacy);
        assertEquals(PrivacyActivity.privacyUrl, shadowOf(web).getLastLoadedUrl());
        assertTrue(web.getSettings().getJavaScriptEnabled());

        settings.findViewById(R.id.btn_setting_switch_account).performClick();
        Intent login = shadowOf(settings).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertTrue((login.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertFalse(UserManager.getInstance().isLogin());
        assertTrue(settings.isFinishing());
    }
}
