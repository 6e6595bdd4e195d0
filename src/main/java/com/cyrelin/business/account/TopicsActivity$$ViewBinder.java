/*
 * Wires TopicsActivity's views and its toolbar save action. bind returns an InnerUnbinder whose
 * constructor fills the subTitle and selfAdaptionViewGroup fields and hooks the toolbar's right
 * text to saveTopics(). unbind nulls those fields and detaches the click listener.
 */
package com.cyrelin.business.account;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import com.cyrelin.business.R;
import com.cyrelin.business.common.BaseActivity$$ViewBinder;
import com.cyrelin.business.view.SelfAdaptionViewGroup;

public class TopicsActivity$$ViewBinder<T extends TopicsActivity> extends BaseActivity$$ViewBinder<T> {
  @Override public Unbinder bind(Finder finder, T target, Object source) {
    return new InnerUnbinder<>(target, finder, source);
  }

  protected static class InnerUnbinder<T extends TopicsActivity> extends BaseActivity$$ViewBinder.InnerUnbinder<T> {
    /**
     * Kept so unbind can remove the listener from the same toolbar view.
     */
    private View saveView;

    protected InnerUnbinder(final T target, Finder finder, Object source) {
      super(target, finder, source);

      // Each required lookup fails at bind time if the id is missing from the layout; the quoted
      // string names the field in that error.
      target.subTitle = finder.findRequiredViewAsType(source, R.id.tv_sub_title, "field 'subTitle'", TextView.class);
      target.selfAdaptionViewGroup = finder.findRequiredViewAsType(source, R.id.self_adapter_view_group, "field 'selfAdaptionViewGroup'", SelfAdaptionViewGroup.class);
      View view;
      view = finder.findRequiredView(source, R.id.toolbar_right_text, "method 'saveTopics'");
      saveView = view;
      // The debouncing listener drops a second tap that comes within its window, so one quick
      // double tap posts the picked topics once.
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.saveTopics();
        }
      });
    }

    @Override public void unbind() {
      // The target is held in a local before super.unbind(), so the fields below are cleared on it
      // whatever the base class does to its own reference.
      T target = this.target;
      super.unbind();

      target.subTitle = null;
      target.selfAdaptionViewGroup = null;

      saveView.setOnClickListener(null);
      saveView = null;
    }
  }
}
