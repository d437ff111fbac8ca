/*
 * Binds each VitalCapacity record to a list row showing its date and value, reusing inflated rows
 * through a ViewHolder kept in the view's tag.
 */
package com.galrarel.kys.monitor;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galrarel.common.ui.ZZBaseAdapter;
import com.galrarel.kys.R;
import com.galrarel.kys.db.monitor.dao.VitalCapacity;

/**
 * 肺活量列表
 */
public class VitalCapacityAdapter extends ZZBaseAdapter<VitalCapacity> {


    public VitalCapacityAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // New rows inflate and cache their TextViews; recycled rows reuse the cached holder
        // instead of calling findViewById again.
        if(convertView == null){
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_vital_capacity, parent, false);
            holder.tvDate = (TextView)convertView.findViewById(R.id.tv_date);
            holder.tvVitalCapacity = (TextView)convertView.findViewById(R.id.tv_vital_capacity);

            convertView.setTag(holder);
        }else{
            holder = (ViewHolder)convertView.getTag();
        }

        VitalCapacity model = list.get(position);
        // A null entry skips both setText calls.
        if(null!=model){
            // Keeps only the text before the first space, the date without its time.
            holder.tvDate.setText(model.getDate().split(" ")[0]);
            // The value becomes text through string concatenation.
            holder.tvVitalCapacity .setText(model.getValue()+"");
        }

        return convertView;
    }

    public static class ViewHolder {
        private TextView tvDate;//日期
        private TextView tvVitalCapacity;//肺活量
    }
}
