/*
 * List adapter for training plans that shows each plan's name and count and keeps a checked state
 * for each position. Selection lives in a SparseArray keyed by list position, so it refers to
 * positions, not plan objects, and getSelectedList reads it back in ascending position order.
 * setSelected, the checkbox listener built in getView and the host's row clicks all work on this
 * one map. In single-select mode each setSelected call first clears the map. With select mode off,
 * the checkbox is hidden and setSelected does nothing.
 */
package com.galrarel.kys.training;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.galrarel.common.ui.ZZBaseAdapter;
import com.galrarel.kys.R;
import com.galrarel.kys.model.TrainingPlanModel;

import java.util.ArrayList;
import java.util.List;

public class TrainingPlanAdapter extends ZZBaseAdapter<TrainingPlanModel> {
    private boolean selectMode = true;      // 是否选择模式
    private boolean singleSelect = true;    // 是否单选

    /**
     * A missing key counts as unselected; entries set to false can stay in the map.
     */
    private SparseArray<Boolean> isSelected = new SparseArray<>();

    /**
     * Background drawable ids copied from the bg_items array resource, applied to the count view
     * in turn by position.
     */
    private final int[] bgItemArray;

    public TrainingPlanAdapter(Context context) {
        super(context);

        // The ids are copied out so the TypedArray can be recycled at once; an entry that isn't a
        // resource gives 0.
        TypedArray typedArray = context.getResources().obtainTypedArray(R.array.bg_items);
        int length = typedArray.length();
        bgItemArray = new int[length];
        for (int i = 0; i < length; i++) {
            bgItemArray[i] = typedArray.getResourceId(i, 0);
        }
        typedArray.recycle();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_training_plan, parent, false);
            holder.tvName = convertView.findViewById(R.id.tv_name);
            holder.tvCount = convertView.findViewById(R.id.tv_count);
            holder.check = convertView.findViewById(R.id.check);
            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        TrainingPlanModel model = list.get(position);
        holder.tvName.setText(model.getName());
        holder.tvCount.setText(model.getCount() + "");
        // Backgrounds repeat in a cycle: with 3 drawables, positions 0, 3 and 6 share the first.
        // bg_items must hold at least one entry, because the modulo divides by its length.
        holder.tvCount.setBackgroundResource(bgItemArray[position % bgItemArray.length]);
        if (selectMode) {
            holder.check.setVisibility(View.VISIBLE);

            // A new listener is set on every bind so that it captures the current position of a
            // recycled row. Toggling goes through setSelected, which refreshes the whole list.
            holder.check.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Boolean b = isSelected.get(position);
                    boolean check = null == b ? false : b;
                    if (check) {
                        TrainingPlanAdapter.this.setSelected(position, false);
                    } else {
                        TrainingPlanAdapter.this.setSelected(position, true);
                    }
                }
            });
            // Restores this row's state, since a recycled checkbox would otherwise still show the
            // previous row's state.
            holder.check.setChecked(isSelected(position));

        } else {
            holder.check.setVisibility(View.INVISIBLE);
        }

        return convertView;
    }

    /***
     * 设置选中状态
     *
     * @param position
     * @param selected
     */
    public void setSelected(int position, boolean selected) {
        if (selectMode) {
            if (singleSelect) {
                // Clearing before put leaves at most one entry; deselecting in this mode leaves a
                // single false entry.
                isSelected.clear();
            }

            isSelected.put(position, selected);
            notifyDataSetChanged();
        }
    }

    public boolean isSelected(int position) {
        Boolean b = isSelected.get(position);
        return null == b ? false : b;
    }

    /**
     * 查找已选择的集合
     *
     * @return
     */
    public List<TrainingPlanModel> getSelectedList() {
        List<TrainingPlanModel> list = new ArrayList<>();
        // SparseArray keys come back in ascending order, so the result follows list order.
        for (int i = 0; i < isSelected.size(); i++) {
            int key = isSelected.keyAt(i);
            Boolean b = isSelected.get(key);
            boolean check = null == b ? false : b;
            if (check) {
                list.add(getItem(key));
            }
        }

        return list;
    }

    public void setSingleSelect(boolean singleSelect) {
        // Choosing either single or multiple selection always turns select mode on as well.
        setSelectMode(true);
        this.singleSelect = singleSelect;
    }

    public boolean isSingleSelect() {
        return singleSelect;
    }

    public boolean isSelectMode() {
        return selectMode;
    }

    public void setSelectMode(boolean selectMode) {
        this.selectMode = selectMode;
    }

    public static class ViewHolder {
        private TextView tvName, tvCount;
        private CheckBox check;
    }

}
