/*
 * Wires UserCenterActivity's views and click handlers to it, and undoes that wiring on unbind.
 * bind hands the target, the Finder and the view source to InnerUnbinder, whose constructor first
 * lets the base binder bind what it owns. It then looks up each view the activity declares and
 * stores it in the matching activity field. Twelve of those views also get a click listener that
 * calls an activity method. The twelve clickable views are kept in this binder's own fields,
 * because unbind needs them to detach the listeners after the activity's fields have been nulled.
 */
package com.cyrelin.business.account;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import com.cyrelin.business.R;
import com.cyrelin.business.common.BaseActivity$$ViewBinder;
import com.makeramen.roundedimageview.RoundedImageView;
import com.zhy.android.percent.support.PercentRelativeLayout;

/**
 * Typed to UserCenterActivity and its subclasses so the constructor can assign the activity's
 * package-private view fields directly.
 */
public class UserCenterActivity$$ViewBinder<T extends UserCenterActivity> extends BaseActivity$$ViewBinder<T> {
  /**
   * Every call builds a new InnerUnbinder, and the returned Unbinder is what the caller must keep
   * to release these bindings later.
   */
  @Override public Unbinder bind(Finder finder, T target, Object source) {
    return new InnerUnbinder<>(target, finder, source);
  }

  /**
   * Extends the base activity's unbinder so one unbind call releases both the base bindings and
   * the ones added here.
   */
  protected static class InnerUnbinder<T extends UserCenterActivity> extends BaseActivity$$ViewBinder.InnerUnbinder<T> {
    /**
     * Each of these holds one clickable view for unbind; a view bound only as a field, such as the
     * scroll view or the gender text, gets no slot here.
     */
    private View view2131624181;
    private View view2131624184;
    private View view2131624188;
    private View view2131624191;
    private View view2131624192;
    private View view2131624194;
    private View view2131624196;
    private View view2131624197;
    private View view2131624199;
    private View view2131624200;
    private View view2131624201;
    private View view2131624202;

