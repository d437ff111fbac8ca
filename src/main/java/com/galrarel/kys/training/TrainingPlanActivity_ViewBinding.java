/*
 * Binds the activity's XListView field to the view with id list and clears it again on unbind. The
 * one-argument constructor binds against the activity window's decor view. findRequiredViewAsType
 * fails if that view is missing or has another type. unbind may run only once: a second call
 * throws IllegalStateException.
 */
package com.galrarel.kys.training;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.galrarel.kys.R;
import com.galrarel.kys.ui.widget.xlistview.XListView;

public class TrainingPlanActivity_ViewBinding implements Unbinder {
  private TrainingPlanActivity target;

  @UiThread
  public TrainingPlanActivity_ViewBinding(TrainingPlanActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public TrainingPlanActivity_ViewBinding(TrainingPlanActivity target, View source) {
    this.target = target;

    target.list = Utils.findRequiredViewAsType(source, R.id.list, "field 'list'", XListView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    TrainingPlanActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.list = null;
  }
}
