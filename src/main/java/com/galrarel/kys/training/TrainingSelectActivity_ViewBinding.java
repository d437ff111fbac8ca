/*
 * Wires the two option views of TrainingSelectActivity to its onClick and undoes that wiring on
 * unbind. Views are looked up under the given root, and each click goes through a debouncing
 * listener to target.onClick with the clicked view. unbind drops the listeners and all view and
 * target references so the activity is no longer held.
 */
package com.galrarel.kys.training;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.galrarel.kys.R;

public class TrainingSelectActivity_ViewBinding implements Unbinder {
  private TrainingSelectActivity target;

  private View dumbbellView;

  private View gripView;

  @UiThread
  public TrainingSelectActivity_ViewBinding(TrainingSelectActivity target) {
    // Uses the window's decor view as the root, so ids are found anywhere in the activity's
    // layout.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public TrainingSelectActivity_ViewBinding(final TrainingSelectActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws when the id is absent, and the message names the bound method.
    view = Utils.findRequiredView(source, R.id.ll_dumbbell, "method 'onClick'");
    dumbbellView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_grip, "method 'onClick'");
    gripView = view;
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
    // A second unbind throws because target has already been cleared by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    dumbbellView.setOnClickListener(null);
    dumbbellView = null;
    gripView.setOnClickListener(null);
    gripView = null;
  }
}
