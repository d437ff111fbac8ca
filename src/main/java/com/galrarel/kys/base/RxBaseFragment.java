package com.galrarel.kys.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Base of fragments that build their whole view in onCreateView themselves (no ZZ frame); they
 * keep the Rx subscriptions, the progress dialog and the lazy visibility callbacks.
 */
public abstract class RxBaseFragment extends BaseFragment {

    /**
     * Not used: subclasses override onCreateView, which would call this.
     */
    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }
}
