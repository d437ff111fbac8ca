/*
 * Adapts Remind records for a list, showing each record's name, scheduled times, repeat days and
 * an enable switch. Rows reuse a ViewHolder stored in the view's tag. Tapping the switch schedules
 * or cancels the reminder through RemindUtils and persists the new enabled flag on the record.
 */
package com.galrarel.kys.account;

import android.content.Context;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.galrarel.common.ui.ZZBaseAdapter;
import com.galrarel.kys.R;
import com.galrarel.kys.db.remind.dao.Remind;
import com.galrarel.kys.db.remind.dao.RemindTime;
import com.galrarel.kys.utils.RemindUtils;

import java.util.List;

public class MyRemindAdapter extends ZZBaseAdapter<Remind> {

    public static class ViewHolder {
        ImageView ivIcon;
        TextView tvRemindTitle;
        TextView tvRemindTime;
        TextView tvRemindDate;
        SwitchCompat swEnable;
    }

    public MyRemindAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view;
        ViewHolder holder;
        // A new row is inflated without a parent and caches its child views in a ViewHolder tag; a
        // recycled row reuses that holder.
        if(convertView == null) {
            holder = new ViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.item_my_remind, null);
            holder.ivIcon = view.findViewById(R.id.iv_icon);
            holder.tvRemindTitle = view.findViewById(R.id.tv_remind_title);
            holder.tvRemindTime = view.findViewById(R.id.tv_remind_time);
            holder.tvRemindDate = view.findViewById(R.id.tv_remind_date);
            holder.swEnable = view.findViewById(R.id.sw_enable);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ViewHolder) view.getTag();
        }
        Remind remind = getItem(position);
        holder.tvRemindTitle.setText(remind.getName());
        holder.swEnable.setChecked(remind.getEnable());
        // Times are joined with two trailing spaces each, e.g. 08:00 and 12:30 give "08:00  12:30
        // "; a null or empty list leaves the text empty.
        String strTime = "";
        List<RemindTime> list = remind.getTimes();
        if(null != list && list.size() > 0) {
            for(RemindTime remindTime : list) {
                strTime += remindTime.getTime() + "  ";
            }
        }
        holder.tvRemindTime.setText(strTime);
        holder.tvRemindDate.setText(RemindUtils.convertString(remind.getRepeat()));
        // A click listener is used, not a checked-change listener, so the setChecked call above
        // does not toggle the reminder while a row is bound. It is replaced on each bind so it
        // captures the current position.
        holder.swEnable.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Remind remind = getItem(position);
                // The decision reads the old flag before flipping it: an enabled reminder is
                // cancelled by its id and a disabled one is scheduled, then the flag is inverted
                // and the record updated.
                if(remind.getEnable()) {
                    RemindUtils.cancel(context, remind.getId().intValue());
                } else {
                    RemindUtils.setRemind(context, remind);
                }
                remind.setEnable(!remind.getEnable());
                remind.update();
            }
        });
        return view;
    }
}
