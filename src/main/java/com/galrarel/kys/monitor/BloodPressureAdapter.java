/*
 * Fills the rows of a blood-pressure list, each showing the date part of the record's timestamp
 * and its systolic and diastolic values. Row views are reused through a ViewHolder kept in the
 * view's tag.
 */
package com.galrarel.kys.monitor;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galrarel.common.ui.ZZBaseAdapter;
import com.galrarel.kys.R;
import com.galrarel.kys.db.monitor.dao.BloodPressure;

public class BloodPressureAdapter extends ZZBaseAdapter<BloodPressure> {

    public BloodPressureAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A new row is inflated and its three text views are looked up once; recycled rows get
        // them back from the tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_blood_pressure, parent, false);
            holder.tvDate = convertView.findViewById(R.id.tv_date);
            holder.tvSys = convertView.findViewById(R.id.tv_sys);
            holder.tvDia = convertView.findViewById(R.id.tv_dia);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        BloodPressure item = list.get(position);
        if (item != null) {
            // Keeps the text before the first space, so a "date time" string shows only the date.
            holder.tvDate.setText(item.getDate().split(" ")[0]);
            holder.tvSys.setText(item.getSys() + "");
            holder.tvDia.setText(item.getDia() + "");
        }
        return convertView;
    }


    public static class ViewHolder {
        private TextView tvDate, tvSys, tvDia;
    }

}
