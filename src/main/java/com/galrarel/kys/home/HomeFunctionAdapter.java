/*
 * Fills list or grid rows with a function entry's label and icon, taking each entry from the
 * ZZBaseAdapter item list by its position.
 */
package com.galrarel.kys.home;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.galrarel.common.ui.ZZBaseAdapter;
import com.galrarel.kys.R;

public class HomeFunctionAdapter extends ZZBaseAdapter<HomeFragment.HomeFunctionModel> {
    public HomeFunctionAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        // A new row is inflated only when no recycled view is offered; its child views are looked
        // up once and kept in a ViewHolder stored as the view's tag, so reused rows skip
        // findViewById.
        if (view == null) {
            holder = new ViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.item_home_function, null);
            holder.ivIcon = view.findViewById(R.id.iv_icon);
            holder.tvLabel = view.findViewById(R.id.tv_label);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        HomeFragment.HomeFunctionModel functionModel = getItem(i);

        holder.tvLabel.setText(functionModel.getName());
        holder.ivIcon.setImageResource(functionModel.getIconId());
        return view;
    }

    public static class ViewHolder {
        ImageView ivIcon;
        TextView tvLabel;
    }
}
