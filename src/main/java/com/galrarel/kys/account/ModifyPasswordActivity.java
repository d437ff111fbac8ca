/*
 * The three password fields are checked in order, old then new then confirmation, and the first
 * failure shows a toast and stops. Only after all three pass does the request go out on the io
 * scheduler, with the reply handled on the main thread. The subscription is tied to the activity's
 * lifetime.
 */
package com.galrarel.kys.account;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;

import com.galrarel.common.utils.DataKeeper;
import com.galrarel.common.utils.ToastUtils;
import com.galrarel.kys.R;
import com.galrarel.kys.UserInfo;
import com.galrarel.kys.api.ApiPlugins;
import com.galrarel.kys.api.MyApi;
import com.galrarel.kys.base.BaseActivity;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * Changes the password (set/vip/passwd with the old one). On success the saved login password
 * becomes the new one and the screen closes; a refusal shows the server's message.
 */
public class ModifyPasswordActivity extends BaseActivity {

    private EditText etOldPwd;
    private EditText etNewPwd;
    private EditText etConfirmPwd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_password);
        etOldPwd = (EditText) findViewById(R.id.et_old_pwd);
        etNewPwd = (EditText) findViewById(R.id.et_new_pwd);
        etConfirmPwd = (EditText) findViewById(R.id.et_confirm_pwd);
        showBack(R.drawable.ic_back);
        showTitle(R.string.title_modify_password, true);
        showAction(R.drawable.ic_save, view -> submit());
    }

    private void submit() {
        // Unlike the feedback text, passwords are not trimmed, so spaces count as characters.
        String oldPwd = etOldPwd.getText().toString();
        String newPwd = etNewPwd.getText().toString();
        // TextUtils.isEmpty is true only for an empty string, so a password of spaces passes.
        if (TextUtils.isEmpty(oldPwd)) {
            ToastUtils.showToast(context, "请输入原密码");
            return;
        }
        if (TextUtils.isEmpty(newPwd)) {
            ToastUtils.showToast(context, "请输入新密码");
            return;
        }
        // The confirmation must match the new password exactly, including case and spaces.
        if (!newPwd.equals(etConfirmPwd.getText().toString())) {
            ToastUtils.showToast(context, "两次输入的新密码不一致");
            return;
        }
        showProgressDialog();
        // The new password is passed before the old one.
        addSubscribe(MyApi.service().setVipPasswd(UserInfo.getUid(context), newPwd, oldPwd)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(baseModel -> {
                    hideProgressDialog();
                    if (baseModel.isSuccess()) {
                        // The stored login password is replaced only after the server accepts the
                        // change, so a refusal leaves the saved one as it was.
                        DataKeeper.getDefault(context).putString("password", newPwd);
                        ToastUtils.showToast(context, "密码修改成功");
                        finish();
                    } else {
                        ToastUtils.showToast(context, baseModel.getM());
                        // The server's message is shown, then its code is handed to
                        // ApiPlugins.handleError.
                        ApiPlugins.handleError(context, baseModel.getC());
                    }
                }, throwable -> {
                    hideProgressDialog();
                    // A network failure keeps the screen open with its inputs, so the user can try
                    // again.
                    ToastUtils.showToast(context, R.string.toast_network_error);
                }));
    }
}
