/*
 * Lets the user pick a training type. Dumbbell opens TrainingActivity directly; grip first opens
 * MoPianScanActivity and, when that returns a result, opens MoPianTrainActivity with it. Clicks
 * reach onClick through the ButterKnife binding set up in onCreate.
 */
package com.galrarel.kys.training;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.galrarel.kys.R;
import com.galrarel.kys.base.BaseActivity;

public class TrainingSelectActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_training_select);
        // Binding must come after setContentView so the two option views already exist.
        ButterKnife.bind(this);

        showBack(R.drawable.ic_back);
        showTitle(R.string.title_training, true);
    }

    @OnClick({R.id.ll_dumbbell, R.id.ll_grip})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_dumbbell:
                startTrainingActivity();
                break;
            case R.id.ll_grip:
                startMoPianScan();
                break;
        }
    }

    public void startTrainingActivity() {
        Intent intent = new Intent(context, TrainingActivity.class);
        // Every dumbbell launch carries the extra "train_type" with the value 1.
        intent.putExtra("train_type", 1);
        startActivity(intent);
    }

    private void startMoPianScan() {
        Intent intent = new Intent(context, MoPianScanActivity.class);
        // Request code 1000 is matched again in onActivityResult, so the two values must change
        // together.
        startActivityForResult(intent, 1000);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled scan, another request code or a missing result intent starts nothing. The
        // "result" string is forwarded as-is, even if it is null.
        if (requestCode == 1000 && RESULT_OK == resultCode && data != null) {
            String result = data.getStringExtra("result");
            // Pass the scan result on to the training screen
            Intent resultIntent = new Intent(context, MoPianTrainActivity.class);
            resultIntent.putExtra("result", result);
            startActivity(resultIntent);
        }
    }
}
