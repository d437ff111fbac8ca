/*
 * Fills one list row per BodyFat record with its date, weight and BMI. item_body_fat is inflated
 * only when no recycled view is passed in, and the row's three text views are kept in a ViewHolder
 * stored as the view's tag, so reused rows skip the lookups.
 */
package com.galrarel.kys.monitor;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galrarel.common.ui.ZZBaseAdapter;
import com.galrarel.kys.R;
import com.galrarel.kys.db.monitor.dao.BodyFat;

public class BodyFatAdapter extends ZZBaseAdapter<BodyFat> {

    public BodyFatAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            view = inflater.inflate(R.layout.item_body_fat, parent, false);
            holder.tvDate = (TextView) view.findViewById(R.id.tv_date);
            holder.tvWeight = (TextView) view.findViewById(R.id.tv_weight);
            holder.tvBmi = (TextView) view.findViewById(R.id.tv_bmi);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ViewHolder) convertView.getTag();
        }
        BodyFat bodyFat = list.get(position);
        if (bodyFat != null) {
            // Only the text before the first space is shown; for example, a date of "A B" shows
            // "A", and a date with no space is shown whole.
            holder.tvDate.setText(bodyFat.getDate().split(" ")[0]);
            holder.tvWeight.setText("" + bodyFat.getWeight());
            holder.tvBmi.setText("" + bodyFat.getBmi());
        }
        return view;
    }

    public static class ViewHolder {
        private TextView tvDate;
        private TextView tvWeight;
        private TextView tvBmi;
    }

}
