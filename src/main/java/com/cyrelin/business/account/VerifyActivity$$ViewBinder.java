/*
 * Wires VerifyActivity's two click actions; no views are stored on the activity. The constructor
 * hooks the toolbar's right text to switchAccount() and the confirm button to modifyData(). unbind
 * detaches both listeners and drops the saved views.
 */
package com.cyrelin.business.account;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import com.cyrelin.business.R;
import com.cyrelin.business.common.BaseActivity$$ViewBinder;

public class VerifyActivity$$ViewBinder<T extends VerifyActivity> extends BaseActivity$$ViewBinder<T> {
  @Override public Unbinder bind(Finder finder, T target, Object source) {
    return new InnerUnbinder<>(target, finder, source);
  }

  protected static class InnerUnbinder<T extends VerifyActivity> extends BaseActivity$$ViewBinder.InnerUnbinder<T> {
    /**
     * Both views are kept only so unbind can remove their listeners.
     */
    private View switchAccountView;

    private View modifyDataView;

    protected InnerUnbinder(final T target, Finder finder, Object source) {
      super(target, finder, source);

      View view;
      // The same local is reused for each lookup; the fields keep each view separately.
      view = finder.findRequiredView(source, R.id.toolbar_right_text, "method 'switchAccount'");
      switchAccountView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.switchAccount();
        }
      });
      // A missing confirm button fails at bind time, with the quoted string naming the method in
      // the error.
      view = finder.findRequiredView(source, R.id.btn_confirm, "method 'modifyData'");
      modifyDataView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.modifyData();
        }
      });
    }

    @Override public void unbind() {
      // No target fields are bound here, so unbind only clears the listeners and view references.
      super.unbind();

      switchAccountView.setOnClickListener(null);
      switchAccountView = null;
      modifyDataView.setOnClickListener(null);
      modifyDataView = null;
    }
  }
}
