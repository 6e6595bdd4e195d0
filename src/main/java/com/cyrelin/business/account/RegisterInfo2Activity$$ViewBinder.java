/*
 * Binds the second registration screen's views to its fields and click handlers, and later
 * releases them. bind returns an InnerUnbinder. Its constructor first lets the base binder do its
 * own binding. It then looks up each required view by id, casts it into the activity field, and
 * attaches a debouncing click listener that forwards to one of the activity's methods. Each view
 * that gets a listener is also kept in the unbinder, so unbind can detach the listeners and clear
 * both the activity fields and its own references.
 */
package com.cyrelin.business.account;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import com.cyrelin.business.R;
import com.cyrelin.business.common.BaseActivity$$ViewBinder;
import com.zhy.android.percent.support.PercentRelativeLayout;

/**
 * The type parameter lets subclasses of the activity reuse the same bindings, since every field
 * and method used here is reached through the target.
 */
public class RegisterInfo2Activity$$ViewBinder<T extends RegisterInfo2Activity> extends BaseActivity$$ViewBinder<T> {
    @Override
    public Unbinder bind(Finder finder, T target, Object source) {
        // The returned Unbinder is the handle the caller keeps so it can release these views
        // later. Binding happens entirely inside the constructor.
        return new InnerUnbinder<>(target, finder, source);
    }

    protected static class InnerUnbinder<T extends RegisterInfo2Activity> extends BaseActivity$$ViewBinder.InnerUnbinder<T> {
        /**
         * These fields hold only the views that received a click listener, so unbind can remove
         * those listeners. tvPickImg and unitPrice get no listener and so have no entry here.
         */
        private View view2131624188;
        private View view2131624189;
        private View view2131624191;
        private View view2131624192;
        private View view2131624194;
        private View view2131624142;

        protected InnerUnbinder(final T target, Finder finder, Object source) {
            // The base bindings run first, so the base class's views are in place before this
            // screen's fields are filled.
            super(target, finder, source);

            View view;
            // findRequiredView fails when the id is absent from the layout. The description string
            // names the field and method in that failure, so it should stay in step with the
            // activity.
            view = finder.findRequiredView(source, R.id.prl_album, "field 'album' and method 'clickPrlAlbum'");
            target.album = finder.castView(view, R.id.prl_album, "field 'album'");
            view2131624188 = view;
            view.setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View p0) {
                    target.clickPrlAlbum();
                }
            });
            // findRequiredViewAsType combines the lookup and the cast for views that need a field
            // but no click handler.
            target.tvPickImg = finder.findRequiredViewAsType(source, R.id.tv_pick_img, "field 'tvPickImg'", TextView.class);
            view = finder.findRequiredView(source, R.id.iv_picked_imgs, "field 'ivPickedImgs' and method 'clickPickedImgs'");
            target.ivPickedImgs = finder.castView(view, R.id.iv_picked_imgs, "field 'ivPickedImgs'");
            view2131624189 = view;
            view.setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View p0) {
                    target.clickPickedImgs();
                }
            });
            view = finder.findRequiredView(source, R.id.tv_signature, "field 'signature' and method 'clickSignature'");
            target.signature = finder.castView(view, R.id.tv_signature, "field 'signature'");
            view2131624191 = view;
            view.setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View p0) {
                    target.clickSignature();
                }
            });
            view = finder.findRequiredView(source, R.id.tv_label, "field 'label' and method 'clickLabel'");
            target.label = finder.castView(view, R.id.tv_label, "field 'label'");
            view2131624192 = view;
            view.setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View p0) {
                    target.clickLabel();
                }
            });
            view = finder.findRequiredView(source, R.id.tv_record, "field 'record' and method 'clickRecord'");
            target.record = finder.castView(view, R.id.tv_record, "field 'record'");
            view2131624194 = view;
            view.setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View p0) {
                    target.clickRecord();
                }
            });
            target.unitPrice = finder.findRequiredViewAsType(source, R.id.et_unit_price, "field 'unitPrice'", EditText.class);
            // The confirm button is bound only for its click. No activity field receives it, so
            // unbind has no field to clear for it and only clears its listener.
            view = finder.findRequiredView(source, R.id.btn_confirm, "method 'nextStep'");
            view2131624142 = view;
            view.setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View p0) {
                    target.nextStep();
                }
            });
        }

        @Override
        public void unbind() {
            // The target is read before super.unbind so the local reference stays usable whatever
            // the base class clears.
            T target = this.target;
            super.unbind();

            // Nulling the fields drops the activity's hold on the views, so a handler running
            // later would see null rather than a view from a released layout.
            target.album = null;
            target.tvPickImg = null;
            target.ivPickedImgs = null;
            target.signature = null;
            target.label = null;
            target.record = null;
            target.unitPrice = null;

            // Each listener is removed before its reference is dropped, so the view can no longer
            // call back into the activity.
            view2131624188.setOnClickListener(null);
            view2131624188 = null;
            view2131624189.setOnClickListener(null);
            view2131624189 = null;
            view2131624191.setOnClickListener(null);
            view2131624191 = null;
            view2131624192.setOnClickListener(null);
            view2131624192 = null;
            view2131624194.setOnClickListener(null);
            view2131624194 = null;
            view2131624142.setOnClickListener(null);
            view2131624142 = null;
        }
    }
}
