/*
 * Edits one property of a reminder (its name, its time of day or its weekly repeat set), chosen by
 * the "edit_type" extra. initBase reads the type and current values, initView reveals the matching
 * layout and fills it, and the title bar's action saves the result. Nothing is stored here. Each
 * save returns RESULT_OK with the new value under "remind_name", "remind_time" or "repeat" and
 * finishes.
 */
package com.galrarel.kys.account;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TimePicker;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.galrarel.kys.R;
import com.galrarel.kys.base.BaseActivity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class MyRemindEditActivity extends BaseActivity {
    /**
     * Values of edit_type and indices into editTitleIds and editLayoutIds; a value outside 0..2
     * throws when initTitle indexes the arrays.
     */
    public static final int EDIT_NAME = 0;
    public static final int EDIT_TIME = 1;
    public static final int EDIT_DATE = 2;

    @BindView(R.id.tv_remind_name)
    EditText tvRemindName;
    @BindView(R.id.time)
    TimePicker time;
    @BindView(R.id.cb_0)
    CheckBox cb0;
    @BindView(R.id.cb_1)
    CheckBox cb1;
    @BindView(R.id.cb_2)
    CheckBox cb2;
    @BindView(R.id.cb_3)
    CheckBox cb3;
    @BindView(R.id.cb_4)
    CheckBox cb4;
    @BindView(R.id.cb_5)
    CheckBox cb5;
    @BindView(R.id.cb_6)
    CheckBox cb6;

    private int[] editTitleIds = new int[] {R.string.title_remind_name_setting, R.string.title_remind_time_setting, R.string.title_remind_date_setting};
    private int[] editLayoutIds = new int[] {R.id.ll_edit_remind_name, R.id.ll_edit_remind_time, R.id.ll_edit_remind_date};

    private int editType;
    private String remindName;
    /**
     * Bit mask of the seven checkbox days, received as "remind_repeat" but returned as "repeat".
     */
    private int repeat;

    /**
     * -1 in both fields means no time has been chosen yet, and initTimeLayout then fills both from
     * the current time.
     */
    private int mHour = -1;
    private int mMinute = -1;

    /**
     * Filled only by initDateLayout, which runs only in EDIT_DATE mode, the only mode whose save
     * reads the list.
     */
    private List<CheckBox> cbList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_remind_edit);
        ButterKnife.bind(this);
        initBase();
        initView();
    }

    private void initBase() {
        Intent intent = getIntent();
        this.editType = intent.getIntExtra("edit_type", EDIT_NAME);
        this.remindName = intent.getStringExtra("remind_name");
        this.repeat = intent.getIntExtra("remind_repeat", 0);
    }

    private void initView() {
        initTitle();
        View editLayout = findViewById(editLayoutIds[editType]);
        // The layout must contain every id in editLayoutIds, since the result is used without a
        // null check.
        editLayout.setVisibility(View.VISIBLE);
        switch (editType) {
            case EDIT_NAME:
                initNameLayout();
                break;
            case EDIT_TIME:
                initTimeLayout();
                break;
            case EDIT_DATE:
                initDateLayout();
                break;
        }
    }

    private void initNameLayout() {
        if(!TextUtils.isEmpty(remindName)) {
            tvRemindName.setText(remindName);
            tvRemindName.setSelection(remindName.length());
        }
        tvRemindName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
    }

    private void initTimeLayout() {
        Calendar calendar = Calendar.getInstance();
        // The default hour and minute are read in the GMT+8 time zone, not the device's.
        calendar.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        if(mHour == -1 && mMinute == -1) {
            mHour = calendar.get(Calendar.HOUR_OF_DAY);
            mMinute = calendar.get(Calendar.MINUTE);
        }
        // 24-hour mode matches the HH:mm text that saveTime returns.
        time.setIs24HourView(true);
        time.setCurrentHour(mHour);
        time.setCurrentMinute(mMinute);
        // The listener keeps the fields current, so saveTime does not need to read the picker.
        time.setOnTimeChangedListener((view, hourOfDay, minute) -> {
            mHour = hourOfDay;
            mMinute = minute;
        });
    }

    private void initDateLayout() {
        cbList.add(cb0);
        cbList.add(cb1);
        cbList.add(cb2);
        cbList.add(cb3);
        cbList.add(cb4);
        cbList.add(cb5);
        cbList.add(cb6);
        // bit i of repeat corresponds to checkbox i
        int index = 0;
        for(CheckBox checkBox : cbList) {
            // E.g. repeat 5 (binary 101) checks cb_0 and cb_2 and clears the other five.
            if((repeat & (1<<index)) > 0) {
                checkBox.setChecked(true);
            } else {
                checkBox.setChecked(false);
            }
            index++;
        }
    }

    private void initTitle() {
        showBack(R.drawable.ic_back);
        showTitle(editTitleIds[editType], true);
        // The action dispatches on editType to the matching save method.
        showAction("完成", view -> {
            switch (editType) {
                case EDIT_NAME:
                    saveName();
                    break;
                case EDIT_TIME:
                    saveTime();
                    break;
                case EDIT_DATE:
                    saveDate();
                    break;
            }
        });
    }

    private void saveName() {
        String remindName = tvRemindName.getText().toString();
        // An empty name leaves the screen open with no message.
        if(TextUtils.isEmpty(remindName)) {
            return;
        }
        Intent intent = new Intent().putExtra("remind_name", remindName);
        setResult(RESULT_OK, intent);
        finish();
    }

    private void saveTime() {
        // Zero-padded, e.g. hour 7 and minute 5 give "07:05".
        String remindTime =  String.format(Locale.getDefault(), "%1$02d:%2$02d", mHour, mMinute);
        Intent intent = new Intent().putExtra("remind_time", remindTime);
        setResult(RESULT_OK, intent);
        finish();
    }

    private void saveDate() {
        int index = 0;
        // Sets or clears bits 0 to 6 from the checkboxes and keeps any higher bits of the incoming
        // mask, e.g. 5 with only cb_1 checked becomes 2.
        for(CheckBox checkBox : cbList) {
            if(checkBox.isChecked()) {
                repeat = (repeat | (1 << index));
            } else {
                repeat = (repeat & (~(1<<index)));
            }
            index++;
        }
        Intent intent = new Intent().putExtra("repeat", repeat);
        setResult(RESULT_OK, intent);
        finish();
    }
}
