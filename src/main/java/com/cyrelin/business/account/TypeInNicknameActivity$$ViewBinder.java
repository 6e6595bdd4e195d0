/*
 * Wires TypeInNicknameActivity's views and its toolbar save action. bind returns an InnerUnbinder
 * whose constructor fills the nickname and showMsg fields and hooks the toolbar's right text to
 * save(). unbind nulls those fields and detaches the listener.
 */
package com.cyrelin.business.account;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import com.cyrelin.business.R;
import com.cyrelin.business.common.BaseActivity$$ViewBinder;
import com.cyrelin.business.view.ClearableEditText;

public class TypeInNicknameActivity$$ViewBinder<T extends TypeInNicknameActivity> extends BaseActivity$$ViewBinder<T> {
  @Override public Unbinder bind(Finder finder, T target, Object source) {
    return new InnerUnbinder<>(target, finder, source);
  }

  protected static class InnerUnbinder<T extends TypeInNicknameActivity> extends BaseActivity$$ViewBinder.InnerUnbinder<T> {
    /**
     * Kept so unbind can clear the listener on the same toolbar view.
     */
    private View saveView;

    protected InnerUnbinder(final T target, Finder finder, Object source) {
      super(target, finder, source);

      // Each required lookup fails at bind time if the layout lacks the id; the quoted string
      // names the field in that error.
      target.nickname = finder.findRequiredViewAsType(source, R.id.et_type_in_nickname, "field 'nickname'", ClearableEditText.class);
      target.showMsg = finder.findRequiredViewAsType(source, R.id.tv_show_message, "field 'showMsg'", TextView.class);
      View view;
      view = finder.findRequiredView(source, R.id.toolbar_right_text, "method 'save'");
      saveView = view;
      // The debouncing listener ignores a tap within its window after the last one, so a double
      // tap posts the nickname once.
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.save();
        }
      });
    }

    @Override public void unbind() {
      // The target is held in a local before super.unbind(), so the fields below are cleared on it
      // whatever the base class does to its reference.
      T target = this.target;
      super.unbind();

      target.nickname = null;
      target.showMsg = null;

      saveView.setOnClickListener(null);
      saveView = null;
    }
  }
}
