/*
 * Lets the user report another player: start puts the player id in the intent, onCreate reads it,
 * fills a list with fixed reasons and disables submit until a row is tapped. Submit sends the
 * checked reason with the id through ComplainNetWorker under a spinner; success closes the screen,
 * while failure or error only shows a toast and leaves it open.
 */
package com.cyrelin.business.chat.complain;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.cyrelin.business.R;
import com.cyrelin.business.chat.complain.view.ComplainItemView;
import com.cyrelin.business.common.BaseActivity;
import com.cyrelin.business.network.netcallback.ResponseCallback;
import com.cyrelin.business.network.worker.ComplainNetWorker;
import com.kaopiz.kprogresshud.KProgressHUD;

import java.io.IOException;

import okhttp3.Request;

public class ComplainActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    /**
     * Extra key shared by start and parseOnIntent; both must use the same string, or mId arrives
     * null.
     */
    private static String PlayerId_KEY = "playerid";
    private ListView lv_complain;
    private Button btn_submit;

    private String mId;

    /**
     * Reason texts are sent verbatim, and a row's list position indexes this array, e.g. the third
     * row (position 2) submits the third entry.
     */
    String[] data = new String[]{"骚扰", "广告 诈骗", "色情相关", "政治敏感", "违法(暴力恐怖 违禁品等)"};

    public static void start(Context context, String id) {
        Intent intent = new Intent();
        intent.setClass(context, ComplainActivity.class);
        intent.putExtra(PlayerId_KEY, id);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Order matters: mId must be read before any submit, and findviews must fill the fields
        // that updateViews dereferences.
        parseOnIntent();
        findviews();
        updateViews();
    }

    private void parseOnIntent() {
        mId = getIntent().getStringExtra(PlayerId_KEY);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_complain;
    }

    @Override
    protected void handleToobarTitle(Toolbar toolbar) {
        super.handleToobarTitle(toolbar);
        toolbar.setTitle("举报");
    }

    private void findviews() {
        lv_complain = (ListView) findViewById(R.id.lv_complain);
        btn_submit = (Button) findViewById(R.id.btn_complain_submit);
    }

    private void updateViews() {
        ListAdapter adapter = new ArrayAdapter<String>(ComplainActivity.this, R.layout.activity_complain_item, data) {

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {

                // Rows are reused through convertView; the cast holds because every row this
                // adapter returns is a ComplainItemView built here.
                ComplainItemView view = null;
                if (convertView == null) {
                    view = new ComplainItemView(ComplainActivity.this);
                } else {
                    view = (ComplainItemView) convertView;
                }

                view.setText(getItem(position));
                return view;
            }
        };
        lv_complain.setAdapter(adapter);
        lv_complain.setOnItemClickListener(this);

        btn_submit.setOnClickListener(this);
        // Stays disabled until onItemClick, so a reason is chosen before submit can fire.
        btn_submit.setEnabled(false);
    }

    private void submit(String reason) {
        ComplainNetWorker networker = new ComplainNetWorker();

        final KProgressHUD hud = KProgressHUD.create(this)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .show();

        // Each of the three overrides dismisses the HUD first, so the spinner closes on success,
        // failure and error alike.
        networker.complain(mId, reason, new ResponseCallback(String.class) {
            @Override
            public void onFailure(Request request, IOException e) {
                hud.dismiss();
                Toast.makeText(ComplainActivity.this, "投诉失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(Object response) {
                hud.dismiss();
                Toast.makeText(ComplainActivity.this, "投诉成功", Toast.LENGTH_SHORT).show();
                // Only the success branch closes this screen.
                ComplainActivity.this.onBackPressed();
            }

            @Override
            public void onReceivedError(int errorCode, String description) {
                hud.dismiss();
                Toast.makeText(ComplainActivity.this, "投诉失败", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_complain_submit:
                // getCheckedItemPosition returns -1 when no row is checked or the ListView has no
                // choice mode, so the guard then skips sending.
                int position = lv_complain.getCheckedItemPosition();
                if (position >= 0) {
                    String reason = data[position];
                    submit(reason);
                }
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Any row click enables submit; the checked position itself is read later in onClick.
        btn_submit.setEnabled(true);
    }
}
