/*
 * Wires SignatureActivity's views and its toolbar save action. bind returns an InnerUnbinder whose
 * constructor fills the activity's signature, remainWords and showMsg fields and hooks the
 * toolbar's right text to save(). unbind reverses both steps, nulling those fields and detaching
 * the listener.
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

public class SignatureActivity$$ViewBinder<T extends SignatureActivity> extends BaseActivity$$ViewBinder<T> {
  @Override public Unbinder bind(Finder finder, T target, Object source) {
    return new InnerUnbinder<>(target, finder, source);
  }

  protected static class InnerUnbinder<T extends SignatureActivity> extends BaseActivity$$ViewBinder.InnerUnbinder<T> {
    /**
     * Kept so unbind can detach the listener from the same toolbar view it was set on.
     */
    private View saveView;

    protected InnerUnbinder(final T target, Finder finder, Object source) {
      super(target, finder, source);

      // Each required lookup fails at bind time if the layout lacks the id; the quoted string
      // names the member in that error.
      target.signature = finder.findRequiredViewAsType(source, R.id.et_signature, "field 'signature'", ClearableEditText.class);
      target.remainWords = finder.findRequiredViewAsType(source, R.id.tv_remain_words, "field 'remainWords'", TextView.class);
      target.showMsg = finder.findRequiredViewAsType(source, R.id.tv_show_message, "field 'showMsg'", TextView.class);
      View view;
      view = finder.findRequiredView(source, R.id.toolbar_right_text, "method 'save'");
      saveView = view;
      // The debouncing listener ignores a tap that comes within its window after the previous one,
      // so a quick double tap calls save() once.
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.save();
        }
      });
    }

    @Override public void unbind() {
      // The target is read into a local before super.unbind(), so the clearing below does not
      // depend on the inherited field afterwards.
      T target = this.target;
      super.unbind();

      target.signature = null;
      target.remainWords = null;
      target.showMsg = null;

      saveView.setOnClickListener(null);
      saveView = null;
    }
  }
}
