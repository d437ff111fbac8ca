/*
 * Fills each list row with one WaistHeight record's date, height and waist, reusing recycled row
 * views through a tag-stored holder so the three TextViews are looked up only when a row is first
 * inflated.
 */
package com.galrarel.kys.monitor;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galrarel.common.ui.ZZBaseAdapter;
import com.galrarel.kys.R;
import com.galrarel.kys.db.monitor.dao.WaistHeight;

public class WaistHeightAdapter extends ZZBaseAdapter<WaistHeight> {

    public WaistHeightAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View view;
        ViewHolder holder;

        // A null convertView means a new row is inflated and its views cached in a holder set as
        // the tag; otherwise the tag returns that holder.
        if (convertView == null) {
            holder = new ViewHolder();
            view = inflater.inflate(R.layout.item_waist_height, parent, false);
            holder.tvDate = (TextView) view.findViewById(R.id.tv_date);
            holder.tvHeight = (TextView) view.findViewById(R.id.tv_height);
            holder.tvWaist = (TextView) view.findViewById(R.id.tv_waist);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ViewHolder) view.getTag();
        }

        WaistHeight data = list.get(position);
        if (null != data) {
            // Shows only the text before the first space of the stored date; a null item leaves
            // the row's previous text in place.
            holder.tvDate.setText(data.getDate().split(" ")[0]);
            holder.tvHeight.setText(data.getHeight() + "");
            holder.tvWaist.setText(data.getWaist() + "");
        }

        return view;
    }

    public static class ViewHolder {
        private TextView tvDate;
        private TextView tvHeight;
        private TextView tvWaist;
    }
}
