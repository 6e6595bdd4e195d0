/*
 * Hosts the app's three tabs (chat, explore, center) inside one ActivityGroup, embedding each
 * tab's activity view into a shared FrameLayout through ActivityGroupManager. A tab click marks
 * its icon selected, hides its badge, and swaps in content only if LoginRegisterCtrl.handleLogin
 * returns true. On create it opens the chat tab, loads config, and starts an async version check
 * whose update dialog is kept so it can be dismissed on destroy. While logged in, a RongIM
 * unread-count listener for private chats drives the chat badge.
 */
package com.cyrelin.business;

import android.app.ActivityGroup;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyrelin.business.account.config.LoginRegisterCtrl;
import com.cyrelin.business.account.config.UserManager;
import com.cyrelin.business.account.model.element.Version;
import com.cyrelin.business.account.model.entity.VersionEntity;
import com.cyrelin.business.center.CenterActivity;
import com.cyrelin.business.chat.avchat.SoundPlayer;
import com.cyrelin.business.chat.custom.RecentContactActivity;
import com.cyrelin.business.explore.ExploreActivity;
import com.cyrelin.business.network.netcallback.ResponseCallback;
import com.cyrelin.business.network.netutil.DeviceUtil;
import com.cyrelin.business.network.worker.SettingNetWorker;
import com.cyrelin.business.util.VersionUtil;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;

import java.io.IOException;

import okhttp3.Request;

public class MainActivityGroup extends ActivityGroup implements View.OnClickListener {
    private LinearLayout ll_tab_menu_explore, ll_tab_menu_chat, ll_tab_menu_center;
    private ImageView tv_explore, tv_chat, tv_center;
    private TextView tv_explore_num, tv_chat_num, tv_center_num;
    private static final String EXPLORE = "explore";
    private static final String CHAT = "chat";
    private static final String CENTER = "center";
    private ActivityGroupManager manager = null;
    private FrameLayout container = null;

    private Dialog dialog;

    /**
     * The intent carries no flags, so the caller's task and launch mode decide whether a new
     * instance is made.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, MainActivityGroup.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group);
        initView();
        // This must come after initView, because the click goes through onClick, which needs the
        // listeners, icons and manager that initView sets up.
        ll_tab_menu_chat.performClick();
        //初始化系统参数
        LoginRegisterCtrl.getInstance().initCfg();
        //启动检测版本更新
        checkVersion(this);

        // 如果APP启动时正在播放响铃或通知声音，则停止
        SoundPlayer.instance(this).stop();
    }

    /**
     * Back sends the user to the home screen instead of finishing, so the tab host and its
     * embedded activities stay alive.
     */
    @Override
    public void onBackPressed() {
        Intent i = new Intent(Intent.ACTION_MAIN);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.addCategory(Intent.CATEGORY_HOME);
        startActivity(i);
    }

    /**
     * 检测版本更新
     */
    private void checkVersion(final Context context) {
        SettingNetWorker networker = new SettingNetWorker();
        networker.checkVersion(new ResponseCallback(VersionEntity.class) {
            @Override
            public void onReceivedError(int errorCode, String description) {
            }

            @Override
            public void onResponse(Object response) {
                final VersionEntity entity = (VersionEntity) response;
                // A null entity or null data ends the check quietly; network errors and failures
                // are ignored too.
                if (entity != null && entity.getData() != null) {
                    Version v = entity.getData();

                    // The -1 branch is the only one that acts: it posts an update notification and
                    // shows a dialog with the same content and download URL. Results 0 and 1 do
                    // nothing.
                    int resultCode = VersionUtil.compare(DeviceUtil.getVersionName(), v.getVersion());
                    switch (resultCode) {
                        case -1://需要更新
                            VersionUtil versionUtil = new VersionUtil();
                            versionUtil.showNotification(context, v.getContent(),
                                    v.getUrl());
                            // The dialog is kept in a field so onDestroy can dismiss it, in case
                            // the activity goes away while it is showing.
                            dialog = versionUtil.showDialogs(MainActivityGroup.this, v.getContent(), v.getUrl());
                            break;
                        case 0:
                            break;

                        case 1:
                            break;
                    }

                }
            }

            @Override
            public void onFailure(Request request, IOException e) {
            }
        });
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // Any new intent sent to a running instance always switches to the explore tab.
        ll_tab_menu_explore.performClick();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The listener is registered on every resume, but only for a logged-in user with a RongIM
        // instance available, and only for PRIVATE conversations.
        if (UserManager.getInstance().isLogin()
                && RongIM.getInstance() != null) {
            RongIM.getInstance().setOnReceiveUnreadCountChangedListener(new RongIM.OnReceiveUnreadCountChangedListener() {
                @Override
                public void onMessageIncreased(int i) {
                    // A positive count shows the chat badge only when the chat tab is not the one
                    // in view; a count of zero or less always hides it.
                    if (i > 0) {
                        if (!tv_chat.isSelected()) {
                            tv_chat_num.setVisibility(View.VISIBLE);
                        }
                    } else {
                        tv_chat_num.setVisibility(View.INVISIBLE);
                    }
                }
            }, Conversation.ConversationType.PRIVATE);
        }
    }

