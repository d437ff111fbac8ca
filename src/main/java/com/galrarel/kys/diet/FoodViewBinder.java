/*
 * Draws one food cell in the grid: a cover image, a label of name plus per-unit weight, and a
 * count badge. Each bind stores the current FoodModel in its holder, so a tap opens
 * SelectFoodDialog for whichever food the cell shows at that moment. When the dialog's callback
 * fires, only that holder's position is refreshed, which redraws the badge with the model's
 * current count.
 */
package com.galrarel.kys.diet;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.galrarel.kys.R;
import com.galrarel.kys.model.FoodModel;
import com.galrarel.kys.ui.widget.dialog.SelectFoodDialog;
import com.galrarel.kys.utils.ImageUtils;

import java.util.Locale;

import me.drakeet.multitype.ItemViewBinder;

/**
 * 食物视图绑定对象
 */
public class FoodViewBinder extends ItemViewBinder<FoodModel, FoodViewBinder.ViewHolder> {

    @NonNull
    @Override
    protected ViewHolder onCreateViewHolder(@NonNull LayoutInflater layoutInflater, @NonNull ViewGroup viewGroup) {
        View view = layoutInflater.inflate(R.layout.item_food_grid, viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    protected void onBindViewHolder(@NonNull ViewHolder viewHolder, @NonNull FoodModel foodModel) {
        ImageUtils.setFoodCover(foodModel.getPicture(), viewHolder.ivCover);

        // The weight is rounded to a whole number, so name "Rice", weight 100.0 and units "g"
        // become "Rice 100g".
        String name = String.format(Locale.getDefault(), "%1$s %2$.0f%3$s", foodModel.getName()
                , foodModel.getWeight_of_one(), foodModel.getUnits());
        viewHolder.tvName.setText(name);

        String count = String.format(Locale.getDefault(), "x%1$d", foodModel.getCount());
        viewHolder.tvCount.setText(count);
        // The badge reads "x3" for a count of 3 and is removed from the layout when the count is
        // 0.
        viewHolder.tvCount.setVisibility(foodModel.getCount() > 0 ? View.VISIBLE : View.GONE);
        viewHolder.model = foodModel;
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        ImageView ivCover;
        TextView tvName;
        TextView tvCount;
        FoodModel model;

        ViewHolder(View itemView) {
            super(itemView);
            ivCover = itemView.findViewById(R.id.iv_cover);
            tvName = itemView.findViewById(R.id.tv_name);
            tvCount = itemView.findViewById(R.id.tv_count);

            // The listener is set once per holder and reads the model field when tapped, so
            // recycled cells act on the food they were last bound to.
            itemView.setOnClickListener(v -> {
                showSelectDialog(v.getContext());
            });
        }

        private void showSelectDialog(Context context) {
            ViewHolder holder = this;
            SelectFoodDialog.create(context, model, () -> {
                        // The position is looked up when the callback fires rather than when the
                        // dialog opens, so the refresh targets the holder's current position.
                        getAdapter().notifyItemChanged(FoodViewBinder.this.getPosition(holder));
                    })
                    .show();
        }
    }
}
