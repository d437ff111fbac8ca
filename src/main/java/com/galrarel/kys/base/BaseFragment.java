package com.galrarel.kys.base;

import com.galrarel.common.ui.ZZBaseFragment;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

/**
 * The app's fragment base: the ZZ frame (state panes, progress dialog, lazy visibility) plus the
 * Rx subscriptions of the fragment, disposed when it is destroyed.
 */
public abstract class BaseFragment extends ZZBaseFragment {
    private final CompositeDisposable disposables = new CompositeDisposable();

    protected void addSubscribe(Disposable disposable) {
        disposables.add(disposable);
    }

    @Override
    public void onDestroy() {
        disposables.clear();
        super.onDestroy();
    }
}
