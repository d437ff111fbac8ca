/*
 * Connects the activity's refresh and list fields to views found by id, searching the window's
 * decor view unless another source view is given. unbind() clears both fields and the stored
 * target, so a second call throws.
 */
package com.galrarel.kys.diet;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.galrarel.kys.R;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;

public class FoodListActivity_ViewBinding implements Unbinder {
    private FoodListActivity target;

    @UiThread
    public FoodListActivity_ViewBinding(FoodListActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public FoodListActivity_ViewBinding(FoodListActivity target, View source) {
        this.target = target;

        target.refresh = Utils.findRequiredViewAsType(source, R.id.refresh, "field 'refresh'", SwipeRefreshLayout.class);
        target.list = Utils.findRequiredViewAsType(source, R.id.list, "field 'list'", SwipeMenuRecyclerView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        FoodListActivity target = this.target;
        // A null target means unbind() already ran.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.refresh = null;
        target.list = null;
    }
}
