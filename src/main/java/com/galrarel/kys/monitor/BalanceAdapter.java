/*
 * Binds each Balance record to a list row that shows its date and its eyes-open and eyes-closed
 * values, reusing recycled rows through a ViewHolder kept in the row's tag.
 */
package com.galrarel.kys.monitor;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galrarel.common.ui.ZZBaseAdapter;
import com.galrarel.kys.R;
import com.galrarel.kys.db.monitor.dao.Balance;

/**
 * 平衡能力适配器
 */

public class BalanceAdapter extends ZZBaseAdapter<Balance> {

    public BalanceAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        View view;
        // A new row is inflated and its three TextViews are looked up once. A recycled row reuses
        // the holder that setTag stored.
        if (convertView == null) {
            holder = new ViewHolder();
            view = inflater.inflate(R.layout.item_balance, parent, false);
            holder.tvDate = (TextView) view.findViewById(R.id.tv_date);
            holder.tvOpenEyes = (TextView) view.findViewById(R.id.tv_open_eyes);
            holder.tvCloseEyes = (TextView) view.findViewById(R.id.tv_close_eyes);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ViewHolder) view.getTag();
        }
        Balance balance = list.get(position);
        // A null record leaves the recycled row's old text in place.
        if (balance != null) {
            // Only the text before the first space is shown, so a date of the form "day time"
            // displays as just the day.
            holder.tvDate.setText(balance.getDate().split(" ")[0]);
            holder.tvOpenEyes.setText(balance.getOpen_eyes() + "");
            holder.tvCloseEyes.setText(balance.getClose_eyes() + "");
        }
        return view;
    }

    public static class ViewHolder {

        private TextView tvDate;        // 日期
        private TextView tvOpenEyes;    // 平衡睁眼
        private TextView tvCloseEyes;   // 平衡闭眼
    }
}
