/*
 * Binds the activity's five annotated view fields by id and clears them again on unbind.
 */
package com.galrarel.kys.medicine;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.galrarel.common.ui.widget.FixedViewPager;
import com.galrarel.kys.R;

public class MedicineActivity_ViewBinding implements Unbinder {
  private MedicineActivity target;

  @UiThread
  public MedicineActivity_ViewBinding(MedicineActivity target) {
    // With no explicit source, views are looked up under the window's decor view, so
    // setContentView must already have run.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MedicineActivity_ViewBinding(MedicineActivity target, View source) {
    this.target = target;

    // Each lookup fails with an exception naming the field if the id is absent or the view has
    // another type.
    target.viewPager = Utils.findRequiredViewAsType(source, R.id.view_pager, "field 'viewPager'", FixedViewPager.class);
    target.rbLatest = Utils.findRequiredViewAsType(source, R.id.rb_latest, "field 'rbLatest'", RadioButton.class);
    target.rbRemind = Utils.findRequiredViewAsType(source, R.id.rb_remind, "field 'rbRemind'", RadioButton.class);
    target.rbPlan = Utils.findRequiredViewAsType(source, R.id.rb_plan, "field 'rbPlan'", RadioButton.class);
    target.rgTab = Utils.findRequiredViewAsType(source, R.id.rg_tab, "field 'rgTab'", RadioGroup.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MedicineActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target is cleared first, so a second unbind call hits the check above and throws instead
    // of nulling the fields twice.
    this.target = null;

    target.viewPager = null;
    target.rbLatest = null;
    target.rbRemind = null;
    target.rbPlan = null;
    target.rgTab = null;
  }
}
