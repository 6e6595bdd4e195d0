/*
 * Binds the login screen's views and click handlers onto a LoginActivity instance and removes them
 * again. bind creates an InnerUnbinder, and its constructor looks up each view in source through
 * the Finder and stores it in the matching activity field. For four of those views it also keeps
 * the view and attaches a debouncing click listener that calls an activity method. unbind reverses
 * this: it runs the base unbind, nulls the seven fields, then detaches the four listeners.
 */
package com.cyrelin.business.account;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import com.cyrelin.business.R;
import com.cyrelin.business.common.BaseActivity$$ViewBinder;
import com.cyrelin.business.view.ClearableEditText;

/**
 * The type bound T lets the binder assign LoginActivity's package-visible fields and call its
 * click methods directly.
 */
public class LoginActivity$$ViewBinder<T extends LoginActivity> extends BaseActivity$$ViewBinder<T> {
  @Override public Unbinder bind(Finder finder, T target, Object source) {
    // The returned Unbinder owns every reference made here, so the caller must keep it and call
    // unbind to release them.
    return new InnerUnbinder<>(target, finder, source);
  }

  protected static class InnerUnbinder<T extends LoginActivity> extends BaseActivity$$ViewBinder.InnerUnbinder<T> {
    /**
     * These four fields hold the only views that get click listeners, so unbind can detach exactly
     * those.
     */
    private View view2131624172;
    private View view2131624176;
    private View view2131624177;
    private View view2131624178;

    /**
     * super runs first so the base class binds its own views before this class adds the
     * login-specific ones.
     */
    protected InnerUnbinder(final T target, Finder finder, Object source) {
      super(target, finder, source);

      View view;
      // The description string only labels the error raised when a required view is missing from
      // source.
      view = finder.findRequiredView(source, R.id.iv_close, "field 'close' and method 'close'");
      target.close = finder.castView(view, R.id.iv_close, "field 'close'");
      view2131624172 = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.close();
        }
      });
      // Optional lookups leave mobile and password null when source has no view with those ids,
      // which matches their @Nullable fields.
      target.mobile = finder.findOptionalViewAsType(source, R.id.et_input_mobile, "field 'mobile'", ClearableEditText.class);
      target.password = finder.findOptionalViewAsType(source, R.id.et_input_password, "field 'password'", ClearableEditText.class);
      target.thirdPartyAccount = finder.findRequiredViewAsType(source, R.id.tv_third_party_account, "field 'thirdPartyAccount'", TextView.class);
      view = finder.findRequiredView(source, R.id.tv_forget_password, "field 'forgetPassword' and method 'retrievalPassword'");
      target.forgetPassword = finder.castView(view, R.id.tv_forget_password, "field 'forgetPassword'");
      view2131624176 = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.retrievalPassword();
        }
      });
      view = finder.findRequiredView(source, R.id.btn_login, "field 'login' and method 'login'");
      target.login = finder.castView(view, R.id.btn_login, "field 'login'");
      view2131624177 = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.login();
        }
      });
      view = finder.findRequiredView(source, R.id.btn_register, "field 'register' and method 'register'");
      target.register = finder.castView(view, R.id.btn_register, "field 'register'");
      view2131624178 = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.register();
        }
      });
    }

    @Override public void unbind() {
      // The base class stores target, so it is cast back here to reach the LoginActivity fields.
      T target = (T) this.target;

      super.unbind();

      target.close = null;
      target.mobile = null;
      target.password = null;
      target.thirdPartyAccount = null;
      target.forgetPassword = null;
      target.login = null;
      target.register = null;

      // Clearing each listener drops the anonymous class's reference to target, so a view that
      // outlives the activity no longer keeps it reachable.
      view2131624172.setOnClickListener(null);
      view2131624172 = null;
      view2131624176.setOnClickListener(null);
      view2131624176 = null;
      view2131624177.setOnClickListener(null);
      view2131624177 = null;
      view2131624178.setOnClickListener(null);
      view2131624178 = null;
    }
  }
}
