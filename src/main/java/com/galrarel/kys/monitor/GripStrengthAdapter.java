/*
 * Binds GripStrength records to list rows that show the date part, the left value and the right
 * value. getView inflates a row only when no recycled view is passed in, and it keeps the row's
 * three TextViews in a ViewHolder stored as the view's tag, so recycled rows skip findViewById.
 */
package com.galrarel.kys.monitor;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galrarel.common.ui.ZZBaseAdapter;
import com.galrarel.kys.R;
import com.galrarel.kys.db.monitor.dao.GripStrength;

public class GripStrengthAdapter extends ZZBaseAdapter<GripStrength> {

    public GripStrengthAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_grip_strength, parent, false);
            holder.tvDate = (TextView) convertView.findViewById(R.id.tv_date);
            holder.tvLeft = (TextView) convertView.findViewById(R.id.tv_left);
            holder.tvRight = (TextView) convertView.findViewById(R.id.tv_right);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        GripStrength data = list.get(position);
        if (data != null) {
            // Keeps only the text before the first space, dropping the time; a null item leaves a
            // recycled row's earlier text in place.
            holder.tvDate.setText(data.getDate().split(" ")[0]);
            holder.tvLeft.setText(data.getLeft() + "");
            holder.tvRight.setText(data.getRight() + "");
        }
        return convertView;
    }

    public static class ViewHolder {
        private TextView tvDate;
        private TextView tvLeft;
        private TextView tvRight;
    }
}
