/*
 * Renders UricAcid records as rows with a date and a value, reusing row views through a ViewHolder
 * stored in each view's tag.
 */
package com.galrarel.kys.monitor;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galrarel.common.ui.ZZBaseAdapter;
import com.galrarel.kys.R;
import com.galrarel.kys.db.monitor.dao.UricAcid;

/**
 * 血尿酸适配器
 *
 */
public class UricAcidAdapter extends ZZBaseAdapter<UricAcid> {

    public UricAcidAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int pos, View convertView, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            // Inflating against the parent with attach set to false applies the row layout's
            // parameters without adding the view to the parent.
            convertView = inflater.inflate(R.layout.item_uric_acid, viewGroup,
                    false);
            viewHolder.tvDate = (TextView) convertView
                    .findViewById(R.id.tv_date);
            viewHolder.tvUricAcid = (TextView) convertView
                    .findViewById(R.id.tv_uric_acid);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        UricAcid uricAcid = list.get(pos);
        if (uricAcid != null) {

            // Only the text before the first space is shown, so a date followed by a time shows
            // just the date; the value is turned into text by string concatenation.
            viewHolder.tvDate.setText(uricAcid.getDate().split(" ")[0]);
            viewHolder.tvUricAcid.setText(uricAcid.getValue() + "");

        }

        return convertView;
    }

    public static class ViewHolder {
        private TextView tvDate, tvUricAcid;
    }
}
