/*
 * Binds blood glucose records to list rows, showing each record's date and reading. Recycled row
 * views are reused through a ViewHolder kept in the view tag.
 */
package com.galrarel.kys.monitor;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galrarel.common.ui.ZZBaseAdapter;
import com.galrarel.kys.R;
import com.galrarel.kys.db.monitor.dao.BloodGlucose;

/**
 * 血糖列表适配器
 */

public class BloodGlucoseAdapter extends ZZBaseAdapter<BloodGlucose> {

    public BloodGlucoseAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A new row is inflated and its two text views are looked up once. Recycled rows fetch
        // them back from the tag instead.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_blood_glucose, parent, false);
            holder.tvDate = (TextView) convertView.findViewById(R.id.tv_date);
            holder.tvBloodGlucose = (TextView) convertView.findViewById(R.id.tv_blood_glucose);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        BloodGlucose model = list.get(position);
        // A null item leaves the row's text as it was.
        if (model != null) {
            // Keeps only the text before the first space, so a date-time string shows just its
            // date part.
            String date = model.getDate().split(" ")[0];
            holder.tvDate.setText(date);
            String bloodGlucose = model.getValue() + "";
            holder.tvBloodGlucose.setText(bloodGlucose);
        }

        return convertView;
    }

    public static class ViewHolder {
        private TextView tvDate;
        private TextView tvBloodGlucose;
    }
}
