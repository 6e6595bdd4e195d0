/*
 * A list row pairing a text label with a radio button, exposing Checkable so a ListView's checked
 * state drives the radio button.
 */
package com.cyrelin.business.chat.complain.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.Checkable;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyrelin.business.R;

public class ComplainItemView extends RelativeLayout implements Checkable {

    private TextView mTextView;
    private RadioButton mRadioButton;

    public ComplainItemView(Context context) {
        super(context);
        // Inflates the row layout into this view itself (attachToRoot true), so the label and
        // radio button are its children and can be found right after.
        LayoutInflater.from(context).inflate(R.layout.activity_complain_item, this, true);
        mTextView = (TextView) findViewById(R.id.tv_complainitem_text);
        mRadioButton = (RadioButton) findViewById(R.id.radiobutton_complainitem);
    }

    public ComplainItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.activity_complain_item, this, true);
        mTextView = (TextView) findViewById(R.id.tv_complainitem_text);
        mRadioButton = (RadioButton) findViewById(R.id.radiobutton_complainitem);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    /**
     * Sets the displayed reason text; the adapter calls it on each bind, for new and reused rows.
     */
    public void setText(String text){
        mTextView.setText(text);
    }

    /**
     * Each Checkable method delegates to the radio button, so the radio's state is the row's
     * checked state.
     */
    @Override
    public void setChecked(boolean checked) {
        mRadioButton.setChecked(checked);
    }

    @Override
    public boolean isChecked() {
        return mRadioButton.isChecked();
    }

    @Override
    public void toggle() {
        mRadioButton.toggle();
    }
}
