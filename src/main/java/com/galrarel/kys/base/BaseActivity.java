package com.galrarel.kys.base;

import com.galrarel.common.ui.ZZBaseActivity;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

/**
 * The app's activity base: the ZZ frame (title bar, state panes, progress dialog) plus the Rx
 * subscriptions of the screen, disposed when it is destroyed.
 */
public abstract class BaseActivity extends ZZBaseActivity {
    private final CompositeDisposable disposables = new CompositeDisposable();

    protected void addSubscribe(Disposable disposable) {
        disposables.add(disposable);
    }

    @Override
    protected void onDestroy() {
        disposables.clear();
        super.onDestroy();
    }
}
