/*
 * Renders each SelectedMonthModel in the base adapter's list as one row by filling the
 * format_year_month string with its year and month, and can paint rows white.
 */
package com.galrarel.kys.ui.widget.menulist;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galrarel.common.ui.ZZBaseAdapter;
import com.galrarel.kys.R;

/**
 * Rows of the year-month popup, one "yyyy年M月" text per SelectedMonthModel.
 */
public class YearMonthAdapter extends ZZBaseAdapter<SelectedMonthModel> {

    private boolean whiteBg;

    public YearMonthAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused, and only a missing one is inflated.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_year_month, parent, false);
        }
        // position indexes the base list directly and must be below its size.
        SelectedMonthModel model = list.get(position);
        ((TextView) convertView.findViewById(R.id.tv_year_month)).setText(
                String.format(context.getString(R.string.format_year_month), model.getYear(), model.getMonth()));
        // With the flag off nothing is set, so rows keep their current background.
        if (whiteBg) {
            convertView.setBackgroundColor(Color.WHITE);
        }
        return convertView;
    }

    /** Rows on a white background (the diet statistic's popup). */
    public void setWhiteBg(boolean whiteBg) {
        this.whiteBg = whiteBg;
    }
}
