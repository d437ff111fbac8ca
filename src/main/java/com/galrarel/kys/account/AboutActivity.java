/*
 * Shows the about screen with a back button and a title, and fills the version label with the
 * app's version name from AppUtils, placed after the fixed text in the format string.
 */
package com.galrarel.kys.account;

import android.os.Bundle;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.galrarel.common.ui.TitleBar;
import com.galrarel.common.utils.AppUtils;
import com.galrarel.kys.R;
import com.galrarel.kys.base.RxBaseActivity;

import java.util.Locale;

public class AboutActivity extends RxBaseActivity {

    @BindView(R.id.tv_version)
    TextView tvVersion;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_about);

        ButterKnife.bind(this);
        initView();
    }

    private void initView() {
        initTitle();
        tvVersion.setText(String.format(Locale.getDefault(), "版本v%1$s", AppUtils.getVersionName(this)));
    }

    private void initTitle() {
        // setupTitleBar is called with null, and the TitleBar it returns is set up directly.
        TitleBar titleBar = setupTitleBar(null);
        titleBar.showBack(R.drawable.ic_back);
        titleBar.showTitle(R.string.title_about, true);
    }
}
