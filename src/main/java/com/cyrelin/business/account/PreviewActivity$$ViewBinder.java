/*
 * Connects PreviewActivity's annotated fields to views in its layout and routes clicks on two of
 * those views to its methods. bind creates an InnerUnbinder whose constructor lets the base binder
 * attach its own views first, then fills in each field by id. unbind later reverses every step.
 * The two clickable views are kept in fields of their own because unbind needs them to detach the
 * listeners after the target's fields have been cleared.
 */
package com.cyrelin.business.account;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import com.cyrelin.business.R;
import com.cyrelin.business.common.BaseActivity$$ViewBinder;
import com.makeramen.roundedimageview.RoundedImageView;

public class PreviewActivity$$ViewBinder<T extends PreviewActivity> extends BaseActivity$$ViewBinder<T> {
    @Override
    public Unbinder bind(Finder finder, T target, Object source) {
        return new InnerUnbinder<>(target, finder, source);
    }

    /**
     * The two View fields hold the clickable views from the constructor until unbind. unbind calls
     * setOnClickListener on both without a null check, so it must follow a constructor that
     * completed.
     */
    protected static class InnerUnbinder<T extends PreviewActivity> extends BaseActivity$$ViewBinder.InnerUnbinder<T> {
        private View view2131624189;
        private View view2131624194;

        protected InnerUnbinder(final T target, Finder finder, Object source) {
            super(target, finder, source);

            // Each findRequiredViewAsType call looks up the id in source and fails with the quoted
            // description if the view is absent or of another class. A layout that drops or
            // retypes one of these ids therefore stops binding rather than leaving a null field.
            target.avatar = finder.findRequiredViewAsType(source, R.id.riv_avatar, "field 'avatar'", RoundedImageView.class);
            target.nickname = finder.findRequiredViewAsType(source, R.id.tv_nickname, "field 'nickname'", TextView.class);
            target.gender = finder.findRequiredViewAsType(source, R.id.tv_gender, "field 'gender'", TextView.class);
            // One lookup serves both the pickedImgs field and the previewAlbum click handler. The
            // raw view is also stored so unbind can detach its listener.
            View view = finder.findRequiredView(source, R.id.iv_picked_imgs, "field 'pickedImgs' and method 'previewAlbum'");
            target.pickedImgs = finder.castView(view, R.id.iv_picked_imgs, "field 'pickedImgs'");
            view2131624189 = view;
            // DebouncingOnClickListener ignores repeat clicks delivered before the previous one
            // has been handled, so a double tap opens the album preview once. The anonymous
            // listener keeps a reference to target until unbind removes it.
            view.setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View p0) {
                    target.previewAlbum();
                }
            });
            target.signature = finder.findRequiredViewAsType(source, R.id.tv_signature, "field 'signature'", TextView.class);
            target.label = finder.findRequiredViewAsType(source, R.id.tv_label, "field 'label'", TextView.class);
            target.recordStart = finder.findRequiredViewAsType(source, R.id.iv_record_start, "field 'recordStart'", ImageView.class);
            // Same pattern as pickedImgs: tv_record becomes the record field, and its clicks call
            // playRecord.
            view = finder.findRequiredView(source, R.id.tv_record, "field 'record' and method 'playRecord'");
            target.record = finder.castView(view, R.id.tv_record, "field 'record'");
            view2131624194 = view;
            view.setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View p0) {
                    target.playRecord();
                }
            });
            target.unitPrice = finder.findRequiredViewAsType(source, R.id.et_unit_price, "field 'unitPrice'", TextView.class);
            target.age = finder.findRequiredViewAsType(source, R.id.tv_age, "field 'age'", TextView.class);
            target.birthday = finder.findRequiredViewAsType(source, R.id.tv_birthday, "field 'birthday'", TextView.class);
            target.constellation = finder.findRequiredViewAsType(source, R.id.tv_constellation, "field 'constellation'", TextView.class);
            target.topics = finder.findRequiredViewAsType(source, R.id.tv_topics, "field 'topics'", TextView.class);
            target.voice = finder.findRequiredViewAsType(source, R.id.tv_voice_attr, "field 'voice'", TextView.class);
            target.marriage = finder.findRequiredViewAsType(source, R.id.tv_marriage_state, "field 'marriage'", TextView.class);
            target.character = finder.findRequiredViewAsType(source, R.id.tv_character, "field 'character'", TextView.class);
        }

        @Override
        public void unbind() {
            // target is copied to a local before super.unbind(), so the clearing below still has a
            // reference even if the base class drops its own.
            T target = this.target;

            super.unbind();

            target.avatar = null;
            target.nickname = null;
            target.gender = null;
            target.pickedImgs = null;
            target.signature = null;
            target.label = null;
            target.recordStart = null;
            target.record = null;
            target.unitPrice = null;
            target.age = null;
            target.birthday = null;
            target.constellation = null;
            target.topics = null;
            target.voice = null;
            target.marriage = null;
            target.character = null;

            // Each anonymous listener captures target, so detaching them stops the stored views
            // from keeping the activity reachable. The view fields are nulled afterwards.
            view2131624189.setOnClickListener(null);
            view2131624189 = null;
            view2131624194.setOnClickListener(null);
            view2131624194 = null;
        }
    }
}
