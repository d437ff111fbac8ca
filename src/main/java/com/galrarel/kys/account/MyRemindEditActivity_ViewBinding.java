/*
 * Gives MyRemindEditActivity its reminder name field, time picker and seven checkboxes, looked up
 * by id under a root view. unbind later clears them. The constructor and unbind must run in that
 * order, once each, on the UI thread.
 */
package com.galrarel.kys.account;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TimePicker;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.galrarel.kys.R;

public class MyRemindEditActivity_ViewBinding implements Unbinder {
  private MyRemindEditActivity target;

  @UiThread
  public MyRemindEditActivity_ViewBinding(MyRemindEditActivity target) {
    // The root is the window's decor view, so the content view must already be set when this runs,
    // or the lookups fail.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MyRemindEditActivity_ViewBinding(MyRemindEditActivity target, View source) {
    this.target = target;

    // Each lookup throws, naming the field, if the id is missing from source or the view has
    // another type. The checkbox fields cb0 to cb6 map to the ids cb_0 to cb_6 in the same order.
    target.tvRemindName = Utils.findRequiredViewAsType(source, R.id.tv_remind_name, "field 'tvRemindName'", EditText.class);
    target.time = Utils.findRequiredViewAsType(source, R.id.time, "field 'time'", TimePicker.class);
    target.cb0 = Utils.findRequiredViewAsType(source, R.id.cb_0, "field 'cb0'", CheckBox.class);
    target.cb1 = Utils.findRequiredViewAsType(source, R.id.cb_1, "field 'cb1'", CheckBox.class);
    target.cb2 = Utils.findRequiredViewAsType(source, R.id.cb_2, "field 'cb2'", CheckBox.class);
    target.cb3 = Utils.findRequiredViewAsType(source, R.id.cb_3, "field 'cb3'", CheckBox.class);
    target.cb4 = Utils.findRequiredViewAsType(source, R.id.cb_4, "field 'cb4'", CheckBox.class);
    target.cb5 = Utils.findRequiredViewAsType(source, R.id.cb_5, "field 'cb5'", CheckBox.class);
    target.cb6 = Utils.findRequiredViewAsType(source, R.id.cb_6, "field 'cb6'", CheckBox.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MyRemindEditActivity target = this.target;
    // target is nulled before the fields are, so a second call to unbind stops here with an
    // exception.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvRemindName = null;
    target.time = null;
    target.cb0 = null;
    target.cb1 = null;
    target.cb2 = null;
    target.cb3 = null;
    target.cb4 = null;
    target.cb5 = null;
    target.cb6 = null;
  }
}
