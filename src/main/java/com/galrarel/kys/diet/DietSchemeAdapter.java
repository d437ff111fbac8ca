/*
 * Turns a list of diet schemes into rows, each showing a date and up to five food texts. getView
 * reuses a recycled row when one is passed in, reading its text views from the ViewHolder stored
 * as the row tag. It inflates a row and looks up its views only when there is no row to reuse. The
 * scheme list and the inflater come from ZZBaseAdapter.
 */
package com.galrarel.kys.diet;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galrarel.common.ui.ZZBaseAdapter;
import com.galrarel.kys.R;
import com.galrarel.kys.model.IntakeSchemeModel;

/**
 * 饮食方案对应的item适配器
 */

public class DietSchemeAdapter extends ZZBaseAdapter<IntakeSchemeModel> {

    public DietSchemeAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // Lookups by id run once per inflated row, and reused rows skip them.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_diet_scheme, parent, false);
            viewHolder.tvDate = (TextView) convertView.findViewById(R.id.tv_date);
            viewHolder.tvBreakfastFoods = (TextView) convertView.findViewById(R.id.tv_breakfast_foods);
            viewHolder.tvLunchFoods = (TextView) convertView.findViewById(R.id.tv_lunch_foods);
            viewHolder.tvDinnerFoods = (TextView) convertView.findViewById(R.id.tv_dinner_foods);
            viewHolder.tvSupperFoods = (TextView) convertView.findViewById(R.id.tv_supper_foods);
            viewHolder.tvOtherFoods = (TextView) convertView.findViewById(R.id.tv_other_foods);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Each scheme's list holds up to five strings, in the order breakfast, lunch,
        // dinner, supper, other. Missing entries are shown as empty text.
        IntakeSchemeModel scheme = list.get(position);
        // Each size check guards its own index. For example, a list of two strings fills breakfast
        // and lunch and sets the other three texts to empty.
        if (scheme != null) {
            viewHolder.tvDate.setText(scheme.getDate());
            viewHolder.tvBreakfastFoods.setText(scheme.getList().size() > 0 ? scheme.getList().get(0) : "");
            viewHolder.tvLunchFoods.setText(scheme.getList().size() > 1 ? scheme.getList().get(1) : "");
            viewHolder.tvDinnerFoods.setText(scheme.getList().size() > 2 ? scheme.getList().get(2) : "");
            viewHolder.tvSupperFoods.setText(scheme.getList().size() > 3 ? scheme.getList().get(3) : "");
            viewHolder.tvOtherFoods.setText(scheme.getList().size() > 4 ? scheme.getList().get(4) : "");
        }
        return convertView;
    }

    /**
     * Caches the six text views of one row, so binding a reused row needs no findViewById calls.
     */
    public static class ViewHolder {

        TextView tvDate;
        TextView tvBreakfastFoods;
        TextView tvLunchFoods;
        TextView tvDinnerFoods;
        TextView tvSupperFoods;
        TextView tvOtherFoods;

    }

}