    /**
     * Every lookup is required: findRequiredView fails with the quoted description when the id is
     * absent from source, so a layout missing any of these ids stops the bind instead of leaving a
     * null field behind.
     */
    protected InnerUnbinder(final T target, Finder finder, Object source) {
      super(target, finder, source);

      target.scrollView = finder.findRequiredViewAsType(source, R.id.scrollview, "field 'scrollView'", ScrollView.class);
      // One local is reused for every clickable view: it is looked up untyped, cast into the
      // activity field, copied to a holder field and then given its listener.
      View view;
      view = finder.findRequiredView(source, R.id.riv_avatar, "field 'avatar' and method 'clickAvatar'");
      target.avatar = finder.castView(view, R.id.riv_avatar, "field 'avatar'");
      view2131624181 = view;
      // The listener captures target rather than this binder; DebouncingOnClickListener drops a
      // click that arrives before the previous one has been handled, so a quick double tap calls
      // clickAvatar once.
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.clickAvatar();
        }
      });
      view = finder.findRequiredView(source, R.id.tv_nickname, "field 'nickname' and method 'clickNickname'");
      target.nickname = finder.castView(view, R.id.tv_nickname, "field 'nickname'");
      view2131624184 = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.clickNickname();
        }
      });
      // Display-only views are fetched already cast to their class and get no listener.
      target.gender = finder.findRequiredViewAsType(source, R.id.tv_gender, "field 'gender'", TextView.class);
      view = finder.findRequiredView(source, R.id.prl_album, "field 'album' and method 'clickAlbum'");
      target.album = finder.castView(view, R.id.prl_album, "field 'album'");
      view2131624188 = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.clickAlbum();
        }
      });
      target.pickedImgs = finder.findRequiredViewAsType(source, R.id.iv_picked_imgs, "field 'pickedImgs'", ImageView.class);
      view = finder.findRequiredView(source, R.id.tv_signature, "field 'signature' and method 'clickSignature'");
      target.signature = finder.castView(view, R.id.tv_signature, "field 'signature'");
      view2131624191 = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.clickSignature();
        }
      });
      view = finder.findRequiredView(source, R.id.tv_label, "field 'label' and method 'clickLabel'");
      target.label = finder.castView(view, R.id.tv_label, "field 'label'");
      view2131624192 = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.clickLabel();
        }
      });
      target.voiceStart = finder.findRequiredViewAsType(source, R.id.iv_record_start, "field 'voiceStart'", ImageView.class);
      // The record text, not the voiceStart image, is the tap target that calls playRecord.
      view = finder.findRequiredView(source, R.id.tv_record, "field 'record' and method 'playRecord'");
      target.record = finder.castView(view, R.id.tv_record, "field 'record'");
      view2131624194 = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.playRecord();
        }
      });
      target.unitPrice = finder.findRequiredViewAsType(source, R.id.et_unit_price, "field 'unitPrice'", EditText.class);
      view = finder.findRequiredView(source, R.id.tv_age, "field 'age' and method 'clickAge'");
      target.age = finder.castView(view, R.id.tv_age, "field 'age'");
      view2131624196 = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.clickAge();
        }
      });
      view = finder.findRequiredView(source, R.id.tv_birthday, "field 'birthday' and method 'clickBirthday'");
      target.birthday = finder.castView(view, R.id.tv_birthday, "field 'birthday'");
      view2131624197 = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.clickBirthday();
        }
      });
      target.constellation = finder.findRequiredViewAsType(source, R.id.tv_constellation, "field 'constellation'", TextView.class);
      view = finder.findRequiredView(source, R.id.tv_topics, "field 'topics' and method 'clickTopics'");
      target.topics = finder.castView(view, R.id.tv_topics, "field 'topics'");
      view2131624199 = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.clickTopics();
        }
      });
      view = finder.findRequiredView(source, R.id.tv_voice_attr, "field 'voice' and method 'clickVoiceAttr'");
      target.voice = finder.castView(view, R.id.tv_voice_attr, "field 'voice'");
      view2131624200 = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.clickVoiceAttr();
        }
      });
      view = finder.findRequiredView(source, R.id.tv_marriage_state, "field 'marriage' and method 'clickMarriageState'");
      target.marriage = finder.castView(view, R.id.tv_marriage_state, "field 'marriage'");
      view2131624201 = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.clickMarriageState();
        }
      });
      view = finder.findRequiredView(source, R.id.tv_character, "field 'character' and method 'clickCharacter'");
      target.character = finder.castView(view, R.id.tv_character, "field 'character'");
      view2131624202 = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.clickCharacter();
        }
      });
    }

    /**
     * Meant to run once per bind: afterwards the holder fields are null.
     */
    @Override public void unbind() {
      // target is read into a local before super.unbind so the clearing below still reaches the
      // activity, whatever the base class does with its own field.
      T target = this.target;

      super.unbind();

      // All eighteen activity fields are nulled, so activity callbacks that arrive after this see
      // null views; the activity tests fields such as age and topics for null for that reason.
      target.scrollView = null;
      target.avatar = null;
      target.nickname = null;
      target.gender = null;
      target.album = null;
      target.pickedImgs = null;
      target.signature = null;
      target.label = null;
      target.voiceStart = null;
      target.record = null;
      target.unitPrice = null;
      target.age = null;
      target.birthday = null;
      target.constellation = null;
      target.topics = null;
      target.voice = null;
      target.marriage = null;
      target.character = null;

      // Detaching each listener through its holder field drops the view's reference to the
      // anonymous listener, which captures target.
      view2131624181.setOnClickListener(null);
      view2131624181 = null;
      view2131624184.setOnClickListener(null);
      view2131624184 = null;
      view2131624188.setOnClickListener(null);
      view2131624188 = null;
      view2131624191.setOnClickListener(null);
      view2131624191 = null;
      view2131624192.setOnClickListener(null);
      view2131624192 = null;
      view2131624194.setOnClickListener(null);
      view2131624194 = null;
      view2131624196.setOnClickListener(null);
      view2131624196 = null;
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
    }
  }
}
