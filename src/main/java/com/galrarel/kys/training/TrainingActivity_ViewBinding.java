/*
 * Binds the activity's view fields: each required view is looked up by id in a source view,
 * checked against the field's type and assigned, and unbind sets them all back to null. The
 * one-argument constructor uses the window's decor view as the source, so the content view must
 * already be set. Butter Knife's findRequiredViewAsType throws when an id is missing or the view
 * has another type.
 */
package com.galrarel.kys.training;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.galrarel.common.ui.widget.FixedViewPager;
import com.galrarel.kys.R;

public class TrainingActivity_ViewBinding implements Unbinder {
  private TrainingActivity target;

  @UiThread
  public TrainingActivity_ViewBinding(TrainingActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public TrainingActivity_ViewBinding(TrainingActivity target, View source) {
    this.target = target;

    target.viewPager = Utils.findRequiredViewAsType(source, R.id.view_pager, "field 'viewPager'", FixedViewPager.class);
    target.rbInstructor = Utils.findRequiredViewAsType(source, R.id.rb_instructor, "field 'rbInstructor'", RadioButton.class);
    target.rbPlan = Utils.findRequiredViewAsType(source, R.id.rb_plan, "field 'rbPlan'", RadioButton.class);
    target.rbRecord = Utils.findRequiredViewAsType(source, R.id.rb_record, "field 'rbRecord'", RadioButton.class);
    target.rgTab = Utils.findRequiredViewAsType(source, R.id.rg_tab, "field 'rgTab'", RadioGroup.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    TrainingActivity target = this.target;
    // Clearing target first makes any second unbind fail here instead of silently nulling the
    // fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.viewPager = null;
    target.rbInstructor = null;
    target.rbPlan = null;
    target.rbRecord = null;
    target.rgTab = null;
  }
}
