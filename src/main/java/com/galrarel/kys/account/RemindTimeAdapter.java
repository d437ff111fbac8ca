/*
 * Shows a reminder's times as rows, each with a delete button. Deleting removes a saved time from
 * the database, drops the row from the list and calls notifyDataSetChanged. That call also invokes
 * the optional OnDataSetChangedListener, so the owner hears of every change, deletions included.
 */
package com.galrarel.kys.account;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galrarel.common.ui.ZZBaseAdapter;
import com.galrarel.kys.R;
import com.galrarel.kys.db.remind.dao.RemindTime;

public class RemindTimeAdapter extends ZZBaseAdapter<RemindTime> {

	private OnDataSetChangedListener onDataSetChangedListener;
	
	public RemindTimeAdapter(Context context) {
		super(context);
	}

	public OnDataSetChangedListener getOnDataSetChangedListener() {
		return onDataSetChangedListener;
	}

	public void setOnDataSetChangedListener(
			OnDataSetChangedListener onDataSetChangedListener) {
		this.onDataSetChangedListener = onDataSetChangedListener;
	}

	@Override
	public void notifyDataSetChanged() {
		// The listener runs after the base refresh, so it sees the list as already changed.
		super.notifyDataSetChanged();
		if(onDataSetChangedListener != null){
			onDataSetChangedListener.onDataSetChanged();
		}
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		View v;
		if (convertView == null) {
			holder = new ViewHolder();
			// Inflated with no parent, so the item root's layout parameters are not applied.
			v = LayoutInflater.from(context).inflate(R.layout.item_remind_time,
					null);
			holder.tvTime = (TextView) v.findViewById(R.id.tv_time);
			holder.tvDelete = (TextView) v.findViewById(R.id.tv_delete);
			v.setTag(holder);
		} else {
			v = convertView;
			holder = (ViewHolder) v.getTag();
		}

		RemindTime item = getItem(position);
		holder.tvTime.setText(item.getTime());
		// A new listener is bound on every getView, so the position it holds matches the row a
		// recycled view now shows.
		holder.tvDelete.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				RemindTime item = getItem(position);
				// Times with remindId 0 or less live only in the list. Those with a positive
				// remindId are also deleted from storage.
				if(item.getRemindId() > 0){
					item.delete();
				}
				list.remove(position);
				notifyDataSetChanged();
			}
		});
		return v;
	}

	public static class ViewHolder {
		private TextView tvTime;
		private TextView tvDelete;
	}

	public static interface OnDataSetChangedListener {
		public void onDataSetChanged();
	}
}
