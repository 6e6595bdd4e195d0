/*
 * Connects RetrievalPasswordActivity's phone, SMS code and password inputs, its message text and
 * its two buttons to the activity's fields. The four views that need no listener are found and
 * cast in a single call. The SMS button and the reset button get debounced listeners that call
 * getSms and retrieval. unbind runs the base unbind, nulls all six fields and removes both
 * listeners.
 */
package com.cyrelin.business.account;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import com.cyrelin.business.R;
import com.cyrelin.business.common.BaseActivity$$ViewBinder;
import com.cyrelin.business.view.ClearableEditText;

public class RetrievalPasswordActivity$$ViewBinder<T extends RetrievalPasswordActivity> extends BaseActivity$$ViewBinder<T> {
    @Override public Unbinder bind(final Finder finder, final T target, Object source) {
        return new InnerUnbinder<>(target, finder, source);
    }

    protected static class InnerUnbinder<T extends RetrievalPasswordActivity> extends BaseActivity$$ViewBinder.InnerUnbinder<T> {
        /**
         * These two fields hold the two clickable views, so unbind can remove their listeners.
         */
        private View view2131624205;
        private View view2131624213;

        /**
         * Views are looked up in the order of the fields; a missing id fails at this point, with
         * the field name given in the error.
         */
        protected InnerUnbinder(final T target, Finder finder, Object source) {
            super(target, finder, source);

            View view;
            // findRequiredViewAsType finds the view and checks its type in one step, which suits
            // views that only need a field and no click method.
            target.mEditMobile = finder.findRequiredViewAsType(source, R.id.et_input_mobile, "field 'mEditMobile'", ClearableEditText.class);
            view = finder.findRequiredView(source, R.id.btn_get_sms, "field 'mBtnGetSms' and method 'getSms'");
            target.mBtnGetSms = (Button) finder.castView(view, R.id.btn_get_sms, "field 'mBtnGetSms'");
            view2131624205 = view;
            // Debouncing means a fast double tap sends one SMS request rather than two.
            view.setOnClickListener(new DebouncingOnClickListener() {
                @Override public void doClick(View view) {
                    target.getSms();
                }
            });
            target.mEditSms = finder.findRequiredViewAsType(source, R.id.et_input_sms, "field 'mEditSms'", ClearableEditText.class);
            target.mEditPassword = finder.findRequiredViewAsType(source, R.id.et_input_password, "field 'mEditPassword'", ClearableEditText.class);
            target.showMessage = finder.findRequiredViewAsType(source, R.id.tv_show_message, "field 'showMessage'", TextView.class);
            view = finder.findRequiredView(source, R.id.btn_retrieval_password, "field 'retrievalPassword' and method 'retrieval'");
            target.retrievalPassword = (Button) finder.castView(view, R.id.btn_retrieval_password, "field 'retrievalPassword'");
            view2131624213 = view;
            view.setOnClickListener(new DebouncingOnClickListener() {
                @Override public void doClick(View view) {
                    target.retrieval();
                }
            });
        }

        @Override public void unbind() {
            // The target is read into a local before super.unbind, so clearing the fields does not
            // depend on the base class's handling of this.target.
            T target = this.target;

            super.unbind();

            target.mEditMobile = null;
            target.mBtnGetSms = null;
            target.mEditSms = null;
            target.mEditPassword = null;
            target.showMessage = null;
            target.retrievalPassword = null;

            // Removes the listeners that hold the target, then drops the references; calling
            // unbind a second time would fail here.
            view2131624205.setOnClickListener(null);
            view2131624205 = null;
            view2131624213.setOnClickListener(null);
            view2131624213 = null;
        }
    }
}
