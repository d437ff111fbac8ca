/*
 * Binds each medicine entry of one plan to a row showing its name, getM_time and getM_much values,
 * reusing recycled rows through ViewHolder. MedicineSchemeAdapter and MedicineSchemeNewestFragment
 * each put one of these on a MyListView.
 */
package com.galrarel.kys.medicine;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galrarel.common.ui.ZZBaseAdapter;
import com.galrarel.kys.R;
import com.galrarel.kys.model.MedicineSchemeModel;

/**
 * Description: 详情页面服药信息
 */
public class MedicineSchemeInnerAdapter extends ZZBaseAdapter<MedicineSchemeModel.ListBean> {

    public MedicineSchemeInnerAdapter(Context context) {
        super(context);
    }

    public static class ViewHolder {
        TextView tvName;
        TextView tvTime;
        TextView tvMuch;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // A new row is inflated, and its three text views are looked up once and kept as the
            // tag; recycled rows read the holder back.
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_medicine_scheme_inner, parent, false);
            holder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
            holder.tvTime = (TextView) convertView.findViewById(R.id.tv_time);
            holder.tvMuch = (TextView) convertView.findViewById(R.id.tv_much);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // position indexes the item list last given by setItems.
        MedicineSchemeModel.ListBean bean = list.get(position);

        holder.tvName.setText(bean.getName());
        holder.tvTime.setText(bean.getM_time());
        holder.tvMuch.setText(bean.getM_much());

        return convertView;
    }
}
