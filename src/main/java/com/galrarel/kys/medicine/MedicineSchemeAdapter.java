/*
 * Binds each dated medication plan to a row holding its date, a nested list of its medicines, a
 * total and an optional tip. Rows reuse recycled views through ViewHolder, and each row keeps one
 * MedicineSchemeInnerAdapter on its nested list.
 */
package com.galrarel.kys.medicine;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galrarel.common.ui.ZZBaseAdapter;
import com.galrarel.common.ui.widget.MyListView;
import com.galrarel.kys.R;
import com.galrarel.kys.model.MedicineSchemeModel;

/**
 * Description: 服药方案
 */
public class MedicineSchemeAdapter extends ZZBaseAdapter<MedicineSchemeModel> {

    public MedicineSchemeAdapter(Context context) {
        super(context);
    }

    public static class ViewHolder {
        private TextView tvDate;
        private MyListView list;
        private TextView tvTotal;
        private LinearLayout llTips;
        private TextView tvTips;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A fresh row is inflated and its views are looked up once, then stored as the tag;
        // recycled rows reuse the stored holder.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_medicine_scheme, parent, false);
            holder.tvDate = (TextView) convertView.findViewById(R.id.tv_date);
            holder.list = (MyListView) convertView.findViewById(R.id.list);
            holder.tvTotal = (TextView) convertView.findViewById(R.id.tv_total);
            holder.llTips = (LinearLayout) convertView.findViewById(R.id.ll_tips);
            holder.tvTips = (TextView) convertView.findViewById(R.id.tv_tips);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        MedicineSchemeModel model = list.get(position);
        holder.tvDate.setText(model.getDate());
        // A recycled row already carries an inner adapter, so one is created only on first use;
        // otherwise the existing adapter just gets the new plan's items.
        MedicineSchemeInnerAdapter adapter = (MedicineSchemeInnerAdapter) holder.list.getAdapter();
        if (adapter == null) {
            adapter = new MedicineSchemeInnerAdapter(context);
            holder.list.setAdapter(adapter);
        }
        adapter.setItems(model.getList());
        // The total follows a fixed 合计: label.
        holder.tvTotal.setText("合计:" + model.getTotal());
        // A non-empty tip is written and its container shown; an empty or null tip hides the
        // container.
        if (!TextUtils.isEmpty(model.getTip())) {
            holder.tvTips.setText(model.getTip());
            holder.llTips.setVisibility(View.VISIBLE);
        } else {
            holder.llTips.setVisibility(View.GONE);
        }

        holder.llTips.setVisibility(View.GONE); //隐藏提示

        return convertView;
    }
}
