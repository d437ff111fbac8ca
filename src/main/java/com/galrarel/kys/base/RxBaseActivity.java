package com.galrarel.kys.base;

import android.app.Dialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;

import com.galrarel.common.ui.TitleBar;
import com.galrarel.common.ui.ZZProgressDialog;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

/**
 * A plain AppCompatActivity base (the screen's own layout, no ZZ frame) with Rx subscriptions
 * disposed on destroy, a progress dialog, and an optional title bar.
 */
public abstract class RxBaseActivity extends AppCompatActivity {
    private final CompositeDisposable disposables = new CompositeDisposable();
    private Dialog progressDialog;

    protected void addSubscribe(Disposable disposable) {
        disposables.add(disposable);
    }

    /**
     * Puts a title bar at the top of parent and makes its toolbar the support action bar. With a
     * null parent the bar goes to the top of the layout set by setContentView (its root when that
     * is a ViewGroup, else the content frame).
     */
    protected TitleBar setupTitleBar(ViewGroup parent) {
        if (parent == null) {
            ViewGroup content = findViewById(android.R.id.content);
            View root = content.getChildAt(0);
            parent = root instanceof ViewGroup ? (ViewGroup) root : content;
        }
        TitleBar titleBar = new TitleBar(this, parent);
        setSupportActionBar(titleBar.getToolbar());
        return titleBar;
    }

    public void showProgressDialog() {
        showProgressDialog(false);
    }

    /**
     * preventCancel keeps the dialog open when the user touches outside it.
     */
    public void showProgressDialog(boolean preventCancel) {
        if (isFinishing()) {
            return;
        }
        if (progressDialog == null) {
            progressDialog = ZZProgressDialog.create(this, "");
        }
        if (!progressDialog.isShowing()) {
            progressDialog.setCanceledOnTouchOutside(!preventCancel);
            progressDialog.show();
        }
    }

    public void hideProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        hideProgressDialog();
        disposables.clear();
        super.onDestroy();
    }
}
