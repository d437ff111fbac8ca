// Stand-in for com.yanzhenjie:loading's LoadingView (1.0.2 API). recyclerview-swipe 1.1.4 asks for loading 1.0.2,
// which no registry serves; Maven Central has 1.0.0, whose LoadingView lacks setCircleColors(int, int, int), called by
// DefaultLoadMoreView (SwipeMenuRecyclerView.useDefaultLoadMore(), FoodListActivity). This class replaces 1.0.0's
// LoadingView (the pom leaves 1.0.0's LoadingView.class out when unpacking the AAR) and keeps its API: the two
// constructors, and the drawable from 1.0.0's LevelLoadingRenderer that runs while the view is shown. The rest of
// 1.0.0 (renderer, drawable, dialog) is used as served.
package com.yanzhenjie.loading;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

public class LoadingView extends ImageView {

    private LoadingDrawable mLoadingDrawable;

    public LoadingView(Context context) {
        super(context);
    }

    public LoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setRenderer(new LevelLoadingRenderer(context));
    }

    /** The three arc colours, innermost level first (1.0.2's addition). */
    public void setCircleColors(int r1, int r2, int r3) {
        setRenderer(new LevelLoadingRenderer.Builder(getContext())
                .setLevelColors(new int[]{r1, r2, r3})
                .build());
    }

    private void setRenderer(LoadingRenderer renderer) {
        boolean running = mLoadingDrawable != null && mLoadingDrawable.isRunning();
        stopAnimation();
        mLoadingDrawable = new LoadingDrawable(renderer);
        setImageDrawable(mLoadingDrawable);
        if (running) {
            startAnimation();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        startAnimation();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopAnimation();
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        if (visibility == View.VISIBLE) {
            startAnimation();
        } else {
            stopAnimation();
        }
    }

    private void startAnimation() {
        if (mLoadingDrawable != null) {
            mLoadingDrawable.start();
        }
    }

    private void stopAnimation() {
        if (mLoadingDrawable != null) {
            mLoadingDrawable.stop();
        }
    }
}
