/*
 * Binds SportSchemeModel entries to rows of item_sport_scheme using the view-holder pattern. A new
 * row is inflated only when the list has no recycled view, and the holder is stored as the view's
 * tag so later binds skip the findViewById lookups. The tips block appears only when the entry has
 * a description. Because rows are reused, its visibility is set on both branches so that a row
 * reused from an entry with tips does not show them for an entry without.
 */
package com.galrarel.kys.sport;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galrarel.common.ui.ZZBaseAdapter;
import com.galrarel.kys.R;
import com.galrarel.kys.model.SportSchemeModel;

public class SportSchemeAdapter extends ZZBaseAdapter<SportSchemeModel> {

    public SportSchemeAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_sport_scheme, parent, false);
            holder.tvDate = (TextView) convertView.findViewById(R.id.tv_date);
            holder.tvSportMode = (TextView) convertView.findViewById(R.id.tv_sport_mode);
            holder.tvSportTime = (TextView) convertView.findViewById(R.id.tv_sport_time);
            holder.tvSportIntensity = (TextView) convertView.findViewById(R.id.tv_sport_intensity);
            holder.tvSportFrequency = (TextView) convertView.findViewById(R.id.tv_sport_frequency);
            holder.llTips = (LinearLayout) convertView.findViewById(R.id.ll_tips);
            holder.tvTips = (TextView) convertView.findViewById(R.id.tv_tips);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // A null entry leaves the row's views as they were last bound.
        SportSchemeModel bean = list.get(position);
        if (bean != null) {
            holder.tvDate.setText(bean.getDate());
            holder.tvSportMode.setText(bean.getSport_mode());
            holder.tvSportTime.setText(bean.getSport_time());
            holder.tvSportIntensity.setText(bean.getSport_intensity());
            holder.tvSportFrequency.setText(bean.getSport_frequency());
            if (!TextUtils.isEmpty(bean.getDescription())) {
                holder.tvTips.setText(bean.getDescription());
                holder.llTips.setVisibility(View.VISIBLE);
            } else {
                holder.llTips.setVisibility(View.GONE);
            }

        }
        return convertView;
    }

    /**
     * Holds the row's views so that each bind reads the tag instead of searching the layout again.
     */
    public static class ViewHolder {
        TextView tvDate;
        TextView tvSportMode;
        TextView tvSportTime;
        TextView tvSportIntensity;
        TextView tvSportFrequency;

        LinearLayout llTips;
        TextView tvTips;
    }
}
