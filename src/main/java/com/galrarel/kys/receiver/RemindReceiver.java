/*
 * Forwards a remind broadcast to MyRemindingActivity, copying the remind id and time. When a
 * remind list is present, it also copies the repeat value and the list. Other actions are ignored.
 */
package com.galrarel.kys.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.galrarel.common.utils.LogUtils;
import com.galrarel.kys.account.MyRemindingActivity;

public class RemindReceiver extends BroadcastReceiver {

    public static final String ACTION_REMIND = "com.galrarel.kys.ACTION_REMIND";

    @Override
    public void onReceive(Context context, Intent intent) {

        if (ACTION_REMIND.equals(intent.getAction())) {
            // A missing id arrives as 0.
            int remindId = intent.getIntExtra("remind_id", 0);
            LogUtils.i("remind id=" + remindId);
            Intent i = new Intent(context, MyRemindingActivity.class);
            // Needed because a receiver's context is not an activity, so starting an activity
            // requires a new task.
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            i.putExtra("remind_id", remindId);
            i.putExtra("time", intent.getStringExtra("time"));
            // repeat, which defaults to 0, is copied only alongside remind_list.
            if (intent.hasExtra("remind_list")) {
                i.putExtra("repeat", intent.getIntExtra("repeat", 0));
                i.putExtra("remind_list", intent.getSerializableExtra("remind_list"));
            }
            context.startActivity(i);
        }
    }
}
