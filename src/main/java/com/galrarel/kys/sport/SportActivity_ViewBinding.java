/*
 * Fills SportActivity's five view fields by looking up each id under a root view and checking its
 * type, and clears them again on unbind. unbind works once per instance, and a second call throws.
 */
package com.galrarel.kys.sport;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.galrarel.common.ui.widget.FixedViewPager;
import com.galrarel.kys.R;

public class SportActivity_ViewBinding implements Unbinder {
  private SportActivity target;

  @UiThread
  public SportActivity_ViewBinding(SportActivity target) {
    // Without an explicit root, the window's decor view holds the whole content layout.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SportActivity_ViewBinding(SportActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType fails, naming the quoted field, when the id is missing or the view
    // has another type.
    target.viewPager = Utils.findRequiredViewAsType(source, R.id.view_pager, "field 'viewPager'", FixedViewPager.class);
    target.rbInstructor = Utils.findRequiredViewAsType(source, R.id.rb_instructor, "field 'rbInstructor'", RadioButton.class);
    target.rbPlan = Utils.findRequiredViewAsType(source, R.id.rb_plan, "field 'rbPlan'", RadioButton.class);
    target.rbStatistic = Utils.findRequiredViewAsType(source, R.id.rb_statistic, "field 'rbStatistic'", RadioButton.class);
    target.rgTab = Utils.findRequiredViewAsType(source, R.id.rg_tab, "field 'rgTab'", RadioGroup.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SportActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first makes any later unbind hit the null check above.
    this.target = null;

    target.viewPager = null;
    target.rbInstructor = null;
    target.rbPlan = null;
    target.rbStatistic = null;
    target.rgTab = null;
  }
}
