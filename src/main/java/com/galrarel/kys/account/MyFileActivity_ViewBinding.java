/*
 * Wires MyFileActivity's annotated fields to its layout and forwards its clicks. The constructor
 * looks up each view under the given root, casts it, stores it on the target, and gives the avatar
 * and each row a debouncing listener that calls target.onClick. unbind reverses this exactly once
 * by nulling the target's fields and clearing each listener. The activity gets this object through
 * ButterKnife.bind(this), which uses the one-argument constructor.
 */
package com.galrarel.kys.account;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.galrarel.kys.R;
import com.galrarel.kys.ui.widget.roundImage.RoundedImageView;

public class MyFileActivity_ViewBinding implements Unbinder {
  /**
   * Set by the constructor and cleared by unbind; null marks the bindings as already released.
   */
  private MyFileActivity target;

  /**
   * Each of these fields keeps one clickable view found in the constructor so that unbind can
   * remove its click listener after the target's own fields are cleared.
   */
  private View view2131296484;

  private View view2131296570;

  private View view2131296571;

  private View view2131296567;

  private View view2131296568;

  private View view2131296572;

  private View view2131296569;

  @UiThread
  public MyFileActivity_ViewBinding(MyFileActivity target) {
    // Uses the window's decor view as the root, so any id in the activity's content can be found.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MyFileActivity_ViewBinding(final MyFileActivity target, View source) {
    this.target = target;

    View view;
    // The required lookup throws if the id is absent, with a message naming the field and method
    // that needed it; castView throws in the same way when the view has the wrong type.
    view = Utils.findRequiredView(source, R.id.iv_user_avatar, "field 'ivUserAvatar' and method 'onClick'");
    target.ivUserAvatar = Utils.castView(view, R.id.iv_user_avatar, "field 'ivUserAvatar'", RoundedImageView.class);
    view2131296484 = view;
    // DebouncingOnClickListener ignores further clicks until the current one has been handled, so
    // fast double taps don't open two edit screens or two crop flows.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // Text labels are bound by id and type only and get no listener.
    target.tvUserName = Utils.findRequiredViewAsType(source, R.id.tv_user_name, "field 'tvUserName'", TextView.class);
    view = Utils.findRequiredView(source, R.id.ll_user_name, "field 'llUserName' and method 'onClick'");
    target.llUserName = Utils.castView(view, R.id.ll_user_name, "field 'llUserName'", LinearLayout.class);
    view2131296570 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.tvUserSex = Utils.findRequiredViewAsType(source, R.id.tv_user_sex, "field 'tvUserSex'", TextView.class);
    view = Utils.findRequiredView(source, R.id.ll_user_sex, "field 'llUserSex' and method 'onClick'");
    target.llUserSex = Utils.castView(view, R.id.ll_user_sex, "field 'llUserSex'", LinearLayout.class);
    view2131296571 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.tvUserBirthday = Utils.findRequiredViewAsType(source, R.id.tv_user_birthday, "field 'tvUserBirthday'", TextView.class);
    view = Utils.findRequiredView(source, R.id.ll_user_birthday, "field 'llUserBirthday' and method 'onClick'");
    target.llUserBirthday = Utils.castView(view, R.id.ll_user_birthday, "field 'llUserBirthday'", LinearLayout.class);
    view2131296567 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.tvUserHeight = Utils.findRequiredViewAsType(source, R.id.tv_user_height, "field 'tvUserHeight'", TextView.class);
    view = Utils.findRequiredView(source, R.id.ll_user_height, "field 'llUserHeight' and method 'onClick'");
    target.llUserHeight = Utils.castView(view, R.id.ll_user_height, "field 'llUserHeight'", LinearLayout.class);
    view2131296568 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.tvUserWeight = Utils.findRequiredViewAsType(source, R.id.tv_user_weight, "field 'tvUserWeight'", TextView.class);
    view = Utils.findRequiredView(source, R.id.ll_user_weight, "field 'llUserWeight' and method 'onClick'");
    target.llUserWeight = Utils.castView(view, R.id.ll_user_weight, "field 'llUserWeight'", LinearLayout.class);
    view2131296572 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.tvUserMobile = Utils.findRequiredViewAsType(source, R.id.tv_user_mobile, "field 'tvUserMobile'", TextView.class);
    view = Utils.findRequiredView(source, R.id.ll_user_mobile, "field 'llUserMobile' and method 'onClick'");
    target.llUserMobile = Utils.castView(view, R.id.ll_user_mobile, "field 'llUserMobile'", LinearLayout.class);
    view2131296569 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    MyFileActivity target = this.target;
    // A second unbind call throws instead of doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target is cleared before the field resets, so the guard above trips on any later call
    // even if a step below throws.
    this.target = null;

    target.ivUserAvatar = null;
    target.tvUserName = null;
    target.llUserName = null;
    target.tvUserSex = null;
    target.llUserSex = null;
    target.tvUserBirthday = null;
    target.llUserBirthday = null;
    target.tvUserHeight = null;
    target.llUserHeight = null;
    target.tvUserWeight = null;
    target.llUserWeight = null;
    target.tvUserMobile = null;
    target.llUserMobile = null;

    // Listeners are removed before the references are dropped, so the views no longer hold the
    // anonymous listeners that capture the target.
    view2131296484.setOnClickListener(null);
    view2131296484 = null;
    view2131296570.setOnClickListener(null);
    view2131296570 = null;
    view2131296571.setOnClickListener(null);
    view2131296571 = null;
    view2131296567.setOnClickListener(null);
    view2131296567 = null;
    view2131296568.setOnClickListener(null);
    view2131296568 = null;
    view2131296572.setOnClickListener(null);
    view2131296572 = null;
    view2131296569.setOnClickListener(null);
    view2131296569 = null;
  }
}
