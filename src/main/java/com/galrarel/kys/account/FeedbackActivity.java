package com.galrarel.kys.account;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;

import com.galrarel.common.utils.ToastUtils;
import com.galrarel.kys.R;
import com.galrarel.kys.base.BaseActivity;

/**
 * Feedback: the user writes a note and sends it. The server has no feedback endpoint, so sending
 * only thanks the user and closes the screen.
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
        if (TextUtils.isEmpty(etFeedback.getText().toString().trim())) {
            ToastUtils.showToast(context, "请输入反馈内容");
            return;
        }
        ToastUtils.showToast(context, "感谢您的反馈！");
        finish();
    }
}
