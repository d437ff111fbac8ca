/*
 * Looks up each of the activity's eight bound views by id inside a source view, assigns each one
 * to the matching field, and clears those fields again on unbind. ButterKnife's
 * findRequiredViewAsType fails at bind time when a view is missing or has a different type.
 */
package com.galrarel.kys.account;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.galrarel.common.ui.widget.MyListView;
import com.galrarel.kys.R;

public class AddRemindActivity_ViewBinding implements Unbinder {
	private AddRemindActivity target;

	@UiThread
	public AddRemindActivity_ViewBinding(AddRemindActivity target) {
		// Uses the window's decor view as the source, so the activity's content view must already
		// be set.
		this(target, target.getWindow().getDecorView());
	}

	@UiThread
	public AddRemindActivity_ViewBinding(AddRemindActivity target, View source) {
		this.target = target;

		target.remindName = Utils.findRequiredViewAsType(source, R.id.remind_name, "field 'remindName'", TextView.class);
		target.tvRemindName = Utils.findRequiredViewAsType(source, R.id.tv_remind_name, "field 'tvRemindName'", TextView.class);
		target.remindTime = Utils.findRequiredViewAsType(source, R.id.remind_time, "field 'remindTime'", TextView.class);
		target.lvRemindTime = Utils.findRequiredViewAsType(source, R.id.lv_remind_time, "field 'lvRemindTime'", MyListView.class);
		target.remindDate = Utils.findRequiredViewAsType(source, R.id.remind_date, "field 'remindDate'", TextView.class);
		target.tvRemindDate = Utils.findRequiredViewAsType(source, R.id.tv_remind_date, "field 'tvRemindDate'", TextView.class);
		target.remindMusic = Utils.findRequiredViewAsType(source, R.id.remind_music, "field 'remindMusic'", TextView.class);
		target.tvRemindMusic = Utils.findRequiredViewAsType(source, R.id.tv_remind_music, "field 'tvRemindMusic'", TextView.class);
	}

	@Override
	@CallSuper
	public void unbind() {
		AddRemindActivity target = this.target;
		// The target is cleared before the fields, so a second unbind throws instead of running
		// again.
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		target.remindName = null;
		target.tvRemindName = null;
		target.remindTime = null;
		target.lvRemindTime = null;
		target.remindDate = null;
		target.tvRemindDate = null;
		target.remindMusic = null;
		target.tvRemindMusic = null;
	}
}
