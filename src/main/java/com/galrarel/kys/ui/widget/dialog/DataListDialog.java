/*
 * Builds a titled dialog that lists label/value pairs. create inflates one layout, puts the title
 * and a left-hand icon in its header, and hands the list to a DataListAdapter bound to the
 * MyListView inside it. The adapter turns each DataListModel into a two-text row. The dialog is
 * returned unshown, so the caller decides when to show or dismiss it.
 */
package com.galrarel.kys.ui.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galrarel.common.ui.ZZBaseAdapter;
import com.galrarel.common.ui.widget.MyListView;
import com.galrarel.kys.R;

import java.util.List;

public class DataListDialog {

  /**
   * drawable is a drawable resource id shown beside the title; the returned dialog wraps its
   * content in both directions.
   */
  public static Dialog create(Context context, String title, int drawable,
      List<DataListModel> list) {
    LayoutInflater inflater = LayoutInflater.from(context);
    // Inflated with no parent, so the root's own layout params are dropped; setContentView below
    // supplies WRAP_CONTENT params instead.
    View view = inflater.inflate(R.layout.dialog_list_item,null);
    TextView tvTitle = (TextView) view.findViewById(R.id.tv_title);
    tvTitle.setText(title);
    // The icon sits left of the title at its intrinsic size; the other three sides are cleared.
    tvTitle.setCompoundDrawablesWithIntrinsicBounds(context.getResources().getDrawable(drawable),null,null,null);
    MyListView lvList = (MyListView) view.findViewById(R.id.lv_list);
    DataListAdapter adapter = new DataListAdapter(context);
    lvList.setAdapter(adapter);
    adapter.setItems(list);

    Dialog dialog = new Dialog(context,R.style.SelectFoodDialog);
    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    dialog.setContentView(view,layoutParams);
    return dialog;
  }

  public static class DataListAdapter extends ZZBaseAdapter<DataListModel> {

    public DataListAdapter(Context context) {
      super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      // Rows are recycled: a new row is inflated and its two TextViews cached in a ViewHolder
      // stored as its tag, while a reused row reads the holder back from that tag.
      ViewHolder holder;
      if (convertView == null) {
        holder = new ViewHolder();
        convertView = inflater.inflate(R.layout.item_data_list, parent, false);
        holder.tvLabel = (TextView) convertView.findViewById(R.id.tv_label);
        holder.tvValue = (TextView) convertView.findViewById(R.id.tv_value);
        convertView.setTag(holder);
      } else {
        holder = (ViewHolder) convertView.getTag();
      }

      DataListModel model = list.get(position);
      // A null entry skips binding, so the row keeps whatever text it already held.
      if (model != null) {
        holder.tvLabel.setText(model.getLabel());
        holder.tvValue.setText(model.getValue());
      }

      return convertView;
    }

    public static class ViewHolder {
      private TextView tvLabel;
      private TextView tvValue;
    }
  }

  public static class DataListModel {
    private String label;
    private String value;

    public DataListModel(String label, String value) {
      this.label = label;
      this.value = value;
    }

    public String getLabel() {
      return label;
    }

    public void setLabel(String label) {
      this.label = label;
    }

    public String getValue() {
      return value;
    }

    public void setValue(String value) {
      this.value = value;
    }
  }
}
