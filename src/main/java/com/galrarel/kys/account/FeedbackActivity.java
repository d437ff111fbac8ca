/*
 * The feedback is sent with the user's uid. The request runs on the io scheduler and the reply is
 * handled on the main thread. addSubscribe ties the subscription to the activity, so it is
 * disposed when the activity is destroyed.
 */
package com.galrarel.kys.account;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;

import com.galrarel.common.utils.ToastUtils;
import com.galrarel.kys.R;
import com.galrarel.kys.UserInfo;
import com.galrarel.kys.api.ApiPlugins;
import com.galrarel.kys.api.MyApi;
import com.galrarel.kys.base.BaseActivity;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * Feedback: the user writes a note and sends it (set/feedback). On success the user is thanked and
 * the screen closes; a refusal shows the server's message.
 */
public class FeedbackActivity extends BaseActivity {

    private EditText etFeedback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        etFeedback = (EditText) findViewById(R.id.et_feedback);
        showBack(R.drawable.ic_back);
        showTitle(R.string.title_feedback, true);
        showAction("提交", view -> submit());
    }

    private void submit() {
        // Text that is only whitespace counts as empty, and the same trimmed text is what gets
        // sent.
        if (TextUtils.isEmpty(etFeedback.getText().toString().trim())) {
            ToastUtils.showToast(context, "请输入反馈内容");
            return;
        }
        showProgressDialog();
        // subscribeOn puts the request on io wherever it sits in the chain, while observeOn sends
        // both callbacks to the main thread.
        addSubscribe(MyApi.service().setFeedback(UserInfo.getUid(context), etFeedback.getText().toString().trim())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(baseModel -> {
                    hideProgressDialog();
                    if (baseModel.isSuccess()) {
                        ToastUtils.showToast(context, "感谢您的反馈！");
                        finish();
                    } else {
                        ToastUtils.showToast(context, baseModel.getM());
                        // The server's message is shown first, and then its code is passed to
                        // ApiPlugins.handleError.
                        ApiPlugins.handleError(context, baseModel.getC());
                    }
                }, throwable -> {
                    // The dialog is hidden on both paths so it never stays up after a reply or a
                    // failure.
                    hideProgressDialog();
                    ToastUtils.showToast(context, R.string.toast_network_error);
                }));
    }
}
