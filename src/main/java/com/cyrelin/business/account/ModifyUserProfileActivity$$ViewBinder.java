/*
 * Binds the profile screen's views into the activity's fields and routes taps on six of them to
 * its click methods, then undoes both on unbind. bind only creates an InnerUnbinder, whose
 * constructor runs the base binding first, then for each view looks it up in source, casts it to
 * the field's type, stores it on the target, keeps its own reference and attaches a debounced
 * click listener. The gender text view is bound with no listener. unbind runs the base unbind,
 * nulls the target's fields, then strips listeners from the kept views.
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
import com.zhy.android.percent.support.PercentRelativeLayout;

public class ModifyUserProfileActivity$$ViewBinder<T extends ModifyUserProfileActivity> extends BaseActivity$$ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, T target, Object source) {
    return new ModifyUserProfileActivity$$ViewBinder.InnerUnbinder<>(target, finder, source);
  }

  protected static class InnerUnbinder<T extends ModifyUserProfileActivity> extends BaseActivity$$ViewBinder.InnerUnbinder<T> {
    /**
     * These six references hold the clickable views after the target's fields are nulled, so
     * unbind can still reach them to remove their listeners.
     */
    private View prlModifyAvatarView;
    private View avatarView;
    private View arrowModifyAvatarView;
    private View prlModifyNicknameView;
    private View nicknameView;
    private View arrowModifyNicknameView;

    protected InnerUnbinder(final T target, Finder finder, Object source) {
      super(target, finder, source);

      View view;
      // findRequiredView fails, reporting this description, when the id is absent from source; the
      // cast then fails if the view is not the field's type.
      view = finder.findRequiredView(source, R.id.prl_modify_avatar, "field 'prl_modifyAvatar' and method 'clickPrlAvatar'");
      target.prl_modifyAvatar = (PercentRelativeLayout) finder.castView(view, R.id.prl_modify_avatar, "field 'prl_modifyAvatar'");
      prlModifyAvatarView = view;
      // ButterKnife's debouncing listener drops a second click that arrives before the first has
      // been dispatched, so a double tap opens one screen, not two.
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View view) {
          target.clickPrlAvatar();
        }
      });
      view = finder.findRequiredView(source, R.id.riv_avatar, "field 'avatar' and method 'clickAvatar'");
      target.avatar = (RoundedImageView) finder.castView(view, R.id.riv_avatar, "field 'avatar'");
      avatarView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View view) {
          target.clickAvatar();
        }
      });
      view = finder.findRequiredView(source, R.id.iv_arrow_modify_avatar, "field 'arrowModifyAvatar' and method 'clickArrowAvatar'");
      target.arrowModifyAvatar = (ImageView) finder.castView(view, R.id.iv_arrow_modify_avatar, "field 'arrowModifyAvatar'");
      arrowModifyAvatarView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View view) {
          target.clickArrowAvatar();
        }
      });
      view = finder.findRequiredView(source, R.id.prl_modify_nickname, "field 'prl_modifyNickname' and method 'clickPrlNickname'");
      target.prl_modifyNickname = (PercentRelativeLayout) finder.castView(view, R.id.prl_modify_nickname, "field 'prl_modifyNickname'");
      prlModifyNicknameView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View view) {
          target.clickPrlNickname();
        }
      });
      view = finder.findRequiredView(source, R.id.tv_nickname, "field 'nickname' and method 'clickNickname'");
      target.nickname = (TextView) finder.castView(view, R.id.tv_nickname, "field 'nickname'");
      nicknameView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View view) {
          target.clickNickname();
        }
      });
      view = finder.findRequiredView(source, R.id.iv_arrow_modify_nickname, "field 'arrowModifyNickname' and method 'clickArrowNickname'");
      target.arrowModifyNickname = (ImageView) finder.castView(view, R.id.iv_arrow_modify_nickname, "field 'arrowModifyNickname'");
      arrowModifyNicknameView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View view) {
          target.clickArrowNickname();
        }
      });
      // Gender takes lookup and cast in one call and has no click method, so no reference is kept
      // for unbind.
      target.gender = finder.findRequiredViewAsType(source, R.id.tv_gender, "field 'gender'", TextView.class);
    }

    @Override
    public void unbind() {
      T target = (T) this.target;

      super.unbind();

      // Clearing the fields lets the target drop its views; anything reading them after unbind
      // sees null.
      target.prl_modifyAvatar = null;
      target.avatar = null;
      target.arrowModifyAvatar = null;
      target.prl_modifyNickname = null;
      target.nickname = null;
      target.arrowModifyNickname = null;
      target.gender = null;

      // Removing each listener breaks the view-to-target link held by the anonymous listeners;
      // because the references are nulled right after, unbind can run only once.
      prlModifyAvatarView.setOnClickListener(null);
      prlModifyAvatarView = null;
      avatarView.setOnClickListener(null);
      avatarView = null;
      arrowModifyAvatarView.setOnClickListener(null);
      arrowModifyAvatarView = null;
      prlModifyNicknameView.setOnClickListener(null);
      prlModifyNicknameView = null;
      nicknameView.setOnClickListener(null);
      nicknameView = null;
      arrowModifyNicknameView.setOnClickListener(null);
      arrowModifyNicknameView = null;
    }
  }
}
