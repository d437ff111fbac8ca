/*
 * Lets the user change one profile field (name, height, weight, mobile number or birthday), chosen
 * by the "alter_type" extra. initBase reads the type and the current values from the launching
 * Intent, and initView shows the matching layout and pre-fills it. The title bar's save action
 * then sends the edited value to the server through MyApi on an IO thread. On a successful
 * response the activity returns RESULT_OK with "alter_type" and the new value under the same extra
 * key it was given, then finishes. A failure shows a toast and keeps the screen open.
 */
package com.galrarel.kys.account;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.galrarel.common.utils.LogUtils;
import com.galrarel.common.utils.StringUtils;
import com.galrarel.common.utils.ToastUtils;
import com.galrarel.kys.R;
import com.galrarel.kys.UserInfo;
import com.galrarel.kys.api.ApiPlugins;
import com.galrarel.kys.api.MyApi;
import com.galrarel.kys.base.BaseActivity;
import com.galrarel.kys.utils.DateUtils;
import com.galrarel.kys.utils.Lunar;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class MyFileEditActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener {
    /**
     * Values of alter_type, each also an index into alterTitleIds and alterLayoutIds, so their
     * order must match those arrays.
     */
    public static final int ALTER_NAME = 0;
    public static final int ALTER_HEIGHT = 1;
    public static final int ALTER_WEIGHT = 2;
    public static final int ALTER_MOBILE = 3;
    public static final int ALTER_BIRTHDAY = 4;
    @BindView(R.id.et_user_name)
    EditText etUserName;
    @BindView(R.id.et_user_height)
    EditText etUserHeight;
    @BindView(R.id.et_user_weight)
    EditText etUserWeight;
    @BindView(R.id.et_user_mobile)
    EditText etUserMobile;
    @BindView(R.id.rb_gregorian_calendar)
    RadioButton rbGregorianCalendar;
    @BindView(R.id.rb_lunar_calendar)
    RadioButton rbLunarCalendar;
    @BindView(R.id.rg_tab)
    RadioGroup rgTab;
    @BindView(R.id.dp_user_birthday)
    DatePicker dpUserBirthday;

    /**
     * Indexed by alterType, so an alter_type outside 0..4 throws ArrayIndexOutOfBoundsException in
     * initTitle, the first step of initView.
     */
    private int[] alterTitleIds = new int[] {R.string.title_alter_user_name, R.string.title_alter_user_height, R.string.title_alter_user_weight, R.string.title_alter_user_mobile, R.string.title_alter_user_birthday};
    /**
     * Container layout for each field; initView makes only the one at alterType visible.
     */
    private int[] alterLayoutIds = new int[] {R.id.ll_alter_user_name, R.id.ll_alter_user_height, R.id.ll_alter_user_weight, R.id.ll_alter_user_mobile, R.id.ll_alter_user_birthday};

    private int alterType;
    private String userName;
    private float userHeight;
    private float userWeight;
    private String userMobile;
    private int userBirthdayYear;
    // 1-based month (January = 1)
    private int userBirthdayMonth;
    private int userBirthdayDay;
    /**
     * Calendar kind of the birthday: 1 checks the Gregorian radio button, any other value checks
     * the lunar one.
     */
    private int userBirthdayType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_file_edit);
        ButterKnife.bind(this);
        initBase();
        initView();
    }

    private void initBase() {
        Intent intent = getIntent();
        // A missing extra falls back to editing the name.
        alterType = intent.getIntExtra("alter_type", ALTER_NAME);
        userName = intent.getStringExtra("user_name");
        // A missing height or weight defaults to 0, which the field later shows as "0.0".
        userHeight = intent.getFloatExtra("user_height", 0);
        userWeight = intent.getFloatExtra("user_weight", 0);
        userMobile = intent.getStringExtra("user_mobile");
        String userBirthday = intent.getStringExtra("user_birthday");
        // The stored birthday is a date string like the yyyy-MM-dd one submitBirthday returns, so
        // a noon time is appended before DateUtils parses it.
        if(!TextUtils.isEmpty(userBirthday)) {
            Date birthday = DateUtils.stringToDate(userBirthday + " 12:00:00");
            userBirthdayYear = DateUtils.getYear(birthday);
            userBirthdayMonth = DateUtils.getMonth(birthday);
            userBirthdayDay = DateUtils.getDay(birthday);
        } else {
            // With no birthday, the picker starts at today; Calendar.MONTH is 0-based, so it is
            // shifted to the 1-based field, e.g. March gives 2 + 1 = 3.
            Calendar calendar = Calendar.getInstance();
            userBirthdayYear = calendar.get(Calendar.YEAR);
            userBirthdayMonth = calendar.get(Calendar.MONTH) + 1;
            userBirthdayDay = calendar.get(Calendar.DAY_OF_MONTH);
        }
        // Defaults to 1, the Gregorian calendar.
        userBirthdayType = intent.getIntExtra("user_birthday_type", 1);
    }

    private void initView() {
        initTitle();
        // findViewById returns null if the layout lacks that id, and then nothing is shown or
        // pre-filled.
        View layout = findViewById(alterLayoutIds[alterType]);
        if(layout != null) {
            layout.setVisibility(View.VISIBLE);
            switch (alterType) {
                case ALTER_NAME: {
                    if(!TextUtils.isEmpty(userName)) {
                        etUserName.setText(userName);
                        // Puts the cursor after the pre-filled text.
                        etUserName.setSelection(userName.length());
                    }
                    break;
                }
                case ALTER_HEIGHT: {
                    // Concatenating a float always gives text such as "170.5" or "0.0", so this
                    // field is always pre-filled.
                    String height = userHeight + "";
                    if(!TextUtils.isEmpty(height)) {
                        etUserHeight.setText(height);
                        etUserHeight.setSelection(height.length());
                    }
                    break;
                }
                case ALTER_WEIGHT: {
                    String weight = userWeight + "";
                    if(!TextUtils.isEmpty(weight)) {
                        etUserWeight.setText(weight);
                        etUserWeight.setSelection(weight.length());
                    }
                    break;
                }
                case ALTER_MOBILE: {
                    if(!TextUtils.isEmpty(userMobile)) {
                        etUserMobile.setText(userMobile);
                        etUserMobile.setSelection(userMobile.length());
                    }
                    break;
                }
                case ALTER_BIRTHDAY: {
                    if(userBirthdayType == 1) {
                        rbGregorianCalendar.setChecked(true);
                    } else {
                        rbLunarCalendar.setChecked(true);
                    }
                    // The listener is attached after the initial setChecked, so restoring the
                    // saved type does not fire onCheckedChanged.
                    rgTab.setOnCheckedChangeListener(this);
                    // DatePicker months are 0-based: field month 3 (March) is passed as 2, and the
                    // callback adds 1 back, so the fields always hold the date that submitBirthday
                    // formats.
                    dpUserBirthday.init(userBirthdayYear, userBirthdayMonth - 1, userBirthdayDay, (view, year, monthOfYear, dayOfMonth) -> {
                        userBirthdayYear = year;
                        userBirthdayMonth = monthOfYear + 1;
                        userBirthdayDay = dayOfMonth;
                    });
                    break;
                }
            }
        }
    }

    private void initTitle() {
        showBack(R.drawable.ic_back);
        showTitle(alterTitleIds[alterType], true);
        // Tapping the save icon runs save(), which dispatches on alterType.
        showAction(R.drawable.ic_save, view -> save());
    }

    /**
     * Each submit method returns false when local validation fails and true once a request has
     * started; the server's answer arrives later in that method's subscriber.
     */
    private void save() {
        boolean result = true;
        switch (alterType) {
            case ALTER_NAME: {
                result = submitName();
                break;
            }
            case ALTER_HEIGHT: {
                result = submitHeight();
                break;
            }
            case ALTER_WEIGHT: {
                result = submitWeight();
                break;
            }
            case ALTER_MOBILE: {
                result = submitMobile();
                break;
            }
            case ALTER_BIRTHDAY: {
                result = submitBirthday();
                break;
            }
        }
        if(!result) return;
    }

    private boolean submitName() {
        // This local shadows the field, so the new name reaches the caller only through the result
        // Intent.
        String userName = etUserName.getText().toString();
        if(TextUtils.isEmpty(userName)) {
            ToastUtils.showToast(context, "请输入名字");
            return false;
        }
        // The dialog is hidden again in both the success and the error callbacks.
        showProgressDialog();
        // The request runs on an IO thread and its result is handled on the main thread, where
        // views, toasts and setResult may be used; the subscription is handed to addSubscribe.
        addSubscribe(MyApi.service().setUserInfoTruename(UserInfo.getUid(context), userName)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(baseModel -> {
                    hideProgressDialog();
                    // On success the caller gets alter_type plus the new value, then the screen
                    // closes. On a server-side failure the message is shown, the code is passed to
                    // ApiPlugins.handleError, and the screen stays open for another try.
                    if(baseModel.isSuccess()) {
                        Intent intent = new Intent();
                        intent.putExtra("alter_type", alterType);
                        intent.putExtra("user_name", userName);
                        setResult(RESULT_OK, intent);
                        finish();
                    } else {
                        ToastUtils.showToast(context, baseModel.getM());
                        ApiPlugins.handleError(context, baseModel.getC());
                    }
                }, throwable -> {
                    hideProgressDialog();
                    ToastUtils.showToast(context, R.string.toast_network_error);
                }));
        return true;
    }

    private boolean submitHeight() {
        String strHeight = etUserHeight.getText().toString();
        if(TextUtils.isEmpty(strHeight)) {
            ToastUtils.showToast(context, "请输入升高");
            return false;
        }
        float height;
        try {
            // Text such as "abc" throws and gets the same prompt as empty input, so no request is
            // sent; "170.5" parses to 170.5f.
            height = Float.valueOf(strHeight);
        } catch (NumberFormatException e) {
            ToastUtils.showToast(context, "请输入升高");
            return false;
        }
        showProgressDialog();
        addSubscribe(MyApi.service().setBodyHeight(UserInfo.getUid(context), height)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(baseModel -> {
                    hideProgressDialog();
                    if(baseModel.isSuccess()) {
                        Intent intent = new Intent();
                        intent.putExtra("alter_type", alterType);
                        // The parsed float is returned rather than the raw text, so an entry of
                        // "170" comes back as 170.0f.
                        intent.putExtra("user_height", height);
                        setResult(RESULT_OK, intent);
                        finish();
                    } else {
                        ToastUtils.showToast(context, baseModel.getM());
                        ApiPlugins.handleError(context, baseModel.getC());
                    }
                }, throwable -> {
                    hideProgressDialog();
                    ToastUtils.showToast(context, R.string.toast_network_error);
                }));
        return true;
    }

    private boolean submitWeight() {
        String strWeight = etUserWeight.getText().toString();
        if(TextUtils.isEmpty(strWeight)) {
            ToastUtils.showToast(context, "请输入体重");
            return false;
        }
        float weight;
        try {
            // Same parse rule as height: a non-numeric entry shows the prompt and no request is
            // sent.
            weight = Float.valueOf(strWeight);
        } catch (NumberFormatException e) {
            ToastUtils.showToast(context, "请输入体重");
            return false;
        }
        showProgressDialog();
        addSubscribe(MyApi.service().setBodyWidget(UserInfo.getUid(context), weight)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(baseModel -> {
                    hideProgressDialog();
                    if(baseModel.isSuccess()) {
                        Intent intent = new Intent();
                        intent.putExtra("alter_type", alterType);
                        intent.putExtra("user_weight", weight);
                        setResult(RESULT_OK, intent);
                        finish();
                    } else {
                        ToastUtils.showToast(context, baseModel.getM());
                        ApiPlugins.handleError(context, baseModel.getC());
                    }
                }, throwable -> {
                    hideProgressDialog();
                    ToastUtils.showToast(context, R.string.toast_network_error);
                }));
        return true;
    }

    private boolean submitMobile() {
        String userMobile = etUserMobile.getText().toString();
        if(TextUtils.isEmpty(userMobile)) {
            ToastUtils.showToast(context, "请输入手机号");
            return false;
        }
        // The format check is left to StringUtils.isPhoneNumber; a number it rejects never reaches
        // the server.
        if(!StringUtils.isPhoneNumber(userMobile)) {
            ToastUtils.showToast(context, "请输入有效的手机号");
            return false;
        }
        showProgressDialog();
        addSubscribe(MyApi.service().setUserInfoMobile(UserInfo.getUid(context), userMobile)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(baseModel -> {
                    hideProgressDialog();
                    if(baseModel.isSuccess()) {
                        Intent intent = new Intent();
                        intent.putExtra("alter_type", alterType);
                        intent.putExtra("user_mobile", userMobile);
                        setResult(RESULT_OK, intent);
                        finish();
                    } else {
                        ToastUtils.showToast(context, baseModel.getM());
                        ApiPlugins.handleError(context, baseModel.getC());
                    }
                }, throwable -> {
                    hideProgressDialog();
                    ToastUtils.showToast(context, R.string.toast_network_error);
                }));
        return true;
    }

    private boolean submitBirthday() {
        // Builds a zero-padded date from the 1-based fields, e.g. 1990, 3, 7 gives "1990-03-07";
        // the values come from the picker or the initial parse, so no input check is made here.
        String birthday = String.format(Locale.getDefault(), "%1$04d-%2$02d-%3$02d", userBirthdayYear, userBirthdayMonth, userBirthdayDay);
        showProgressDialog();
        addSubscribe(MyApi.service().setUserInfoBirthday(UserInfo.getUid(context), birthday)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(baseModel -> {
                    hideProgressDialog();
                    if(baseModel.isSuccess()) {
                        Intent intent = new Intent();
                        intent.putExtra("alter_type", alterType);
                        intent.putExtra("user_birthday", birthday);
                        // The returned type is 1 whichever radio button is checked, matching the
                        // picker's Gregorian date that was submitted.
                        intent.putExtra("user_birthday_type", 1);
                        setResult(RESULT_OK, intent);
                        finish();
                    } else {
                        // Unlike the other submit methods, a failed birthday update only shows the
                        // server message and does not call ApiPlugins.handleError.
                        ToastUtils.showToast(context, baseModel.getM());
                    }
                }, throwable -> {
                    hideProgressDialog();
                    ToastUtils.showToast(context, R.string.toast_network_error);
                }));
        return true;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        switch (checkedId) {
            // Choosing Gregorian needs no conversion.
            case R.id.rb_gregorian_calendar: {
                break;
            }
            // Choosing lunar turns the 1-based fields back into a 0-based Calendar month, builds a
            // Lunar from it and logs it. The fields and the picker are left unchanged, so the
            // saved date stays Gregorian.
            case R.id.rb_lunar_calendar: {
                Calendar calendar = Calendar.getInstance();
                calendar.set(userBirthdayYear, userBirthdayMonth - 1, userBirthdayDay);
                Lunar lunar = new Lunar(calendar);
                LogUtils.i(lunar.toString());
                break;
            }
        }
    }
}
