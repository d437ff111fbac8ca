/*
 * Tracks raw touch Y in onTouchEvent to drive two actions. At the top, dragging down grows the
 * header, and releasing past REFRESH_HEIGHT starts a refresh, otherwise the header collapses.
 * Dragging up more than REFRESH_HEIGHT and releasing with the last row visible, or tapping the
 * footer, starts load more. The refreshing and loading flags block repeats until the owner calls
 * stopRefresh or stopLoadMore, and the footer is attached only by setPullLoadEnable(true).
 */
package com.galrarel.kys.ui.widget.xlistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.galrarel.kys.R;

/**
 * ListView with pull-down-to-refresh (a header row, so positions count one header) and
 * pull-up-to-load-more (a footer row, shown only while load more is enabled).
 */
public class XListView extends ListView {

    /** Pull distance, in pixels, past which releasing the header starts a refresh. */
    private static final int REFRESH_HEIGHT = 60;
    /** Touch moves are damped so the header follows the finger at a slower pace. */
    private static final float OFFSET_RADIO = 1.8f;

    /**
     * -1 means no position has been seen in the current gesture; release resets it so the next
     * gesture starts fresh.
     */
    private float lastY = -1;
    /**
     * Raw Y at the last ACTION_DOWN; release compares against it to measure an upward drag.
     */
    private float downY;
    private IXListViewListener listener;
    private View headerContent;
    private TextView headerHint;
    private View footerView;
    private TextView footerHint;
    private boolean pullRefreshEnable = true;
    private boolean pullLoadEnable = true;
    private boolean refreshing;
    private boolean loading;
    /**
     * Tracks whether footerView is attached, so adding or removing it happens once per change.
     */
    private boolean footerAdded;

    public XListView(Context context) {
        this(context, null);
    }

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        View header = inflate(context, R.layout.xlistview_header, null);
        headerContent = header.findViewById(R.id.xlistview_header_content);
        headerHint = (TextView) header.findViewById(R.id.xlistview_header_hint);
        setHeaderHeight(0);
        addHeaderView(header, null, false);

        footerView = inflate(context, R.layout.xlistview_footer, null);
        footerHint = (TextView) footerView.findViewById(R.id.xlistview_footer_hint);
        footerView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startLoadMore();
            }
        });
    }

    public void setXListViewListener(IXListViewListener listener) {
        this.listener = listener;
    }

    public void setPullRefreshEnable(boolean enable) {
        pullRefreshEnable = enable;
        // Disabling also collapses the header but leaves the refreshing flag as it is.
        if (!enable) {
            setHeaderHeight(0);
        }
    }

    public void setPullLoadEnable(boolean enable) {
        pullLoadEnable = enable;
        if (enable && !footerAdded) {
            addFooterView(footerView, null, false);
            footerAdded = true;
        } else if (!enable && footerAdded) {
            removeFooterView(footerView);
            footerAdded = false;
        }
        footerHint.setText(R.string.xlistview_footer_hint_normal);
    }

    public void stopRefresh() {
        if (refreshing) {
            refreshing = false;
        }
        setHeaderHeight(0);
        headerHint.setText(R.string.xlistview_header_hint_normal);
    }

    public void stopLoadMore() {
        if (loading) {
            loading = false;
        }
        footerHint.setText(R.string.xlistview_footer_hint_normal);
    }

    private int getHeaderHeight() {
        return headerContent.getLayoutParams().height;
    }

    private void setHeaderHeight(int height) {
        // headerContent must carry LinearLayout params in the header layout, or this cast throws.
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) headerContent.getLayoutParams();
        // Negative heights clamp to 0: a header at 10 with a move of -30 gives 10 + (-16) = -6,
        // stored as 0.
        lp.height = height < 0 ? 0 : height;
        headerContent.setLayoutParams(lp);
    }

    private void startRefresh() {
        refreshing = true;
        setHeaderHeight(REFRESH_HEIGHT);
        headerHint.setText(R.string.xlistview_header_hint_loading);
        if (listener != null) {
            listener.onRefresh();
        }
    }

    private void startLoadMore() {
        // Both the footer tap and the release path come through here, so this guard stops a second
        // request while one is loading.
        if (!pullLoadEnable || loading) {
            return;
        }
        loading = true;
        footerHint.setText(R.string.xlistview_header_hint_loading);
        if (listener != null) {
            listener.onLoadMore();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Covers gestures whose down event did not reach this view, so the first move measures
        // from a real position.
        if (lastY == -1) {
            lastY = ev.getRawY();
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastY = ev.getRawY();
                downY = lastY;
                break;
            case MotionEvent.ACTION_MOVE:
                // Example: a move from 500 to 554 gives deltaY 54 and the header grows by 30; a
                // header at 40 becomes 70, past 60, so the hint says ready.
                float deltaY = ev.getRawY() - lastY;
                lastY = ev.getRawY();
                if (pullRefreshEnable && !refreshing && getFirstVisiblePosition() == 0
                        && (getHeaderHeight() > 0 || deltaY > 0)) {
                    setHeaderHeight(getHeaderHeight() + (int) (deltaY / OFFSET_RADIO));
                    headerHint.setText(getHeaderHeight() > REFRESH_HEIGHT
                            ? R.string.xlistview_header_hint_ready : R.string.xlistview_header_hint_normal);
                    // Keeps the list pinned at its top, and returning true consumes the move so
                    // the list does not also scroll.
                    setSelection(0);
                    return true;
                }
                break;
            // Every action other than down and move, up and cancel included, counts as a release.
            default:
                float pulledUp = downY - ev.getRawY();
                lastY = -1;
                if (getFirstVisiblePosition() == 0 && !refreshing) {
                    if (pullRefreshEnable && getHeaderHeight() > REFRESH_HEIGHT) {
                        startRefresh();
                    } else {
                        setHeaderHeight(0);
                    }
                }
                // Example: down at 800 and up at 700 gives pulledUp 100, over 60; getCount
                // includes the header and the attached footer.
                if (footerAdded && pulledUp > REFRESH_HEIGHT && getLastVisiblePosition() == getCount() - 1) {
                    startLoadMore();
                }
                break;
        }
        return super.onTouchEvent(ev);
    }

    /**
     * Called when the header is released past its height (refresh) and when the footer is reached
     * or tapped (load more).
     */
    public interface IXListViewListener {
        void onRefresh();

        void onLoadMore();
    }
}
