/*
 * Shows the reminder list screen: after setting the back button and title, it places a
 * RemindFragment created with newInstance(false) into fl_content.
 */
package com.galrarel.kys.account;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.galrarel.kys.R;
import com.galrarel.kys.base.BaseActivity;

public class MyRemindActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_remind);
        initView();
    }

    private void initView() {
        initTitle();
        // The fragment transaction is skipped when the activity is already finishing.
        if(!isFinishing()) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.replace(R.id.fl_content, RemindFragment.newInstance(false));
            transaction.commit();
        }
    }

    private void initTitle() {
        showBack(R.drawable.ic_back);
        showTitle(R.string.title_my_remind, true);
    }
}
