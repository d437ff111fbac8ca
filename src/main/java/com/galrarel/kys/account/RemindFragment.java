/*
 * Lists stored reminders of one kind, medicine or not, chosen by a flag in the fragment arguments.
 * A tap opens AddRemindActivity to edit the reminder (request 2); the add menu item opens it to
 * create one (request 1). onActivityResult then loads or refreshes the record, schedules its alarm
 * through RemindUtils and updates the adapter. A long press asks for confirmation, then cancels
 * the alarm, deletes the record and removes the row.
 */
package com.galrarel.kys.account;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.galrarel.kys.R;
import com.galrarel.kys.base.BaseFragment;
import com.galrarel.kys.db.remind.RemindDaoHelper;
import com.galrarel.kys.db.remind.dao.Remind;
import com.galrarel.kys.ui.widget.dialog.DeleteDialog;
import com.galrarel.kys.ui.widget.injectview.InjectView;
import com.galrarel.kys.utils.RemindUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的提醒
 */
public class RemindFragment extends BaseFragment implements AdapterView.OnItemLongClickListener, AdapterView.OnItemClickListener{

	/**
	 * The flag is stored in the arguments so it survives when the fragment is recreated. initBase
	 * reads it back, defaulting to false.
	 */
	public static RemindFragment newInstance(boolean isForMedicine){
		RemindFragment fragment = new RemindFragment();
		Bundle args = new Bundle();
		args.putBoolean("for_medicine", isForMedicine);
		fragment.setArguments(args);
		return fragment;
	}
	
	/** 是否用于服药提醒*/
	private boolean isForMedicine;
	
	@InjectView(R.id.list_view)
	private ListView listView;
	
	private MyRemindAdapter adapter;
	
	private DeleteDialog deleteDialog;
	
	@Override
	public View onCreateContentView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_remind, container, false);
		initBase(savedInstanceState);
		initView(view);
		initData();
		return view;
	}
	
	private void initBase(Bundle savedInstanceState){
		Bundle args = getArguments();
		if(args != null){
			isForMedicine = args.getBoolean("for_medicine", false);
		}
	}
	
	private void initView(View view){
		initTitle();
		listView = (ListView) view.findViewById(R.id.list_view);
		View headerView = View.inflate(context, R.layout.header_my_remind, null);
		// The header is not selectable. It takes list position 0, so click handlers subtract
		// getHeaderViewsCount before indexing the adapter.
		listView.addHeaderView(headerView, null, false);
		listView.setOnItemClickListener(this);
		listView.setOnItemLongClickListener(this);
		adapter = new MyRemindAdapter(context);
		listView.setAdapter(adapter);
	}
	
	private void initTitle(){
		setHasOptionsMenu(true);
	}
	
	private void initData(){
		// The flag is passed to the query as 1 or 0, along with 1 and 20. A null or empty result
		// leaves the adapter without items.
		int isService = isForMedicine ? 1 : 0;
		List<Remind> list = RemindDaoHelper.getInstance().getRemindList(isService, 1, 20);
		if(list != null && list.size() > 0){
			adapter.setItems(list);
		}
	}
	
	@Override
	public void onDestroy() {
		if(deleteDialog != null){
			deleteDialog.dismiss();
		}
		super.onDestroy();
	}
	
	@Override
	public void onItemClick(AdapterView<?> adapterView, View view,
			int position, long id) {
		// Example: with one header, tapping the first reminder row gives position 1, which becomes
		// adapter index 0.
		position = position - listView.getHeaderViewsCount();
		Remind remind = adapter.getItem(position);
		Intent intent = new Intent(context, AddRemindActivity.class);
		intent.putExtra("for_medicine", isForMedicine);
		intent.putExtra("remind_id", remind.getId());
		// The index is sent along and comes back in the result, so request 2 can find the same
		// adapter item again.
		intent.putExtra("position", position);
		startActivityForResult(intent, 2);
	}
	
	@Override
	public boolean onItemLongClick(AdapterView<?> adapterView, View view,
			int position, long id) {
		position = position - listView.getHeaderViewsCount();
		// The index is captured when the dialog opens, and removeRemind uses it on confirm.
		final int pos = position;
		Remind remind = adapter.getItem(pos);
		// Each long press replaces the reference, so onDestroy dismisses only the latest dialog.
		deleteDialog = new DeleteDialog(context, new DeleteDialog.OnDeleteListener() {

			@Override
			public void onDelete() {
				removeRemind(pos);
			}
		});
		deleteDialog.setTips(remind.getName());
		deleteDialog.show();
		return true;
	}
	
	private void removeRemind(int position){
		List<Remind> data = adapter.getItems();

		Remind remind = data.get(position);
		//删除提醒
		RemindUtils.cancel(context, remind.getId().intValue());
		remind.delete();
		
		data.remove(position);
		adapter.notifyDataSetChanged();
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// The add item is offered only while the fragment is visible.
		if(isVisible()){
			inflater.inflate(R.menu.add, menu);
		}
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean ret = false;
		switch (item.getItemId()) {
		case R.id.action_add:
			Intent intent = new Intent(context, AddRemindActivity.class);
			intent.putExtra("for_medicine", isForMedicine);
			startActivityForResult(intent, 1);
			ret = true;
			break;

		default:
			break;
		}
		// Only the add item is handled here; other items go to the superclass.
		return ret ? true : super.onOptionsItemSelected(item);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 1:
			if(resultCode == Activity.RESULT_OK){
				if(data != null){
					// Without the extra the id is 0. The loaded record is appended and its alarm
					// started.
					long id = data.getLongExtra("remind_id", 0);
					Remind remind = RemindDaoHelper.getInstance().getDataById(id);
					ArrayList<Remind> list = new ArrayList<Remind>();
					list.add(remind);
					adapter.addItems(list);
					//开启闹钟
					RemindUtils.setRemind(context, remind);
				}
			}
			break;
		case 2:
			if(resultCode == Activity.RESULT_OK){
				if(data != null){
					// A missing position gives -1, and then nothing is refreshed.
					int position = data.getIntExtra("position", -1);
					if(position >= 0){
						Remind remind = adapter.getItem(position);
						// resetTimes and refresh act on the adapter's own instance, so
						// notifyDataSetChanged shows the edited reminder before its alarm is
						// rescheduled.
						remind.resetTimes();
						remind.refresh();
						//刷新闹钟
						RemindUtils.setRemind(context, remind);
						
						adapter.notifyDataSetChanged();
					}
				}
			}
			break;
		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}



}
