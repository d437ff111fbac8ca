/*
 * Binds grip-strength scheme entries (GripSchemeModel) to rows of the same item_training_scheme
 * layout. A row is inflated once, and its views are cached in a ViewHolder kept as the row's tag.
 * The grip icon and the fixed grip-mode label are set only at inflation. Each bind fills the date,
 * tip, group, times, day and week fields from the grip getters. The tips block is shown only for
 * non-empty tips.
 */
package com.galrarel.kys.training;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galrarel.common.ui.ZZBaseAdapter;
import com.galrarel.kys.R;
import com.galrarel.kys.model.GripSchemeModel;

public class TrainingSchemeAdapter2 extends ZZBaseAdapter<GripSchemeModel>{

    public TrainingSchemeAdapter2(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_training_scheme, parent, false);

            holder.tvTrainMode = convertView.findViewById(R.id.tv_train_mode);
            holder.tvTrainMode.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_training_grip2, 0, 0, 0);
            // Fixed label text; no per-item mode value is bound to this view later.
            holder.tvTrainMode.setText(R.string.text_grip_mode);

            holder.tvDate = convertView.findViewById(R.id.tv_date);
            holder.tvTrainTip = convertView.findViewById(R.id.tv_train_tip);
            holder.tvGroupNumber = convertView.findViewById(R.id.tv_group_number);
            holder.tvTimesGroup = convertView.findViewById(R.id.tv_times_group);
            holder.tvDayTimes = convertView.findViewById(R.id.tv_day_times);
            holder.tvWeekDay = convertView.findViewById(R.id.tv_week_day);
            holder.llTips = convertView.findViewById(R.id.ll_tips);
            holder.tvTips = convertView.findViewById(R.id.tv_tips);
            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        GripSchemeModel model = list.get(position);
        // A null item leaves the recycled row's earlier text in place.
        if (model != null) {
            holder.tvDate.setText(model.getDate());
            holder.tvTrainTip.setText(model.getGrip_tip());
            holder.tvGroupNumber.setText(model.getGrip_group_number());
            holder.tvTimesGroup.setText(model.getGrip_times_group());
            holder.tvDayTimes.setText(model.getGrip_day_times());
            holder.tvWeekDay.setText(model.getGrip_week_day());

            // Hidden on empty tips so that a recycled row doesn't keep the previous item's tips.
            if (!TextUtils.isEmpty(model.getTips())) {
                holder.tvTips.setText(model.getTips());
                holder.llTips.setVisibility(View.VISIBLE);
            } else {
                holder.llTips.setVisibility(View.GONE);
            }
        }

        return convertView;
    }

    public static class ViewHolder {
        TextView tvTrainMode, tvDate, tvTrainTip;
        TextView tvGroupNumber, tvTimesGroup, tvDayTimes, tvWeekDay;
        LinearLayout llTips;
        TextView tvTips;
    }
}
