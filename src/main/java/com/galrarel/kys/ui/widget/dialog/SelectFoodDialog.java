/*
 * Builds an unshown dialog for changing how many of one food are chosen. The passed FoodModel is
 * edited in place. The minus and plus buttons change its count, redraw the count text and then
 * notify the optional listener, so the caller sees every change through its own model object.
 */
package com.galrarel.kys.ui.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galrarel.kys.R;
import com.galrarel.kys.model.FoodModel;
import com.galrarel.kys.utils.ImageUtils;

public class SelectFoodDialog {

  public static Dialog create(Context context, FoodModel foodModel,
                              OnDataChangedListener listener) {
    LayoutInflater mInflater = LayoutInflater.from(context);
    View view = mInflater.inflate(R.layout.dialog_select_food,null);
    ImageView ivCover = (ImageView) view.findViewById(R.id.iv_cover);
    TextView tvName = (TextView) view.findViewById(R.id.tv_name);
    TextView tvCount = (TextView) view.findViewById(R.id.tv_count);
    ImageView ivDecrease = (ImageView) view.findViewById(R.id.iv_decrease);
    ImageView ivIncrease = (ImageView) view.findViewById(R.id.iv_increase);

    ImageUtils.setFoodCover(foodModel.getPicture(), ivCover);
    tvName.setText(foodModel.getName());
    tvCount.setText(foodModel.getCount() + "");
    // The count never drops below 0: from 1 a tap gives 0 and calls the listener, while at 0 a tap
    // does nothing and the listener is not called.
    ivDecrease.setOnClickListener((v) -> {
      if (foodModel.getCount() > 0) {
        foodModel.setCount(foodModel.getCount() - 1);
        tvCount.setText(foodModel.getCount() + "");
        if (listener != null) {
          listener.onDataChanged();
        }
      }
    });
    // There is no upper bound; each tap adds 1 and always notifies.
    ivIncrease.setOnClickListener((v) -> {
      foodModel.setCount(foodModel.getCount() + 1);
      tvCount.setText(foodModel.getCount() + "");
      if (listener != null) {
        listener.onDataChanged();
      }
    });

    Dialog dialog = new Dialog(context,R.style.SelectFoodDialog);
    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    dialog.setContentView(view,layoutParams);
    return dialog;
  }

  /**
   * Called after every count change made from the dialog, with no arguments; read the model for
   * the new value.
   */
  public interface OnDataChangedListener {
    void onDataChanged();
  }
}
