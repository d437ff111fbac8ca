/*
 * Shows a list of strings, one per item_beat row, reusing recycled rows through a ViewHolder
 * stored in the view's tag.
 */
package com.galrarel.kys.rhythm;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galrarel.common.ui.ZZBaseAdapter;
import com.galrarel.kys.R;

public class BeatAdapter extends ZZBaseAdapter<String> {

    public BeatAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A new row is inflated and its TextView cached in the tag; recycled rows reuse that
        // lookup instead of calling findViewById again.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_beat, parent, false);
            holder.text = (TextView) convertView.findViewById(R.id.text);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        String item = list.get(position);
        // A null item leaves the text untouched, so a recycled row keeps its earlier text.
        if (item != null) {
            holder.text.setText(item);
        }
        return convertView;
    }

    public static class ViewHolder {
        private TextView text;
    }
}
