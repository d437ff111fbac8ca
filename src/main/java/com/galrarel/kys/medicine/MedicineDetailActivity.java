/*
 * Edits one medicine record, or creates one when the launching intent carries no record. onCreate
 * reads the intent, fills the form, then loads the medicine type list and the compliance list
 * together; the pickers draw on those lists and store the chosen ids in fields. The save action
 * validates the form and sends it through submitToService. On success it returns the saved record
 * and its list position to the caller with RESULT_OK.
 */
package com.galrarel.kys.medicine;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.galrarel.common.utils.PickerUtils;
import com.galrarel.common.utils.ToastUtils;
import com.galrarel.kys.R;
import com.galrarel.kys.UserInfo;
import com.galrarel.kys.api.ApiPlugins;
import com.galrarel.kys.api.MyApi;
import com.galrarel.kys.base.BaseActivity;
import com.galrarel.kys.model.ComplianceModel;
import com.galrarel.kys.model.MedicineModel;
import com.galrarel.kys.model.MedicineTypeModel;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MedicineDetailActivity extends BaseActivity implements View.OnClickListener {

    @BindView(R.id.tv_type)
    TextView tvType;
    @BindView(R.id.tv_name)
    TextView tvName;
    @BindView(R.id.et_way)
    EditText etWay;
    @BindView(R.id.tv_start_time)
    TextView tvStartTime;
    @BindView(R.id.tv_compliance)
    TextView tvCompliance;
    @BindView(R.id.et_have_use)
    EditText etHaveUse;
    @BindView(R.id.et_no_use)
    EditText etNoUse;
    @BindView(R.id.et_place)
    EditText etPlace;

    /**
     * Non-null means edit mode: this is the record passed in the intent, and submit reuses and
     * mutates it as the request.
     */
    private MedicineModel medicineModel;
    /**
     * Filled from the compliance response during loading; it stays empty if that response fails,
     * which leaves the compliance picker with no items.
     */
    private List<ComplianceModel> complianceModelList = new ArrayList<>();
    private List<MedicineTypeModel> medicineList;
    /**
     * -1 means no type is chosen; the value is compared against each type's getValue to find its
     * drugs.
     */
    private int selectedType = -1;
    private String selectTypeLable;
    /**
     * -1 means no drug is chosen; it is reset whenever a different type is picked.
     */
    private int selectedName = -1;
    private String selectedNameLable;
    /**
     * The caller's list index, or -1 if absent, handed back unchanged in the result intent.
     */
    private int position;
    /**
     * Either formatted as year-month-day by the date dialog or copied from the record; submit
     * requires it to be non-empty.
     */
    private String startDate;
    /**
     * 0 means none is chosen; submit rejects any value that is not above 0.
     */
    private int selectedComplianceId = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_medicine_detail);
        ButterKnife.bind(this);
        // initBase must run first, because initView picks edit or create mode from the model it
        // reads.
        initBase();
        initView();
        initData();
    }

    private void initBase() {
        Intent intent = getIntent();
        position = intent.getIntExtra("position", -1);
        medicineModel = (MedicineModel) intent.getSerializableExtra("medicine");
    }

    private void initView() {
        initTitle();
        // In edit mode the type and drug are locked by disabling their fields, and the selection
        // fields are preloaded so submit can skip its type and drug checks.
        if (medicineModel != null) {
            tvType.setText(medicineModel.getType());
            tvType.setEnabled(false);
            selectedType = medicineModel.getTypeId();
            selectTypeLable = medicineModel.getType();

            tvName.setText(medicineModel.getName());
            tvName.setEnabled(false);
            selectedName = medicineModel.getDrugId();
            selectedNameLable = medicineModel.getName();

            etWay.setText(medicineModel.getWay());

            startDate = medicineModel.getStart_time();
            tvStartTime.setText(startDate);

            etHaveUse.setText(medicineModel.getHave_use());
            etNoUse.setText(medicineModel.getNo_use());

            selectedComplianceId = medicineModel.getCompliance_id();
            tvCompliance.setText(medicineModel.getCompliance());

            etPlace.setText(medicineModel.getPlace());
        }
        tvType.setOnClickListener(this);
        tvName.setOnClickListener(this);
        tvStartTime.setOnClickListener(this);
        tvCompliance.setOnClickListener(this);
    }

    private void initTitle() {
        showBack(R.drawable.ic_back);
        showTitle(R.string.title_medicine_info, true);
        // In the shown code, the save icon in the title bar is the only trigger for submit.
        showAction(R.drawable.ic_save, v -> submit());
    }

    private void initData() {
        showLoading();
        // zip waits for both requests; if either fails, the error branch shows the retry screen,
        // and only the type response reaches the success handler.
        addSubscribe(
                Observable.zip(
                        MyApi.service().getMedicineTypeList(),
                        MyApi.service().getComplianceList(),
                        (typeResponse, complianceResponse) -> {
                            // Cleared first so a retry does not append duplicates; this runs in
                            // the zip combiner, before observeOn hands results to the main thread.
                            complianceModelList.clear();
                            if (complianceResponse.isSuccess() && complianceResponse.getD() != null && complianceResponse.getD().size() > 0) {
                                complianceModelList.addAll(complianceResponse.getD());
                            }
                            return typeResponse;
                        })
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeOn(Schedulers.io())
                        .subscribe(response -> {
                            if (response.isSuccess()) {
                                showContent();
                                // Until this is set, the type and drug pickers do nothing when
                                // tapped.
                                medicineList = response.getD();
                            } else {
                                ToastUtils.showToast(context, response.getM());
                                // The error screen appears only when ApiPlugins.handleError
                                // returns false for getC().
                                if (!ApiPlugins.handleError(context, response.getC())) {
                                    showError();
                                }
                            }
                        }, error -> {
                            ToastUtils.showToast(context, R.string.toast_network_error);
                            showError();
                        }));
    }

    /**
     * Overloads the base showError with a no-network error page whose retry button reloads both
     * lists.
     */
    private void showError() {
        String btn = getResources().getString(R.string.btn_retry);
        showError(R.drawable.ic_error_no_wifi,
                getResources().getString(R.string.error_title_load_data),
                getResources().getString(R.string.error_content_no_network),
                btn, v -> {
                    showLoading();
                    initData();
                });
    }

    private void submit() {
        // Type and drug are checked only when creating, because edit mode preloads them from the
        // record; have_use and no_use may be left empty.
        if (medicineModel == null) {
            if (selectedType <= 0) {
                ToastUtils.showToast(context, "请选择类型");
                return;
            }
            if (selectedName <= 0) {
                ToastUtils.showToast(context, "请选择药品");
                return;
            }
        }

        String way = etWay.getText().toString();
        if (TextUtils.isEmpty(way)) {
            ToastUtils.showToast(context, "请输入使用方法");
            return;
        }
        if (TextUtils.isEmpty(startDate)) {
            ToastUtils.showToast(context, "请选择开始时间");
            return;
        }
        String haveUse = etHaveUse.getText().toString();
        String noUse = etNoUse.getText().toString();

        // The compliance label is read from the view, so it matches either the last picker choice
        // or the record's value.
        String compliance = tvCompliance.getText().toString();
        if (selectedComplianceId <= 0) {
            ToastUtils.showToast(context, "请选择服用依从性");
            return;
        }
        String place = etPlace.getText().toString();
        if (TextUtils.isEmpty(place)) {
            ToastUtils.showToast(context, "请输入采购地点");
            return;
        }

        // In edit mode the passed record itself is updated, so it keeps its id and goes back to
        // the caller with the new values.
        MedicineModel request = medicineModel == null ? new MedicineModel() : medicineModel;
        request.setTypeId(selectedType);
        request.setType(selectTypeLable);
        request.setDrugId(selectedName);
        request.setName(selectedNameLable);

        request.setWay(way);
        request.setStart_time(startDate);
        request.setHave_use(haveUse);
        request.setNo_use(noUse);
        request.setPlace(place);
        request.setCompliance_id(selectedComplianceId);
        request.setCompliance(compliance);

        // 上传数据
        submitToService(request.getDrugId() + "", request);
    }

    /**
     * Builds the form map from the request. uid is always sent; service_id is sent only in edit
     * mode; have_use, no_use and compliance_id are sent only when set. start_time comes from the
     * startDate field, and the first argument is sent as type_id.
     */
    private void submitToService(String serviceType, MedicineModel bean) {
        showProgressDialog();

        String uid = UserInfo.getUid(context);
        Map<String, String> reqMap = new HashMap<>();

        reqMap.put("uid", uid);
        if (medicineModel != null) {
            // Sent only in edit mode, carrying the id of the record that was passed in.
            reqMap.put("service_id", "" + medicineModel.getId());
        }
        reqMap.put("type_id", serviceType);
        reqMap.put("way", bean.getWay());
        reqMap.put("start_time", startDate);
        if (!TextUtils.isEmpty(bean.getHave_use())) {
            reqMap.put("have_use", bean.getHave_use());
        }
        if (!TextUtils.isEmpty(bean.getNo_use())) {
            reqMap.put("no_use", bean.getNo_use());
        }
        reqMap.put("place", bean.getPlace());
        if (bean.getCompliance_id() > 0) {
            reqMap.put("compliance_id", bean.getCompliance_id() + "");
        }

        addSubscribe(
                MyApi.service().setMedicinesDetails(reqMap)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeOn(Schedulers.io())
                        .subscribe(response -> {
                            // The progress dialog is hidden on both success and failure, so the
                            // screen never stays blocked.
                            hideProgressDialog();
                            if (response.isSuccess()) {
                                // Copies the id from the reply into the record, so a newly created
                                // entry carries it back to the caller.
                                bean.setId(response.getD().getServiceId());

                                Intent intent = new Intent();
                                intent.putExtra("medicine", bean);
                                intent.putExtra("position", position);
                                setResult(RESULT_OK, intent);
                                finish();
                            } else {
                                ToastUtils.showToast(context, response.getM());
                                // Unlike loading, a failed save keeps the form open, so the user
                                // can try the save action again.
                                ApiPlugins.handleError(context, response.getC());
                            }
                        }, error -> {
                            hideProgressDialog();
                            ToastUtils.showToast(context, R.string.toast_network_error);
                        }));
    }

    /***************************
     * 点击事件
     ***************************/
    @Override
    public void onClick(View v) {
        // The type and drug views are disabled in edit mode, so only start time and compliance
        // clicks reach here then.
        switch (v.getId()) {
            case R.id.tv_type:
                showTypeDialog();
                break;
            case R.id.tv_name:
                showNameDialog();
                break;
            case R.id.tv_start_time:
                showTimeDialog();
                break;
            case R.id.tv_compliance:
                showComplianceDialog();
                break;
        }
    }

    /**
     * Lists type labels in list order, so which indexes medicineList directly; it does nothing
     * before the type list loads.
     */
    private void showTypeDialog() {
        if (medicineList != null) {
            String[] types = new String[medicineList.size()];
            for (int i = 0; i < medicineList.size(); i++) {
                types[i] = medicineList.get(i).getLabel();
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(MedicineDetailActivity.this);
            builder.setItems(types, (dialog, which) -> {
                tvType.setText(types[which]);
                dialog.dismiss();
                // Picking the current type again keeps the chosen drug; a different type clears
                // it, because drugs are looked up per type.
                if (selectedType != medicineList.get(which).getValue()) {
                    // 类型选择发生变化, 初始化药物
                    selectedType = medicineList.get(which).getValue();
                    selectTypeLable = medicineList.get(which).getLabel();
                    selectedName = -1;
                    selectedNameLable = "";
                    tvName.setText("");
                }
            });
            builder.create().show();
        }
    }

    private void showNameDialog() {
        if (medicineList != null) {
            // Guards the -1 sentinel, since the drug list belongs to the selected type.
            if (selectedType < 0) {
                ToastUtils.showToast(context, "请选择类型");
                return;
            }
            // If no loaded type matches selectedType, this list is empty and the dialog shows no
            // items.
            final List<MedicineTypeModel.DrugBean> drugList = getDrugList();
            String[] names = new String[drugList.size()];
            for (int i = 0; i < drugList.size(); i++) {
                names[i] = drugList.get(i).getLabel();
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(MedicineDetailActivity.this);
            builder.setItems(names, (dialog, which) -> {
                tvName.setText(names[which]);
                dialog.dismiss();

                selectedName = drugList.get(which).getValue();
                selectedNameLable = drugList.get(which).getLabel();
            });
            builder.create().show();
        }
    }

    private void showTimeDialog() {
        // The picker is not preset from startDate; only the OK button changes the stored value.
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_datepicer, null);
        DatePicker datePicker = view.findViewById(R.id.date_picker);
        // 设置分割线颜色
        PickerUtils.setDivider(datePicker, new ColorDrawable(getResources().getColor(R.color.colorPrimary)));

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(view)
                .setPositiveButton("确定", (dialog, which) -> {
                    int year = datePicker.getYear();
                    // DatePicker months count from 0, so 1 is added; the format then zero-pads, so
                    // month index 0 becomes 01, day 5 becomes 05, and the year fills four digits.
                    int monthOfYear = datePicker.getMonth() + 1;
                    int dayOfMonth = datePicker.getDayOfMonth();

                    startDate = String.format("%1$04d-%2$02d-%3$02d", year, monthOfYear, dayOfMonth);
                    tvStartTime.setText(startDate);
                });
        builder.show();
    }

    /**
     * Searches linearly for the type whose value equals selectedType, and returns a new empty list
     * when none matches.
     */
    private List<MedicineTypeModel.DrugBean> getDrugList() {
        for (MedicineTypeModel model : medicineList) {
            if (model.getValue() == selectedType) {
                return model.getDrugList();
            }
        }
        return new ArrayList<>();
    }

    /**
     * Works from whatever loading left in complianceModelList, so the list is empty if that
     * response failed or has not arrived yet; the stored id is the chosen entry's getId.
     */
    private void showComplianceDialog() {
        String[] types = new String[complianceModelList.size()];
        for (int i = 0; i < complianceModelList.size(); i++) {
            types[i] = complianceModelList.get(i).getName();
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(MedicineDetailActivity.this);
        builder.setItems(types, (dialog, which) -> {
            dialog.dismiss();
            tvCompliance.setText(types[which]);

            selectedComplianceId = complianceModelList.get(which).getId();
        });
        builder.create().show();
    }
}
