/*
 * Lists the device's alarm ringtones and lets the user tick them. A tick plays that ringtone and
 * an untick stops it. Rows are built once, in the constructor, from the RingtoneManager cursor.
 * Each row's index is also its position in that cursor, so one number drives both the checkbox
 * state and playback. In single-select mode, at most one ticked entry is kept. getSelectedList
 * reports the ticked rows.
 */
package com.galrarel.kys.account;

import android.content.Context;
import android.database.Cursor;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.galrarel.common.ui.ZZBaseAdapter;
import com.galrarel.kys.R;
import com.galrarel.kys.model.MusicItemModel;

import java.util.ArrayList;
import java.util.List;

public class RingListAdapter extends ZZBaseAdapter<MusicItemModel> {

	/**
	 * Both flags default to true, meaning checkboxes are shown and single choice is on.
	 */
	private boolean selectMode = true;
	private boolean singleSelect = true;
	private RingtoneManager rm;
	private Ringtone ringtone;

	public RingListAdapter(Context context) {
		super(context);
		getRing();
	}

	/**
	 * Maps a row position to its checked state. A missing key counts as unchecked.
	 */
	private SparseArray<Boolean> isSelected = new SparseArray<Boolean>(); 

	private void getRing() {
		rm = new RingtoneManager(context);
		rm.setType(RingtoneManager.TYPE_ALARM);
		Cursor cursor = rm.getCursor();
		// An empty cursor leaves the list empty. Otherwise each row's column 1 becomes the name,
		// and its zero-based index is stored as the position that getRingtone takes later.
		if(cursor.moveToFirst()){
			int position = 0;
			do {
				String name = cursor.getString(1);
				list.add(new MusicItemModel(name, position));
				position++;
			} while (cursor.moveToNext());
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater
					.inflate(R.layout.item_music_list, parent, false);
			holder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
			holder.check = (CheckBox) convertView.findViewById(R.id.check);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final int pos = position;

		MusicItemModel item = list.get(position);
		holder.tvName.setText(item.getName());

		if (selectMode) {
			holder.check.setVisibility(View.VISIBLE);
			holder.check.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// A null entry counts as unchecked, so the first click ticks the row.
					Boolean isSelect = isSelected.get(pos);
					if (isSelect != null && isSelect) {
						setSelected(pos, false);
					} else {
						setSelected(pos, true);
					}
				}
			});
			holder.check.setChecked(isSelected(pos));
		}else{
			// Invisible rather than gone, so the row keeps its layout width.
			holder.check.setVisibility(View.INVISIBLE);
		}
		return convertView;
	}

	public void setSelected(int position, boolean isSelected) {
		if(selectMode){
			if(singleSelect){
				// Clearing first leaves only the new entry. Example: row 2 is ticked and row 5 is
				// clicked; the map becomes {5: true} and ringtone 5 replaces ringtone 2.
				this.isSelected.clear();
			}
			this.isSelected.put(position, isSelected);
			if (isSelected) {
				if (ringtone != null && ringtone.isPlaying()) {
					ringtone.stop();
				}
				// The adapter position doubles as the RingtoneManager cursor position, which holds
				// because getRing numbered rows in cursor order.
				ringtone = rm.getRingtone(position);
				ringtone.play();
			}else{
				if(ringtone != null && ringtone.isPlaying()){
					ringtone.stop();
				}
			}
			// When selectMode is false, the call changes nothing, plays nothing and does not
			// redraw.
			this.notifyDataSetChanged();
		}
	}

	public boolean isSelected(int position) {
		Boolean ret = isSelected.get(position);
		if (ret == null || !ret) {
			return false;
		}
		return true;
	}
	
	public List<MusicItemModel> getSelectedList(){
		List<MusicItemModel> selectedList = new ArrayList<MusicItemModel>();
		// Walks the stored keys rather than all rows, skipping entries stored as false, as
		// unticked rows in multi-select mode are.
		for(int i = 0; i < isSelected.size(); i++){
			int position = isSelected.keyAt(i);
			Boolean ret = isSelected.get(position);
			if (ret != null && ret) {
				selectedList.add(getItem(position));
			}
		}
		return selectedList;
	}

	public void setSingleSelect(boolean singleSelect) {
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
	
	public boolean isPlaying(){
		return ringtone != null && ringtone.isPlaying();
	}
	
	public void stopPlay(){
		if(isPlaying()){
			ringtone.stop();
		}
	}

	public static class ViewHolder {
		private TextView tvName;
		private CheckBox check;
	}

}
