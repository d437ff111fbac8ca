/*
 * Binds per-day and per-month sport statistics into one list row layout. Each item carries a type
 * with its data: 2 means a StepOfDayBean and 3 a StepOfMonthBean. The two branches fill the same
 * fields and differ only in the date pair, month and day versus year and month. Rows are recycled
 * through a ViewHolder kept in the view's tag. Values are converted for display: seconds to hours,
 * metres to kilometres, and valid kcal to a score.
 */
package com.galrarel.kys.sport;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galrarel.common.ui.ZZBaseAdapter;
import com.galrarel.kys.R;
import com.galrarel.kys.db.sport.dao.StepOfDayBean;
import com.galrarel.kys.db.sport.dao.StepOfMonthBean;
import com.galrarel.kys.model.SportStatisticModel;

public class SportStatisticAdapter extends ZZBaseAdapter<SportStatisticModel.BaseItem> {

    public SportStatisticAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A new row is inflated and its views are looked up once. Recycled rows reuse the holder
        // stored as the tag, so every field must be set again on each bind.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_sport_statistic, parent, false);

            holder.tvDate1 = (TextView) convertView.findViewById(R.id.tv_date1);//年/月
            holder.tvDate2 = (TextView) convertView.findViewById(R.id.tv_date2);//月/日
            holder.tvTotalKcal = (TextView) convertView.findViewById(R.id.tv_total_kcal);
            holder.tvValidKcal = (TextView) convertView.findViewById(R.id.tv_valid_kcal);
            holder.tvStarCount = (TextView) convertView.findViewById(R.id.tv_star_count);
            holder.tvScore = (TextView) convertView.findViewById(R.id.tv_score);
            holder.tvStepCount = (TextView) convertView.findViewById(R.id.tv_step_count);
            holder.tvSportTime = (TextView) convertView.findViewById(R.id.tv_sport_time);
            holder.tvSportDistance = (TextView) convertView.findViewById(R.id.tv_sport_distance);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final SportStatisticModel.BaseItem item = list.get(position);
        // Only types 2 and 3 are bound. The item's data is cast to the bean that matches its type,
        // so a type that disagrees with its data fails with a ClassCastException.
        if (item.getItemType() == 2) {  //按日统计
            final StepOfDayBean entity = (StepOfDayBean) item.getData();

            String format1 = context.getResources().getString(R.string.format_month);
            holder.tvDate1.setText(String.format(format1, entity.getMonthOfDate()));
            // %1$02d pads the day to two digits, so 7 becomes 07.
            holder.tvDate2.setText(String.format("%1$02d", entity.getDayOfDate()));
            String format = context.getResources().getString(R.string.format_total_kcal);
            holder.tvTotalKcal.setText(String.format(format, entity.getKcal()));
            String format3 = context.getResources().getString(R.string.format_valid_kcal);
            holder.tvValidKcal.setText(String.format(format3, entity.getValidKcal()));
            holder.tvStarCount.setText(String.format("%1$.1f", entity.getStarCount()));
            // The score is valid kcal divided by 2.85 and rounded to a whole number. For example,
            // 285 valid kcal gives 100分 and 100 gives 35分 (from 35.09).
            holder.tvScore.setText(String.format("%1$.0f分", entity.getValidKcal().floatValue() / 2.85f));
            String format5 = context.getResources().getString(R.string.format_step_count);
            holder.tvStepCount.setText(String.format(format5, entity.getCount()));

            String format6 = context.getResources().getString(R.string.format_sport_time);
            int validTime = entity.getValidTime();
            // Dividing by 3600f keeps the fraction: 5400 seconds gives 1.5 hours, where integer
            // division would give 1.
            float hour = validTime / 3600f;
            holder.tvSportTime.setText(String.format(format6, hour));

            String format7 = context.getResources().getString(R.string.format_sport_distance);
            float distance = entity.getDistance().floatValue();
            // Metres to kilometres: 2500 becomes 2.5.
            float distanceKm = distance / 1000f;
            holder.tvSportDistance.setText(String.format(format7, distanceKm));
        } else if (item.getItemType() == 3) {    //按月统计
            final StepOfMonthBean entity = (StepOfMonthBean) item.getData();

            String format1 = context.getResources().getString(R.string.format_year);
            holder.tvDate1.setText(String.format(format1, entity.getYearOfDate()));
            holder.tvDate2.setText(String.format("%1$02d", entity.getMonthOfDate()));
            String format = context.getResources().getString(R.string.format_total_kcal);
            holder.tvTotalKcal.setText(String.format(format, entity.getKcal()));
            String format3 = context.getResources().getString(R.string.format_valid_kcal);
            holder.tvValidKcal.setText(String.format(format3, entity.getValidKcal()));
            holder.tvStarCount.setText(String.format("%1$.1f", entity.getStarCount()));
            holder.tvScore.setText(String.format("%1$.0f分", entity.getValidKcal().floatValue() / 2.85f));
            String format5 = context.getResources().getString(R.string.format_step_count);
            holder.tvStepCount.setText(String.format(format5, entity.getCount()));

            String format6 = context.getResources().getString(R.string.format_sport_time);
            int validTime = entity.getValidTime();
            float hour = validTime / 3600f;
            holder.tvSportTime.setText(String.format(format6, hour));

            String format7 = context.getResources().getString(R.string.format_sport_distance);
            float distance = entity.getDistance().floatValue();
            float distanceKm = distance / 1000f;
            holder.tvSportDistance.setText(String.format(format7, distanceKm));
        }
        return convertView;
    }

    /**
     * Holds one row's views so getView skips findViewById for recycled rows. The fields are
     * package-visible, so the adapter sets them directly.
     */
    public static class ViewHolder {
        TextView tvDate1, tvDate2;
        TextView tvTotalKcal, tvValidKcal;
        TextView tvStarCount, tvScore, tvStepCount;
        TextView tvSportTime, tvSportDistance;
    }
}
