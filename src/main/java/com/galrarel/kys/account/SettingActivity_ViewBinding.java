/*
 * Binds SettingActivity's views and click handling and removes those bindings again. The
 * constructor stores the cache-size label into the activity's package-visible field. It then looks
 * up eight clickable views, keeps each in a field and gives it a listener that calls the
 * activity's onClick with the clicked view. unbind is the reverse: it clears the activity field,
 * detaches every listener and drops the stored views. After unbind the object cannot be used
 * again.
 */
package com.galrarel.kys.account;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.galrarel.kys.R;

public class SettingActivity_ViewBinding implements Unbinder {
  private SettingActivity target;

  /**
   * These view fields exist only so unbind can remove the listeners it set.
   */
  private View tvClearCacheView;

  private View tvHelpCenterView;

  private View tvFeedbackView;

  private View tvAboutUsView;

  private View tvShareAppView;

  private View tvModifyPasswordView;

  private View tvFontSizeView;

  private View tvLogoutView;

  @UiThread
  public SettingActivity_ViewBinding(SettingActivity target) {
    // Searches from the window's decor view, so it finds nothing unless setContentView has already
    // run.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SettingActivity_ViewBinding(final SettingActivity target, View source) {
    this.target = target;

    View view;
    // Throws if the id is absent or the view is not a TextView. The quoted description appears in
    // that error.
    target.cacheSize = Utils.findRequiredViewAsType(source, R.id.cache_size, "field 'cacheSize'", TextView.class);
    view = Utils.findRequiredView(source, R.id.tv_clear_cache, "method 'onClick'");
    tvClearCacheView = view;
    // The debouncing listener ignores rapid repeat clicks, so a double tap does not, for example,
    // open a screen twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        // Each anonymous listener captures target, so every bound view holds a reference to the
        // activity until unbind removes the listener.
        target.onClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_help_center, "method 'onClick'");
    tvHelpCenterView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_feedback, "method 'onClick'");
    tvFeedbackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_about_us, "method 'onClick'");
    tvAboutUsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_share_app, "method 'onClick'");
    tvShareAppView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_modify_password, "method 'onClick'");
    tvModifyPasswordView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_font_size, "method 'onClick'");
    tvFontSizeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_logout, "method 'onClick'");
    tvLogoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    SettingActivity target = this.target;
    // A second unbind throws rather than silently doing nothing, because target is nulled on the
    // first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.cacheSize = null;

    // Clearing each listener breaks the view-to-activity reference held by the captured target.
    tvClearCacheView.setOnClickListener(null);
    tvClearCacheView = null;
    tvHelpCenterView.setOnClickListener(null);
    tvHelpCenterView = null;
    tvFeedbackView.setOnClickListener(null);
    tvFeedbackView = null;
    tvAboutUsView.setOnClickListener(null);
    tvAboutUsView = null;
    tvShareAppView.setOnClickListener(null);
    tvShareAppView = null;
    tvModifyPasswordView.setOnClickListener(null);
    tvModifyPasswordView = null;
    tvFontSizeView.setOnClickListener(null);
    tvFontSizeView = null;
    tvLogoutView.setOnClickListener(null);
    tvLogoutView = null;
  }
}
