/*
 * Fills DietActivity's view fields by resource id and clears them again. The one-argument
 * constructor searches the window's decor view, and the two-argument one searches any given root.
 * Each lookup fails if its view is absent or of another type. unbind drops the held target and
 * nulls each field.
 */
package com.galrarel.kys.diet;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.galrarel.common.ui.widget.FixedViewPager;
import com.galrarel.kys.R;

public class DietActivity_ViewBinding implements Unbinder {
  private DietActivity target;

  @UiThread
  public DietActivity_ViewBinding(DietActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public DietActivity_ViewBinding(DietActivity target, View source) {
    this.target = target;

    target.viewPager = Utils.findRequiredViewAsType(source, R.id.view_pager, "field 'viewPager'", FixedViewPager.class);
    target.rbDiary = Utils.findRequiredViewAsType(source, R.id.rb_diary, "field 'rbDiary'", RadioButton.class);
    target.rbPlan = Utils.findRequiredViewAsType(source, R.id.rb_plan, "field 'rbPlan'", RadioButton.class);
    target.rbStatistic = Utils.findRequiredViewAsType(source, R.id.rb_statistic, "field 'rbStatistic'", RadioButton.class);
    target.rgTab = Utils.findRequiredViewAsType(source, R.id.rg_tab, "field 'rgTab'", RadioGroup.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    DietActivity target = this.target;
    // A second unbind call throws here, because the first call has already cleared the target
    // reference.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.viewPager = null;
    target.rbDiary = null;
    target.rbPlan = null;
    target.rbStatistic = null;
    target.rgTab = null;
  }
}
