/*
 * Adapter that turns training statistic items into rows, each showing either one day's or one
 * month's totals. getView reuses recycled rows through a ViewHolder kept in the row's tag. It then
 * casts the item's data according to its type and formats the date parts, calories, count and
 * training time with string resources. Items of any other type get no new text, so a recycled row
 * keeps what it showed before.
 */
package com.galrarel.kys.training;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galrarel.common.ui.ZZBaseAdapter;
import com.galrarel.kys.R;
import com.galrarel.kys.db.train.dao.TrainOfDayBean;
import com.galrarel.kys.db.train.dao.TrainOfMonthBean;
import com.galrarel.kys.model.TrainStatisticModel;

public class TrainingStatisticAdapter extends ZZBaseAdapter<TrainStatisticModel.BaseItem> {
    public TrainingStatisticAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Views are looked up only once per inflated row. Recycled rows take the holder from their
        // tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_training_statistic, parent, false);
            holder.tvDate1 = (TextView) convertView.findViewById(R.id.tv_date1);
            holder.tvDate2 = (TextView) convertView.findViewById(R.id.tv_date2);
            holder.tvTotalKcal = (TextView) convertView.findViewById(R.id.tv_total_kcal);
            holder.tvTrainCount = (TextView) convertView.findViewById(R.id.tv_train_count);
            holder.tvTrainTime = (TextView) convertView.findViewById(R.id.tv_train_time);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        TrainStatisticModel.BaseItem item = list.get(position);
        // item type 2: daily summary, 3: monthly summary
        if (item.getItemType() == 2) {
            // The cast relies on type 2 items carrying a TrainOfDayBean.
            TrainOfDayBean day = (TrainOfDayBean) item.getData();
            String monthFormat = context.getResources().getString(R.string.format_month);
            holder.tvDate1.setText(String.format(monthFormat, day.getMonthOfDate()));
            // The day is zero-padded to two digits, so 7 becomes "07".
            holder.tvDate2.setText(String.format("%1$02d", day.getDayOfDate()));
            String kcalFormat = context.getResources().getString(R.string.format_total_kcal);
            holder.tvTotalKcal.setText(String.format(kcalFormat, day.getKcal()));
            String countFormat = context.getResources().getString(R.string.format_step_count);
            holder.tvTrainCount.setText(String.format(countFormat, day.getCount()));

            String timeFormat = context.getResources().getString(R.string.format_sport_time);
            // The training time is divided by 3600 as a float before formatting; for example, 5400
            // gives 1.5.
            holder.tvTrainTime.setText(String.format(timeFormat, day.getTrainTime().intValue() / 3600f));
        } else if (item.getItemType() == 3) {
            // Type 3 items must carry a TrainOfMonthBean. The row shows the year first and the
            // month as the second date part.
            TrainOfMonthBean month = (TrainOfMonthBean) item.getData();
            String yearFormat = context.getResources().getString(R.string.format_year);
            holder.tvDate1.setText(String.format(yearFormat, month.getYearOfDate()));
            // The month is zero-padded, so 3 becomes "03".
            holder.tvDate2.setText(String.format("%1$02d", month.getMonthOfDate()));
            String kcalFormat = context.getResources().getString(R.string.format_total_kcal);
            holder.tvTotalKcal.setText(String.format(kcalFormat, month.getKcal()));
            String countFormat = context.getResources().getString(R.string.format_step_count);
            holder.tvTrainCount.setText(String.format(countFormat, month.getCount()));

            String timeFormat = context.getResources().getString(R.string.format_sport_time);
            holder.tvTrainTime.setText(String.format(timeFormat, month.getTrainTime().intValue() / 3600f));
        }
        return convertView;
    }

    /**
     * Holds the five text views of one row, found once and stored as that row's tag for reuse.
     */
    public static class ViewHolder {
        TextView tvDate1;
        TextView tvDate2;
        TextView tvTotalKcal;
        TextView tvTrainCount;
        TextView tvTrainTime;
    }
}
