/*
 * Binds MyFileEditActivity's view fields to the views in its layout and releases them again. The
 * one-argument constructor searches from the activity's decor view, so it must run after
 * setContentView, as ButterKnife.bind in onCreate does. Each lookup fails if the id is absent or
 * the view has a different type. unbind clears the fields and the stored target, and a second call
 * throws IllegalStateException.
 */
package com.galrarel.kys.account;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.galrarel.kys.R;

public class MyFileEditActivity_ViewBinding implements Unbinder {
  private MyFileEditActivity target;

  @UiThread
  public MyFileEditActivity_ViewBinding(MyFileEditActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MyFileEditActivity_ViewBinding(MyFileEditActivity target, View source) {
    this.target = target;

    // The quoted field name only appears in the failure message when the lookup fails.
    target.etUserName = Utils.findRequiredViewAsType(source, R.id.et_user_name, "field 'etUserName'", EditText.class);
    target.etUserHeight = Utils.findRequiredViewAsType(source, R.id.et_user_height, "field 'etUserHeight'", EditText.class);
    target.etUserWeight = Utils.findRequiredViewAsType(source, R.id.et_user_weight, "field 'etUserWeight'", EditText.class);
    target.etUserMobile = Utils.findRequiredViewAsType(source, R.id.et_user_mobile, "field 'etUserMobile'", EditText.class);
    target.rbGregorianCalendar = Utils.findRequiredViewAsType(source, R.id.rb_gregorian_calendar, "field 'rbGregorianCalendar'", RadioButton.class);
    target.rbLunarCalendar = Utils.findRequiredViewAsType(source, R.id.rb_lunar_calendar, "field 'rbLunarCalendar'", RadioButton.class);
    target.rgTab = Utils.findRequiredViewAsType(source, R.id.rg_tab, "field 'rgTab'", RadioGroup.class);
    target.dpUserBirthday = Utils.findRequiredViewAsType(source, R.id.dp_user_birthday, "field 'dpUserBirthday'", DatePicker.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MyFileEditActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target before the fields is what lets a repeated unbind be detected by the null
    // check above.
    this.target = null;

    target.etUserName = null;
    target.etUserHeight = null;
    target.etUserWeight = null;
    target.etUserMobile = null;
    target.rbGregorianCalendar = null;
    target.rbLunarCalendar = null;
    target.rgTab = null;
    target.dpUserBirthday = null;
  }
}