    @Override
    protected void onDestroy() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }

        super.onDestroy();
    }

    private void initView() {
        ll_tab_menu_explore = (LinearLayout) findViewById(R.id.ll_tab_menu_explore);
        ll_tab_menu_chat = (LinearLayout) findViewById(R.id.ll_tab_menu_chat);
        ll_tab_menu_center = (LinearLayout) findViewById(R.id.ll_tab_menu_center);

        tv_explore = (ImageView) findViewById(R.id.tv_tab_menu_explore);
        tv_chat = (ImageView) findViewById(R.id.tv_tab_menu_chat);
        tv_center = (ImageView) findViewById(R.id.tv_tab_menu_presoncenter);

        tv_explore_num = (TextView) findViewById(R.id.tv_tab_menu_explore_num);
        tv_chat_num = (TextView) findViewById(R.id.tv_tab_menu_chat_num);
        tv_center_num = (TextView) findViewById(R.id.tv_tab_menu_center_num);

        ll_tab_menu_center.setOnClickListener(this);
        ll_tab_menu_explore.setOnClickListener(this);
        ll_tab_menu_chat.setOnClickListener(this);

        // The container must be given to the manager before any switchActivity call, because
        // showContainer puts tab views into it.
        manager = new ActivityGroupManager();
        container = (FrameLayout) findViewById(R.id.content);
        manager.setContainer(container);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_tab_menu_chat:
                unselectTabs();
                tv_chat.setSelected(true);
                tv_chat_num.setVisibility(View.INVISIBLE);
                // handleLogin gets this activity and its class. When it returns false, the tab is
                // still highlighted but its content is not swapped in.
                if (LoginRegisterCtrl.getInstance().handleLogin(this, MainActivityGroup.class)) {
                    // The numbers passed in are 0 for chat, 1 for explore and 2 for center;
                    // together with the string id, they choose the slot in ActivityGroupManager.
                    switchActivity(0, CHAT, RecentContactActivity.class);
                }
                break;
            case R.id.ll_tab_menu_explore:
                unselectTabs();
                tv_explore.setSelected(true);
                tv_explore_num.setVisibility(View.INVISIBLE);
                if (LoginRegisterCtrl.getInstance().handleLogin(this, MainActivityGroup.class)) {
                    switchActivity(1, EXPLORE, ExploreActivity.class);
                }
                break;
            case R.id.ll_tab_menu_center:
                unselectTabs();
                tv_center.setSelected(true);
                tv_center_num.setVisibility(View.INVISIBLE);

                if (LoginRegisterCtrl.getInstance().handleLogin(MainActivityGroup.this, MainActivityGroup.class)) {
                    switchActivity(2, CENTER, CenterActivity.class);
                }

                break;
        }
    }

    private void unselectTabs() {
        tv_explore.setSelected(false);
        tv_chat.setSelected(false);
        tv_center.setSelected(false);
    }

    private View getActivityView(String activityName, Class<?> activityClass) {
        // The string id names the embedded activity in the LocalActivityManager, so each tab
        // always uses the same id; the activity's window decor view becomes the tab content.
        return getLocalActivityManager().startActivity(activityName, new Intent(this, activityClass)).getDecorView();
    }

    private void switchActivity(int num, String activityName, Class<?> activityClass) {
        manager.showContainer(num, getActivityView(activityName, activityClass));
    }

}
