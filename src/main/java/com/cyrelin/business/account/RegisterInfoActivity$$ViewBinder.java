/*
 * Connects RegisterInfoActivity's avatar image, upload text, nickname, gender and confirm views to
 * its fields and sends taps on each one to its click method. The constructor handles one view at a
 * time. It finds the required view by id, casts it into the target field, keeps a private
 * reference and attaches a debounced click listener. unbind clears everything the constructor set
 * and relies on those private references, so it must run only after construction and only once.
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
import com.makeramen.roundedimageview.RoundedImageView;

public class RegisterInfoActivity$$ViewBinder<T extends RegisterInfoActivity> extends BaseActivity$$ViewBinder<T> {
    /**
     * Creates an InnerUnbinder, whose constructor performs all the binding, and returns it so the
     * caller can undo the binding later.
     */
    @Override public Unbinder bind(final Finder finder, final T target, Object source) {
        return new InnerUnbinder<>(target, finder, source);
    }

    /**
     * Extends the base activity's unbinder, so the base class's own bindings are made first in
     * super() and are released again in super.unbind().
     */
    protected static class InnerUnbinder<T extends RegisterInfoActivity> extends BaseActivity$$ViewBinder.InnerUnbinder<T> {
        /**
         * These five fields hold the clickable views, in the same order they are bound, so unbind
         * can remove their listeners after the target fields are cleared.
         */
        private View view2131624209;
        private View view2131624210;
        private View view2131624184;
        private View view2131624185;
        private View view2131624142;

        protected InnerUnbinder(final T target, Finder finder, Object source) {
            super(target, finder, source);

            View view;
            // findRequiredView fails if the id is absent from the layout, and the description
            // string names the field and method in the error; castView reports a wrong view type
            // the same way.
            view = finder.findRequiredView(source, R.id.iv_avatar, "field 'avatar' and method 'clickAvatar'");
            target.avatar = (RoundedImageView) finder.castView(view, R.id.iv_avatar, "field 'avatar'");
            view2131624209 = view;
            // ButterKnife's DebouncingOnClickListener drops repeated clicks that arrive in quick
            // succession, so a double tap calls clickAvatar once.
            view.setOnClickListener(new DebouncingOnClickListener() {
                @Override public void doClick(View view) {
                    target.clickAvatar();
                }
            });
            view = finder.findRequiredView(source, R.id.tv_upload_avatar, "field 'uploadAvatar' and method 'clickAvatarText'");
            target.uploadAvatar = (TextView) finder.castView(view, R.id.tv_upload_avatar, "field 'uploadAvatar'");
            view2131624210 = view;
            view.setOnClickListener(new DebouncingOnClickListener() {
                @Override public void doClick(View view) {
                    target.clickAvatarText();
                }
            });
            view = finder.findRequiredView(source, R.id.tv_nickname, "field 'nickName' and method 'clickNickname'");
            target.nickName = (TextView) finder.castView(view, R.id.tv_nickname, "field 'nickName'");
            view2131624184 = view;
            view.setOnClickListener(new DebouncingOnClickListener() {
                @Override public void doClick(View view) {
                    target.clickNickname();
                }
            });
            view = finder.findRequiredView(source, R.id.tv_gender, "field 'gender' and method 'clickGender'");
            target.gender = (TextView) finder.castView(view, R.id.tv_gender, "field 'gender'");
            view2131624185 = view;
            view.setOnClickListener(new DebouncingOnClickListener() {
                @Override public void doClick(View view) {
                    target.clickGender();
                }
            });
            // The confirm button is bound like the other views; whether it can be tapped is
            // controlled by the activity's checkInput.
            view = finder.findRequiredView(source, R.id.btn_confirm, "field 'confirm' and method 'clickConfirm'");
            target.confirm = (Button) finder.castView(view, R.id.btn_confirm, "field 'confirm'");
            view2131624142 = view;
            view.setOnClickListener(new DebouncingOnClickListener() {
                @Override public void doClick(View view) {
                    target.clickConfirm();
                }
            });
        }

        @Override public void unbind() {
            // Reads the target into a local before super.unbind runs, so the field clearing below
            // does not depend on what the base unbind does to this.target.
            T target = this.target;

            super.unbind();

            // Nulling the fields drops the activity's references to the views; activity code that
            // reads them after this point gets null.
            target.avatar = null;
            target.uploadAvatar = null;
            target.nickName = null;
            target.gender = null;
            target.confirm = null;

            // Removing each listener drops the anonymous class that holds the target, and nulling
            // the reference means a second unbind call would fail here.
            view2131624209.setOnClickListener(null);
            view2131624209 = null;
            view2131624210.setOnClickListener(null);
            view2131624210 = null;
            view2131624184.setOnClickListener(null);
            view2131624184 = null;
            view2131624185.setOnClickListener(null);
            view2131624185 = null;
            view2131624142.setOnClickListener(null);
            view2131624142 = null;
        }
    }
}
