package com.cyrelin.business.common;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.cyrelin.business.R;

import butterknife.ButterKnife;
import butterknife.Unbinder;

/**
 * Base of the app's screens: sets the layout given by getLayoutResId() (none when it is 0), binds
 * the views with ButterKnife and sets up the toolbar. A layout may hold a Toolbar with id "toolbar"
 * and, inside it, a TextView with id "toolbar_right_text"; subclasses fill them in
 * handleToobarTitle and handleToolbarRightText. The toolbar's back arrow calls handleToolbarBack.
 */
public abstract class BaseActivity extends AppCompatActivity {

    protected Toolbar toolbar;
    protected TextView toolbarRightText;
    private Unbinder unbinder;

    protected abstract int getLayoutResId();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int layoutResId = getLayoutResId();
        if (layoutResId != 0) {
            setContentView(layoutResId);
            unbinder = ButterKnife.bind(this);
            if (toolbar != null) {
                handleToobarTitle(toolbar);
            }
            if (toolbarRightText != null) {
                handleToolbarRightText(toolbarRightText);
            }
        }
    }

    /**
     * Gives the toolbar a back arrow, except on the tab pages shown inside MainActivityGroup.
     * Subclasses call this first and then set their title.
     */
    protected void handleToobarTitle(Toolbar toolbar) {
        if (getParent() == null) {
            toolbar.setNavigationIcon(R.mipmap.back_normal);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    handleToolbarBack();
                }
            });
        }
    }

    /**
     * Subclasses set the text and action of the toolbar's right-hand text.
     */
    protected void handleToolbarRightText(TextView toolbarRightText) {
    }

    protected void handleToolbarBack() {
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (unbinder != null) {
            unbinder.unbind();
            unbinder = null;
        }
    }
}
