/*
 * Binds RegisterActivity's form fields to their layout views and routes clicks on the SMS button,
 * the register button and the protocol link to getSms, register and showProtocol. The
 * InnerUnbinder constructor lets the base binder run first, then looks up each view by id. unbind
 * clears the fields and detaches the three click listeners it kept references to.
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

public class RegisterActivity$$ViewBinder<T extends RegisterActivity> extends BaseActivity$$ViewBinder<T> {
    @Override
    public Unbinder bind(Finder finder, T target, Object source) {
        return new InnerUnbinder<>(target, finder, source);
    }

    /**
     * The three View fields exist so unbind can remove the click listeners; each is set once in
     * the constructor.
     */
    protected static class InnerUnbinder<T extends RegisterActivity> extends BaseActivity$$ViewBinder.InnerUnbinder<T> {
        private View view2131624205;
        private View view2131624178;
        private View view2131624208;

        protected InnerUnbinder(final T target, Finder finder, Object source) {
            super(target, finder, source);

            // A missing id or a view of another class makes the lookup fail with the quoted
            // description, so the layout must keep all seven ids with these types.
            target.mEditMobile = finder.findRequiredViewAsType(source, R.id.et_input_mobile, "field 'mEditMobile'", ClearableEditText.class);
            View view = finder.findRequiredView(source, R.id.btn_get_sms, "field 'mBtnGetSms' and method 'getSms'");
            target.mBtnGetSms = finder.castView(view, R.id.btn_get_sms, "field 'mBtnGetSms'");
            view2131624205 = view;
            // The debouncing wrapper ignores repeat clicks that come before the previous one is
            // handled, so a double tap does not reach getSms twice at once. getSms also guards
            // with mbCanGetSms.
            view.setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View p0) {
                    target.getSms();
                }
            });
            target.mEditSms = finder.findRequiredViewAsType(source, R.id.et_input_sms, "field 'mEditSms'", ClearableEditText.class);
            target.mEditPassword = finder.findRequiredViewAsType(source, R.id.et_input_password, "field 'mEditPassword'", ClearableEditText.class);
            target.showMessage = finder.findRequiredViewAsType(source, R.id.tv_show_message, "field 'showMessage'", TextView.class);
            view = finder.findRequiredView(source, R.id.btn_register, "field 'register' and method 'register'");
            target.register = finder.castView(view, R.id.btn_register, "field 'register'");
            view2131624178 = view;
            view.setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View p0) {
                    target.register();
                }
            });
            view = finder.findRequiredView(source, R.id.tv_user_protocol, "field 'userProtocol' and method 'showProtocol'");
            target.userProtocol = finder.castView(view, R.id.tv_user_protocol, "field 'userProtocol'");
            view2131624208 = view;
            view.setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View p0) {
                    target.showProtocol();
                }
            });
        }

        @Override
        public void unbind() {
            // target is kept in a local because the field clearing below must still reach it after
            // super.unbind().
            T target = this.target;

            super.unbind();

            target.mEditMobile = null;
            target.mBtnGetSms = null;
            target.mEditSms = null;
            target.mEditPassword = null;
            target.showMessage = null;
            target.register = null;
            target.userProtocol = null;

            // Each anonymous listener captures target, so detaching them stops the retained views
            // from keeping the activity reachable.
            view2131624205.setOnClickListener(null);
            view2131624205 = null;
            view2131624178.setOnClickListener(null);
            view2131624178 = null;
            view2131624208.setOnClickListener(null);
            view2131624208 = null;
        }
    }
}
