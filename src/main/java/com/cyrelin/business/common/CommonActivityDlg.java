/*
 * Logs the user out and shows a one-button message screen. On creation it shuts down ULSService
 * and clears stored users, then fills the title, tip and button text from optional intent extras.
 * Any empty or missing extra keeps the layout's default text. Every call to finish, whether from
 * the button or the default back handling, starts LoginActivity in a fresh task, so the user
 * always ends up at login.
 */
package com.cyrelin.business.common;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.cyrelin.business.R;
import com.cyrelin.business.account.LoginActivity;
import com.cyrelin.business.account.config.UserManager;
import com.pelvaren.sdk.api.ULSService;

public class CommonActivityDlg extends Activity {

    /**
     * Extra keys that callers put in the intent; onCreate reads each one with getString.
     */
    public static final String commonTitleText = "commonTitleText";
    public static final String commonTipsText = "commonTipsText";
    public static final String commonButtonText = "commonButtonText";



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Logout runs as soon as the screen is created, before any layout work, so it takes effect
        // even if the button is never pressed.
        ULSService.unInit();
        UserManager.getInstance().clearUsers();

        setContentView(R.layout.activity_common_dlg);

        Intent intent = getIntent();


        Button btnConfirm = (Button)findViewById(com.cyrelin.business.R.id.btn_ok);
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        TextView textTitle = (TextView)findViewById(R.id.text_line_1);
        TextView textTips = (TextView)findViewById(R.id.text_line_2);

        // getExtras is null when the intent carries no extras; the layout's own texts then stay.
        if (intent != null && intent.getExtras() != null) {
            Bundle bundle = intent.getExtras();
            String strTitle = bundle.getString(commonTitleText);
            String strTips = bundle.getString(commonTipsText);
            String strBtnText = bundle.getString(commonButtonText);
            if (!TextUtils.isEmpty(strTitle)) {
                textTitle.setText(strTitle);
            }
            if (!TextUtils.isEmpty(strTips)) {
                textTips.setText(strTips);
            }
            if (!TextUtils.isEmpty(strBtnText)) {
                btnConfirm.setText(strBtnText);
            }
        }

    }

    @Override
    public void finish() {
        Intent intent = new Intent(this, LoginActivity.class);
        // NEW_TASK with CLEAR_TASK removes every activity already in the task, so back from login
        // cannot return to screens of the logged-out session.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        // Called after startActivity so that it sets the animation for this switch.
        this.overridePendingTransition(R.anim.dialog_enter, R.anim.dialog_exit);
        super.finish();
    }
}
