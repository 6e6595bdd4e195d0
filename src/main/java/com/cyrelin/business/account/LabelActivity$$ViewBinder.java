/*
 * Connects LabelActivity's views when bind is called. After the base binder runs, it stores the
 * required SelfAdaptionViewGroup in selfAdaptionViewGroup and makes clicks on the toolbar's right
 * text call saveLabel, with repeat taps debounced. unbind sets that field back to null and removes
 * the listener. LabelActivity's fetch callback relies on that null to see that the views are gone.
 */
package com.cyrelin.business.account;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import com.cyrelin.business.R;
import com.cyrelin.business.common.BaseActivity$$ViewBinder;
import com.cyrelin.business.view.SelfAdaptionViewGroup;

public class LabelActivity$$ViewBinder<T extends LabelActivity> extends BaseActivity$$ViewBinder<T> {
  @Override public Unbinder bind(Finder finder, T target, Object source) {
    return new InnerUnbinder<>(target, finder, source);
  }

  protected static class InnerUnbinder<T extends LabelActivity> extends BaseActivity$$ViewBinder.InnerUnbinder<T> {
    private View view2131624008;

    protected InnerUnbinder(final T target, Finder finder, Object source) {
      super(target, finder, source);

      View view;
      // findRequiredViewAsType fails at bind time if the view is missing or is not a
      // SelfAdaptionViewGroup.
      target.selfAdaptionViewGroup = finder.findRequiredViewAsType(source, R.id.self_adapter_view_group, "field 'selfAdaptionViewGroup'", SelfAdaptionViewGroup.class);
      view = finder.findRequiredView(source, R.id.toolbar_right_text, "method 'saveLabel'");
      view2131624008 = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.saveLabel();
        }
      });
    }

    @Override public void unbind() {
      T target = this.target;
      super.unbind();

      target.selfAdaptionViewGroup = null;

      view2131624008.setOnClickListener(null);
      view2131624008 = null;
    }
  }
}
