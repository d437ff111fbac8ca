/*
 * Renders each MedicineModel in the latest-medicines list as a row. Each row shows a cover image,
 * the name, way, start time and compliance, plus three text fields formatted with one shared
 * string resource. Rows are recycled through a ViewHolder kept in the view tag, so every field is
 * written on each call.
 */
package com.galrarel.kys.medicine;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.galrarel.common.ui.ZZBaseAdapter;
import com.galrarel.kys.R;
import com.galrarel.kys.model.MedicineModel;
import com.galrarel.kys.utils.ImageUtils;

public class MedicineLatestAdapter extends ZZBaseAdapter<MedicineModel> {
    public MedicineLatestAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder holder;
        // Child views are looked up only when a fresh row is inflated; recycled rows reuse the
        // holder from the tag.
        if (view == null) {
            holder = new ViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.item_medicine_latest, null);
            holder.ivIcon = view.findViewById(R.id.iv_icon);
            holder.tvMedicineTitle = view.findViewById(R.id.tv_medicine_title);
            holder.tvWay = view.findViewById(R.id.tv_way);
            holder.tvStartTime = view.findViewById(R.id.tv_start_time);
            holder.tvHasUse = view.findViewById(R.id.tv_has_use);
            holder.tvNotUse = view.findViewById(R.id.tv_not_use);
            holder.tvPlace = view.findViewById(R.id.tv_place);
            holder.tvCompliance = view.findViewById(R.id.tv_compliance);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        MedicineModel bean = getItem(position);

        ImageUtils.setMedicineCover(bean.getCover(), holder.ivIcon);
        holder.tvMedicineTitle.setText(bean.getName());

        String wayStr = context.getString(R.string.format_medicine_life);
        // The way and start time go into their own format resources; appending an empty string
        // passes each value to String.format as a String.
        holder.tvWay.setText(String.format(wayStr, bean.getWay() + ""));
        String startTimeStr = context.getString(R.string.format_medicine_dose);
        holder.tvStartTime.setText(String.format(startTimeStr, bean.getStart_time() + ""));

        // 依从性
        if (!TextUtils.isEmpty(bean.getCompliance())) {
            holder.tvCompliance.setText(bean.getCompliance());
        } else {
            // Clearing is required because a recycled row would otherwise keep the compliance text
            // of the item it showed before.
            holder.tvCompliance.setText("");
        }

        String channelStr = context.getString(R.string.format_medicine_channel);
        // The same channel format is applied to have_use, no_use and place, so all three share its
        // layout.
        holder.tvHasUse.setText(String.format(channelStr, bean.getHave_use() + ""));
        holder.tvNotUse.setText(String.format(channelStr, bean.getNo_use() + ""));
        holder.tvPlace.setText(String.format(channelStr, bean.getPlace() + ""));

        return view;
    }

    public static class ViewHolder {
        ImageView ivIcon;
        private TextView tvCompliance;
        private TextView tvHasUse;
        private TextView tvMedicineTitle;
        private TextView tvNotUse;
        private TextView tvPlace;
        private TextView tvStartTime;
        private TextView tvWay;
    }
}
