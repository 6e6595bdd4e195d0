/*
 * Binds the activity's profile widgets and click handlers, and detaches them again on unbind. bind
 * hands the finder, target and source to InnerUnbinder, whose constructor runs the base binding
 * first. It then looks up each required view by id and stores it in the matching activity field.
 * Every view except the constellation label also gets a debouncing listener that forwards to the
 * matching activity method. The seven view fields keep those clickable views so unbind can remove
 * the listeners after the activity fields are nulled.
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

public class RegisterInfo3Activity$$ViewBinder<T extends RegisterInfo3Activity> extends BaseActivity$$ViewBinder<T> {
    @Override
    public Unbinder bind(Finder finder, T target, Object source) {
        // A fresh unbinder is made per call, and all binding happens in its constructor, so the
        // returned object is the only handle for undoing it.
        return new InnerUnbinder<>(target, finder, source);
    }

    protected static class InnerUnbinder<T extends RegisterInfo3Activity> extends BaseActivity$$ViewBinder.InnerUnbinder<T> {
        /**
         * Each of these holds one clickable view found in the constructor; they exist so unbind
         * can still reach the view to clear its listener after the activity field pointing to it
         * has been nulled.
         */
        private View view2131624212;
        private View view2131624197;
        private View view2131624199;
        private View view2131624200;
        private View view2131624201;
        private View view2131624202;
        private View view2131624142;

        protected InnerUnbinder(T target, Finder finder, Object source) {
            // The base binding runs before this class's lookups, so views declared for the base
            // activity are bound first.
            super(target, finder, source);

            View view;
            // findRequiredView fails with this description in its message if the id is absent, so
            // a layout missing any of these ids fails at bind time rather than on the first click.
            view = finder.findRequiredView(source, R.id.et_age, "field 'age' and method 'clickAge'");
            target.age = finder.castView(view, R.id.et_age, "field 'age'");
            view2131624212 = view;
            // DebouncingOnClickListener ignores repeat taps arriving in quick succession after the
            // first, so a fast double tap opens one picker, not two.
            view.setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View view) {
                    target.clickAge();
                }
            });
            view = finder.findRequiredView(source, R.id.tv_birthday, "field 'birthday' and method 'clickBirthday'");
            target.birthday = finder.castView(view, R.id.tv_birthday, "field 'birthday'");
            view2131624197 = view;
            view.setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View view) {
                    target.clickBirthday();
                }
            });
            // This is the only view bound without a click handler; it is display-only and is
            // filled from the birthday choice.
            target.constellation = finder.findRequiredViewAsType(source, R.id.tv_constellation, "field 'constellation'", TextView.class);
            view = finder.findRequiredView(source, R.id.tv_topics, "field 'topics' and method 'clickTopics'");
            target.topics = finder.castView(view, R.id.tv_topics, "field 'topics'");
            view2131624199 = view;
            view.setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View view) {
                    target.clickTopics();
                }
            });
            view = finder.findRequiredView(source, R.id.tv_voice_attr, "field 'voiceAttr' and method 'clickVoiceAttr'");
            target.voiceAttr = finder.castView(view, R.id.tv_voice_attr, "field 'voiceAttr'");
            view2131624200 = view;
            view.setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View view) {
                    target.clickVoiceAttr();
                }
            });
            view = finder.findRequiredView(source, R.id.tv_marriage_state, "field 'marriageState' and method 'clickMarriageState'");
            target.marriageState = finder.castView(view, R.id.tv_marriage_state, "field 'marriageState'");
            view2131624201 = view;
            view.setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View view) {
                    target.clickMarriageState();
                }
            });
            view = finder.findRequiredView(source, R.id.tv_character, "field 'character' and method 'clickCharacter'");
            target.character = finder.castView(view, R.id.tv_character, "field 'character'");
            view2131624202 = view;
            view.setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View view) {
                    target.clickCharacter();
                }
            });
            // The confirm button triggers submit, which sends every field in one request.
            view = finder.findRequiredView(source, R.id.btn_confirm, "field 'confirm' and method 'submit'");
            target.confirm = finder.castView(view, R.id.btn_confirm, "field 'confirm'");
            view2131624142 = view;
            view.setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View view) {
                    target.submit();
                }
            });
        }

        @Override
        public void unbind() {
            // The target is read into a local before the base unbind runs, so the clearing below
            // does not depend on base-class state afterwards.
            T target = this.target;

            super.unbind();

            // Nulling these fields stops the activity from holding the views after unbinding.
            target.age = null;
            target.birthday = null;
            target.constellation = null;
            target.topics = null;
            target.voiceAttr = null;
            target.marriageState = null;
            target.character = null;
            target.confirm = null;

            // Listeners are removed through the stored views because the activity fields were just
            // nulled. Each listener holds the target, so clearing them releases the activity from
            // the views.
            view2131624212.setOnClickListener(null);
            view2131624212 = null;
            view2131624197.setOnClickListener(null);
            view2131624197 = null;
            view2131624199.setOnClickListener(null);
            view2131624199 = null;
            view2131624200.setOnClickListener(null);
            view2131624200 = null;
            view2131624201.setOnClickListener(null);
            view2131624201 = null;
            view2131624202.setOnClickListener(null);
            view2131624202 = null;
            view2131624142.setOnClickListener(null);
            view2131624142 = null;
        }
    }
}
