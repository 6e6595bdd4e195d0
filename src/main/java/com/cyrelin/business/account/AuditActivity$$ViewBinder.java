/*
 * Connects AuditActivity's views to its code when bind is called. After the base binder has bound
 * BaseActivity's views, it stores the confirm button in the target's confirm field, sends that
 * button's clicks to previewData, and sends clicks on the toolbar's right text to switchAccount.
 * unbind reverses each step, clearing the field and removing both listeners so the views no longer
 * hold the activity.
 */
package com.cyrelin.business.account;

import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import com.cyrelin.business.R;
import com.cyrelin.business.common.BaseActivity$$ViewBinder;

public class AuditActivity$$ViewBinder<T extends AuditActivity> extends BaseActivity$$ViewBinder<T> {
  @Override public Unbinder bind(Finder finder, T target, Object source) {
    return new InnerUnbinder<>(target, finder, source);
  }

  protected static class InnerUnbinder<T extends AuditActivity> extends BaseActivity$$ViewBinder.InnerUnbinder<T> {
    private View view2131624142;

    private View view2131624008;

    protected InnerUnbinder(final T target, Finder finder, Object source) {
      super(target, finder, source);

      View view;
      view = finder.findRequiredView(source, R.id.btn_confirm, "field 'confirm' and method 'previewData'");
      target.confirm = finder.castView(view, R.id.btn_confirm, "field 'confirm'");
      view2131624142 = view;
      // DebouncingOnClickListener drops rapid repeat clicks, so a double tap does not open the
      // preview twice.
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.previewData();
        }
      });
      view = finder.findRequiredView(source, R.id.toolbar_right_text, "method 'switchAccount'");
      view2131624008 = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.switchAccount();
        }
      });
    }

    @Override public void unbind() {
      // The target is kept in a local first so its field can still be cleared after super.unbind.
      T target = this.target;
      super.unbind();

      target.confirm = null;

      view2131624142.setOnClickListener(null);
      view2131624142 = null;
      view2131624008.setOnClickListener(null);
      view2131624008 = null;
    }
  }
}
