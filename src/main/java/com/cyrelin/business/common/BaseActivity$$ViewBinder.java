package com.cyrelin.business.common;

import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.cyrelin.business.R;

/**
 * Binds BaseActivity's own views, the toolbar and its right-hand text. Both are optional, since
 * not every screen has a toolbar. The screens' binders extend this one and its InnerUnbinder.
 */
public class BaseActivity$$ViewBinder<T extends BaseActivity> implements ViewBinder<T> {
  @Override public Unbinder bind(Finder finder, T target, Object source) {
    return new InnerUnbinder<>(target, finder, source);
  }

  protected static class InnerUnbinder<T extends BaseActivity> implements Unbinder {
    protected T target;

    protected InnerUnbinder(T target, Finder finder, Object source) {
      this.target = target;

      target.toolbar = finder.findOptionalViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
      target.toolbarRightText = finder.findOptionalViewAsType(source, R.id.toolbar_right_text, "field 'toolbarRightText'", TextView.class);
    }

    @Override public void unbind() {
      if (this.target == null) throw new IllegalStateException("Bindings already cleared.");

      target.toolbar = null;
      target.toolbarRightText = null;

      this.target = null;
    }
  }
}
