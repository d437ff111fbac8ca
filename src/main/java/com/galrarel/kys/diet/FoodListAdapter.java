/*
 * Adapter for a plain list of meal beans that shows each meal's name, count and total calories in
 * one row. Rows are reused: a new row is inflated only when none is recycled, and its three text
 * views are looked up once and kept in a ViewHolder stored as the row's tag.
 */
package com.galrarel.kys.diet;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galrarel.common.ui.ZZBaseAdapter;
import com.galrarel.kys.R;
import com.galrarel.kys.model.MealModel;

/**
 * 食物列表适配器
 */
public class FoodListAdapter extends ZZBaseAdapter<MealModel.MealBean> {

    public FoodListAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        // A null view means no recycled row is available, so one is inflated and its holder is
        // attached as the tag.
        if (view == null) {
            holder = new ViewHolder();
            view = LayoutInflater.from(context)
                    .inflate(R.layout.item_food_list, viewGroup, false);
            holder.tvFoodName = view.findViewById(R.id.tv_food_name);
            holder.tvFoodCount = view.findViewById(R.id.tv_food_count);
            holder.tvFoodKcal = view.findViewById(R.id.tv_food_kcal);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        MealModel.MealBean item = getItem(i);
        holder.tvFoodName.setText(item.getName());
        holder.tvFoodCount.setText(item.getCount() + "");
        // Calories use two decimals in the default locale, so 123.456 becomes "123.46".
        holder.tvFoodKcal.setText(String.format("%1$.2f", item.getTotalKcal()));
        return view;
    }

    public static class ViewHolder {
        TextView tvFoodName;
        TextView tvFoodCount;
        TextView tvFoodKcal;
    }
}
