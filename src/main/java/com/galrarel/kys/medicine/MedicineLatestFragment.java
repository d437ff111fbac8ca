/*
 * Shows the recent-medicine list and lets the user open, add or delete entries. On first
 * visibility it fetches the list from the server into MedicineLatestAdapter, below a list header.
 * Tapping a row opens MedicineDetailActivity with request code 2 and the row's index, and the add
 * menu item opens it with code 1 and no extras. onActivityResult patches the adapter's list in
 * place from the returned medicine, so nothing is reloaded. A long press asks for confirmation in
 * a DeleteDialog, then deletes on the server and removes the row only on success. Each request's
 * Disposable is handed to addSubscribe.
 */
package com.galrarel.kys.medicine;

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

import com.galrarel.common.utils.ToastUtils;
import com.galrarel.kys.R;
import com.galrarel.kys.api.ApiPlugins;
import com.galrarel.kys.api.MyApi;
import com.galrarel.kys.base.BaseFragment;
import com.galrarel.kys.model.BaseModel;
import com.galrarel.kys.model.ListModel;
import com.galrarel.kys.model.MedicineModel;
import com.galrarel.kys.ui.widget.dialog.DeleteDialog;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

/**
 * Description: 最近用药
 */

public class MedicineLatestFragment extends BaseFragment implements AdapterView.OnItemClickListener,
        AdapterView.OnItemLongClickListener {

    private ListView listView;
    private MedicineLatestAdapter adapter;

    /**
     * Kept in a field so onDestroy can dismiss a prompt that is still showing; each long press
     * replaces it with a new dialog.
     */
    private DeleteDialog deleteDialog;

    private void initBase() {
    }

    private void initData() {
    }

    public static MedicineLatestFragment newInstance() {
        MedicineLatestFragment fragment = new MedicineLatestFragment();
        return fragment;
    }

    @Override
    public View onCreateContentView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_medicine_latest, container, false);

        initBase();
        initView(view);
        initData();

        return view;
    }

    private void initView(View view) {
        initTitle();

        listView = (ListView) view.findViewById(R.id.list);
        View headerView = View.inflate(context, R.layout.header_medicine_latest, null);
        // The header is added with isSelectable false, so it takes no clicks, but it still shifts
        // every adapter position by one, which the click handlers subtract.
        listView.addHeaderView(headerView, null, false);
        listView.setOnItemClickListener(this);
        listView.setOnItemLongClickListener(this);
        adapter = new MedicineLatestAdapter(context);
        listView.setAdapter(adapter);
    }

    private void initTitle() {
        setHasOptionsMenu(true);
    }

    @Override
    public void onUserVisible(boolean isFirst) {
        super.onUserVisible(isFirst);
        // Loads only the first time the page becomes visible, and skips the load when isLoading
        // reports one in progress; later visits keep the list as it was.
        if (isFirst) {
            if (!isLoading()) {
                loadData();
            }
        }
    }

    private void loadData() {
        showLoading();
        loadDataFromServer();
    }

    private void loadDataFromServer() {
        // The request runs on the io scheduler and results arrive on the main thread, so the
        // consumers below may touch views directly.
        Disposable disposable = MyApi.service().getFutureMedicinesList()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Consumer<ListModel<MedicineModel>>() {
                    @Override
                    public void accept(ListModel<MedicineModel> model) throws Exception {
                        // On success the content view replaces the loading view and getD's list
                        // becomes the adapter's items. On a server-reported failure the message is
                        // toasted, and the error view appears only if ApiPlugins.handleError did
                        // not deal with the code.
                        if (model.isSuccess()) {
                            showContent();
                            setupPage(model.getD());
                        } else {
                            ToastUtils.showToast(context, model.getM());
                            int errorCode = model.getC();
                            if (!ApiPlugins.handleError(context, errorCode)) {
                                showError();
                            }
                        }

                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // Any thrown error, such as a failed connection, ends in the retry view.
                        ToastUtils.showToast(context, R.string.toast_network_error);
                        showError();
                    }
                });
        addSubscribe(disposable);
    }

    private void showError() {
        String btnText = getResources().getString(R.string.btn_retry);
        // The retry button shows loading again and repeats the same request.
        showError(R.drawable.ic_error_no_wifi, getResources().getString(R.string.error_title_load_data), getResources().getString(R.string.error_content_no_network), btnText, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLoading();
                loadDataFromServer();
            }
        });
    }

    private void setupPage(List<MedicineModel> models) {
        adapter.setItems(models);
    }

    @Override
    public void onDestroy() {
        // Closes a delete prompt that may still be open before the fragment goes away.
        if (deleteDialog != null) {
            deleteDialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Converts the ListView position to an adapter index; with one header, a tap on position 3
        // gives index 2.
        int itemPos = position - listView.getHeaderViewsCount();
        MedicineModel model = adapter.getItem(itemPos);
        Intent intent = new Intent(context, MedicineDetailActivity.class);
        // The index travels with the intent so the code 2 result can put the edited medicine back
        // into the same slot.
        intent.putExtra("position", itemPos);
        intent.putExtra("medicine", model);
        startActivityForResult(intent, 2);
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // Declared final so the dialog callback can use the index later, when the user confirms.
        final int itemPos = position - listView.getHeaderViewsCount();
        MedicineModel model = adapter.getItem(itemPos);
        deleteDialog = new DeleteDialog(context, new DeleteDialog.OnDeleteListener() {
            @Override
            public void onDelete() {
                removeRemind(itemPos);
            }
        });
        deleteDialog.setTips(model.getName());
        deleteDialog.show();
        // Returning true consumes the long press, so no ordinary click follows it.
        return true;
    }

    private void removeRemind(final int pos) {
        showProgressDialog();
        // Reads the item again at delete time, using the index captured at the long press; the id
        // is sent to the server as a string.
        MedicineModel item = (MedicineModel) adapter.getItems().get(pos);

        Disposable disposable = MyApi.service().delMedicinesDetails(item.getId() + "")
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Consumer<BaseModel>() {
                    @Override
                    public void accept(BaseModel model) throws Exception {
                        hideProgressDialog();
                        if (model.isSuccess()) {
                            // The row is removed locally only after the server confirms, so a
                            // failed delete leaves the list unchanged.
                            adapter.getItems().remove(pos);
                            adapter.notifyDataSetChanged();
                        } else {
                            ToastUtils.showToast(context, model.getM());
                            int errorCode = model.getC();
                            // A failure here only toasts and lets handleError act; unlike loading,
                            // no error view replaces the list.
                            ApiPlugins.handleError(context, errorCode);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        hideProgressDialog();
                        ToastUtils.showToast(context, R.string.toast_network_error);

                    }
                });
        addSubscribe(disposable);

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The add action is inflated only while the fragment is visible.
        if (isVisible()) {
            inflater.inflate(R.menu.add, menu);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handle = false;
        switch (item.getItemId()) {
            case R.id.action_add:
                Intent intent = new Intent(context, MedicineDetailActivity.class);
                // Request code 1 marks a new medicine, whose result is inserted at the top.
                startActivityForResult(intent, 1);
                handle = true;
                break;
        }

        // Items not handled here fall through to the base implementation.
        return handle || super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 1:
                // For code 1, a returned medicine goes to index 0 of the adapter's list and the
                // view is refreshed; a cancelled result or null data changes nothing.
                if (resultCode == Activity.RESULT_OK) {
                    if (data != null) {
                        MedicineModel model = (MedicineModel) data.getSerializableExtra("medicine");
                        adapter.getItems().add(0, model);
                        adapter.notifyDataSetChanged();
                    }
                }
                break;
            case 2:
                if (resultCode == Activity.RESULT_OK) {
                    if (data != null) {
                        // For code 2, a missing position extra yields -1 and is ignored. Otherwise
                        // the entry at that index is swapped for the returned one; for example,
                        // position 2 removes item 2 and inserts the edited item at 2.
                        int pos = data.getIntExtra("position", -1);
                        if (pos >= 0) {
                            MedicineModel model = (MedicineModel) data.getSerializableExtra("medicine");
                            adapter.getItems().remove(pos);
                            adapter.getItems().add(pos, model);
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
                break;
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

}
