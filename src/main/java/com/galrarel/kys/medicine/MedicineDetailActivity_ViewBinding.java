/*
 * Binds the detail activity's eight annotated view fields by id and clears them all on unbind.
 */
package com.galrarel.kys.medicine;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.galrarel.kys.R;

public class MedicineDetailActivity_ViewBinding implements Unbinder {
  private MedicineDetailActivity target;

  @UiThread
  public MedicineDetailActivity_ViewBinding(MedicineDetailActivity target) {
    // The decor view is the search root here, so the activity's content view must be set before
    // this constructor runs.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MedicineDetailActivity_ViewBinding(MedicineDetailActivity target, View source) {
    this.target = target;

    // Each lookup throws with the quoted field name if its id is missing from the layout or the
    // view is not of the requested class, and binding stops at the first failure.
    target.tvType = Utils.findRequiredViewAsType(source, R.id.tv_type, "field 'tvType'", TextView.class);
    target.tvName = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'tvName'", TextView.class);
    target.etWay = Utils.findRequiredViewAsType(source, R.id.et_way, "field 'etWay'", EditText.class);
    target.tvStartTime = Utils.findRequiredViewAsType(source, R.id.tv_start_time, "field 'tvStartTime'", TextView.class);
    target.tvCompliance = Utils.findRequiredViewAsType(source, R.id.tv_compliance, "field 'tvCompliance'", TextView.class);
    target.etHaveUse = Utils.findRequiredViewAsType(source, R.id.et_have_use, "field 'etHaveUse'", EditText.class);
    target.etNoUse = Utils.findRequiredViewAsType(source, R.id.et_no_use, "field 'etNoUse'", EditText.class);
    target.etPlace = Utils.findRequiredViewAsType(source, R.id.et_place, "field 'etPlace'", EditText.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MedicineDetailActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Nulling target before the fields makes the guard above reject a second unbind call with an
    // IllegalStateException.
    this.target = null;

    target.tvType = null;
    target.tvName = null;
    target.etWay = null;
    target.tvStartTime = null;
    target.tvCompliance = null;
    target.etHaveUse = null;
    target.etNoUse = null;
    target.etPlace = null;
  }
}
