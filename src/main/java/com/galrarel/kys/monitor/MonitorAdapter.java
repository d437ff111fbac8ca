/*
 * Renders each MonitorModel as an icon, a name and a latest-measurement line, reusing row views
 * through a ViewHolder kept in the view's tag.
 */
package com.galrarel.kys.monitor;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.galrarel.common.ui.ZZBaseAdapter;
import com.galrarel.kys.R;
import com.galrarel.kys.model.MonitorModel;

/**
 * 健康检测适配器
 *
 */
public class MonitorAdapter extends ZZBaseAdapter<MonitorModel> {

    public MonitorAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int pos, View convertView, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        // A row is inflated and its three views looked up only when no recycled view is offered;
        // otherwise the holder stored in the tag is reused.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.item_monitor, null);
            viewHolder.ivIcon = (ImageView) convertView
                    .findViewById(R.id.iv_icon);
            viewHolder.tvLabel = (TextView) convertView
                    .findViewById(R.id.tv_label);
            viewHolder.tvLastData = (TextView) convertView
                    .findViewById(R.id.tv_last_data);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        MonitorModel model = getItem(pos);
        viewHolder.tvLabel.setText(model.getName());

        String latestFmt = context.getResources().getString(
                R.string.format_latest_measure);
        String latestStr;
        // A row without a date still gets the formatted line, with an empty string in place of the
        // date, so a recycled row never keeps another row's date.
        if (!TextUtils.isEmpty(model.getLatestDate())) {
            latestStr = String.format(latestFmt, model.getLatestDate());
        } else {
            latestStr = String.format(latestFmt, "");
        }
        viewHolder.tvLastData.setText(latestStr);

        viewHolder.ivIcon.setImageResource(model.getIconId());

        return convertView;
    }

    public static class ViewHolder {
        private ImageView ivIcon;
        private TextView tvLabel, tvLastData;
    }
}
