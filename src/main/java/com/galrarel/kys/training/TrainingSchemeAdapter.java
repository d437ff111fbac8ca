/*
 * Binds dumbbell training scheme entries to rows of the item_training_scheme layout. getView
 * inflates a row once, caches its views in a ViewHolder stored as the row's tag, and reads them
 * back from the tag when the row is reused. Each bind then copies the model's text fields into the
 * row. The mode label gets a dumbbell icon only when the row is created, and the tips block is
 * shown only when the model has non-empty tips.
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
import com.galrarel.kys.model.TrainingSchemeModel;

public class TrainingSchemeAdapter extends ZZBaseAdapter<TrainingSchemeModel> {

    public TrainingSchemeAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_training_scheme, parent, false);

            holder.tvTrainMode = convertView.findViewById(R.id.tv_train_mode);
            // Set only when the row is first inflated; the icon is the same for every row, so
            // recycled rows keep it.
            holder.tvTrainMode.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_training_dumbbell2, 0, 0, 0);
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

        TrainingSchemeModel model = list.get(position);
        // A null item leaves a recycled row showing whatever the previous item put into it.
        if (model != null) {
            holder.tvTrainMode.setText(model.getTraining_mode());
            holder.tvDate.setText(model.getDate());
            holder.tvTrainTip.setText(model.getTraining_tip());
            holder.tvGroupNumber.setText(model.getTraining_group_number());
            holder.tvTimesGroup.setText(model.getTraining_times_group());
            holder.tvDayTimes.setText(model.getTraining_day_times());
            holder.tvWeekDay.setText(model.getTraining_week_day());

            // Rows are recycled, so the tips block is hidden on empty tips; otherwise an earlier
            // item's tips could stay visible.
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
