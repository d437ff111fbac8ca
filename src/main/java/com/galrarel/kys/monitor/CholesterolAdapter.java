/*
 * Fills one list row per cholesterol record with its day and value, reusing inflated rows through
 * a ViewHolder kept in the view tag.
 */
package com.galrarel.kys.monitor;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galrarel.common.ui.ZZBaseAdapter;
import com.galrarel.kys.R;
import com.galrarel.kys.db.monitor.dao.Cholesterol;

public class CholesterolAdapter extends ZZBaseAdapter<Cholesterol> {

    public CholesterolAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder = null;
        if (view == null) {
            viewHolder = new ViewHolder();
            view = inflater.inflate(R.layout.item_cholesterol, viewGroup, false);
            viewHolder.tvDate = (TextView) view.findViewById(R.id.tv_date);
            viewHolder.tvCholesterol = (TextView) view.findViewById(R.id.tv_cholesterol);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        Cholesterol bean = list.get(position);
        if (bean != null) {
            // Only the part before the first space is shown, so a "day time" string shows just the
            // day and a string without a space shows whole.
            viewHolder.tvDate.setText(bean.getDate().split(" ")[0]);
            viewHolder.tvCholesterol.setText(bean.getValue() + "");
        }
        return view;
    }

    public static class ViewHolder {
        private TextView tvDate;
        private TextView tvCholesterol;
    }
}
