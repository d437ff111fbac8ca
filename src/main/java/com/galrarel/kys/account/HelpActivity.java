/*
 * Shows the help layout with a back button and the help title, and does nothing else.
 */
package com.galrarel.kys.account;

import android.os.Bundle;

import com.galrarel.kys.R;
import com.galrarel.kys.base.BaseActivity;

public class HelpActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_help);

        initView();
    }

    private void initView() {
        initTitle();
    }

    private void initTitle() {
        showBack(R.drawable.ic_back);
        showTitle(R.string.title_help, true);
    }
}
