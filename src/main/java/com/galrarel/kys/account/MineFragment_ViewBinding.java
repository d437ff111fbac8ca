/*
 * Wires MineFragment to its layout. It fills nine view fields from a source view and sends clicks
 * on six rows to the fragment's single onClick. The row views are kept so that unbind can detach
 * their listeners, and it also nulls each field. Unbind clears the target first, so it can run
 * once only.
 */
package com.galrarel.kys.account;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.galrarel.kys.R;
import com.galrarel.kys.ui.widget.roundImage.RoundedImageView;

public class MineFragment_ViewBinding implements Unbinder {
  private MineFragment target;

  /**
   * Each clickable row is held here only so unbind can remove its listener.
   */
  private View llCheckVersionView;

  private View llMyFileView;

  private View llMyRemindView;

  private View llVipView;

  private View llAboutView;

  private View llSettingView;

  /**
   * There is only a source-taking constructor, so the caller must pass the fragment's inflated
   * view.
   */
  @UiThread
  public MineFragment_ViewBinding(final MineFragment target, View source) {
    this.target = target;

    View view;
    // Each lookup throws, naming the field, if the id is missing or the view has a different type.
    target.ivUserAvatar = Utils.findRequiredViewAsType(source, R.id.iv_user_avatar, "field 'ivUserAvatar'", RoundedImageView.class);
    target.tvUserName = Utils.findRequiredViewAsType(source, R.id.tv_user_name, "field 'tvUserName'", TextView.class);
    target.ivLevel = Utils.findRequiredViewAsType(source, R.id.iv_level, "field 'ivLevel'", ImageView.class);
    target.tvHasNewVersion = Utils.findRequiredViewAsType(source, R.id.tv_has_new_version, "field 'tvHasNewVersion'", TextView.class);
    target.tvLevelLeft = Utils.findRequiredViewAsType(source, R.id.tv_level_left, "field 'tvLevelLeft'", TextView.class);
    target.tvLevelRight = Utils.findRequiredViewAsType(source, R.id.tv_level_right, "field 'tvLevelRight'", TextView.class);
    target.barScore = Utils.findRequiredViewAsType(source, R.id.bar_score, "field 'barScore'", ProgressBar.class);
    target.tvScore = Utils.findRequiredViewAsType(source, R.id.tv_score, "field 'tvScore'", TextView.class);
    target.tvUpdateNeedScore = Utils.findRequiredViewAsType(source, R.id.tv_update_need_score, "field 'tvUpdateNeedScore'", TextView.class);
    // If this row is missing, the error names "method 'onClick'" rather than a field.
    view = Utils.findRequiredView(source, R.id.ll_check_version, "method 'onClick'");
    llCheckVersionView = view;
    // The debouncing listener drops a click that arrives before an earlier debounced click has
    // been processed, so a quick double tap acts once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        // All six rows call the same method, so MineFragment.onClick must tell them apart by the
        // clicked view, for example by its id.
        target.onClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_my_file, "method 'onClick'");
    llMyFileView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_my_remind, "method 'onClick'");
    llMyRemindView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_vip, "method 'onClick'");
    llVipView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_about, "method 'onClick'");
    llAboutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_setting, "method 'onClick'");
    llSettingView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
  }

  /**
   * Afterwards the fragment holds no views from this layout and the rows no longer point back to
   * it.
   */
  @Override
  @CallSuper
  public void unbind() {
    MineFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivUserAvatar = null;
    target.tvUserName = null;
    target.ivLevel = null;
    target.tvHasNewVersion = null;
    target.tvLevelLeft = null;
    target.tvLevelRight = null;
    target.barScore = null;
    target.tvScore = null;
    target.tvUpdateNeedScore = null;

    // Removing the listeners ends their hold on the fragment through the captured target.
    llCheckVersionView.setOnClickListener(null);
    llCheckVersionView = null;
    llMyFileView.setOnClickListener(null);
    llMyFileView = null;
    llMyRemindView.setOnClickListener(null);
    llMyRemindView = null;
    llVipView.setOnClickListener(null);
    llVipView = null;
    llAboutView.setOnClickListener(null);
    llAboutView = null;
    llSettingView.setOnClickListener(null);
    llSettingView = null;
  }
}
