/*
 * Screen that loads a fixed privacy-policy page into a WebView. onCreate binds the view after
 * super.onCreate, then configures the WebView settings and starts the load.
 */
package com.cyrelin.business.center;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.cyrelin.business.R;
import com.cyrelin.business.common.BaseActivity;

/**
 * Description:     隐私协议界面
 */
public class PrivacyActivity extends BaseActivity {
    public static final String privacyUrl = "http://www.demo-site.example/privacy.html";

    private WebView wv_privacy;

    public static void start(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, PrivacyActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        /*find views*/
        findviews();

        /*WebView 动态装配*/
        updateView();
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_privacy;
    }

    @Override
    protected void handleToobarTitle(Toolbar toolbar) {
        super.handleToobarTitle(toolbar);
        toolbar.setTitle(R.string.title_activity_privacy);
    }

    private void findviews() {
        wv_privacy = (WebView) findViewById(R.id.wv_privacy);
    }

    private void updateView() {
        WebSettings webSettings = wv_privacy.getSettings();
        // A wide viewport together with overview mode lets a page laid out for a wide screen zoom
        // out to fit the display when it loads.
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);

        // JavaScript is turned on so that scripted parts of the page run.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportZoom(true);
        // Pinch zoom works through the built-in controls, while the on-screen zoom buttons stay
        // hidden.
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(false);
        // All settings are applied before loadUrl so they take effect for this page.
        wv_privacy.loadUrl(privacyUrl);
    }
}
