/*
 * Connects MoPianTrainActivity's web field to the WebView whose id is web, looked up in the given
 * view or, by default, in the activity window's decor view; unbind drops both the field and the
 * held activity.
 */
package com.galrarel.kys.training;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.webkit.WebView;

import com.galrarel.kys.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class MoPianTrainActivity_ViewBinding implements Unbinder {
  private MoPianTrainActivity target;

  @UiThread
  public MoPianTrainActivity_ViewBinding(MoPianTrainActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MoPianTrainActivity_ViewBinding(MoPianTrainActivity target, View source) {
    this.target = target;

    target.web = Utils.findRequiredViewAsType(source, R.id.web, "field 'web'", WebView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MoPianTrainActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing the reference makes any later unbind call throw at the check above.
    this.target = null;

    target.web = null;
  }
}
