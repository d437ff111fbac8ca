/*
 * Shows the font size screen from its layout with a back button and a title; the save action only
 * finishes the activity, and nothing is read or stored here.
 */
package com.galrarel.kys.account;

import android.os.Bundle;

import com.galrarel.kys.R;
import com.galrarel.kys.base.BaseActivity;

public class FontSizeActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_font_size);

        initBase();
        initView();
        initData();
    }

    private void initView() {
        initTitle();
    }

    private void initTitle() {
        showBack(R.drawable.ic_back);
        showTitle(R.string.title_font_size, true);
        showAction(R.drawable.ic_save, view -> finish());
    }

    private void initBase() {

    }

    private void initData() {

    }
}
