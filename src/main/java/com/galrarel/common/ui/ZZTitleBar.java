/*
 * Wraps the zz_title_bar layout for an AppCompatActivity. It inflates the layout into the given
 * parent and drives the toolbar and the extra widgets inside it. The title is shown either as the
 * support action bar's title or in a centered text view, never both. Icon title, back navigation
 * and action methods set the matching view and make the title bar visible. Calls on the support
 * action bar are skipped when the activity has none.
 */
package com.galrarel.common.ui;

import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.galrarel.kys.R;

public class ZZTitleBar {

    private Toolbar toolbar;
    private View titleBar;

    private ImageView iv_title;
    private TextView tv_title_at_center;
    private ImageButton ib_action;
    private TextView tv_action;

    private AppCompatActivity activity;

    public ZZTitleBar(AppCompatActivity activity, ViewGroup parent) {
        this.activity = activity;
        LayoutInflater inflater = activity.getLayoutInflater();
        // With a parent given, the layout is attached to it and the parent is returned, so init
        // searches the whole parent.
        View view = inflater.inflate(R.layout.zz_title_bar, parent);
        init(view);
    }

    private void init(View view) {

        toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        titleBar = view.findViewById(R.id.title_bar);

        iv_title = (ImageView) titleBar.findViewById(R.id.iv_title);
        tv_title_at_center = (TextView) titleBar.findViewById(R.id.tv_title_at_center);
        ib_action = (ImageButton) titleBar.findViewById(R.id.ib_action);
        tv_action = (TextView) titleBar.findViewById(R.id.tv_action);

    }

    public View getTitleBar() {
        return titleBar;
    }

    public Toolbar getToolbar() {
        return toolbar;
    }

    public void showTitle(int resId){
        showTitle(activity.getResources().getString(resId));
    }
    public void showTitle(String title) {
        showTitle(title, false);
    }

    public void showTitle(int resId, boolean isCenter){
        showTitle(activity.getResources().getString(resId), isCenter);
    }

    /**
     * In centered mode the action bar title is blanked; otherwise the centered view is cleared and
     * hidden, so only one title shows.
     */
    public void showTitle(String title, boolean isCenter) {
        if (isCenter) {
            if (null != activity.getSupportActionBar())
                activity.getSupportActionBar().setTitle("");
            if (null != tv_title_at_center) {
                tv_title_at_center.setText(title);
                tv_title_at_center.setVisibility(View.VISIBLE);
            }
        } else {
            if (null != activity.getSupportActionBar())
                activity.getSupportActionBar().setTitle(title);
            if (null != tv_title_at_center) {
                tv_title_at_center.setText("");
                tv_title_at_center.setVisibility(View.GONE);
            }
        }
        titleBar.setVisibility(View.VISIBLE);
    }

    /**
     * Works like centered showTitle but returns the view, which is null when the layout lacks it.
     */
    public TextView showCenterTitle(String title) {
        if (null != activity.getSupportActionBar()) {
            activity.getSupportActionBar().setTitle("");
        }
        if (null != tv_title_at_center) {
            tv_title_at_center.setText(title);
            tv_title_at_center.setVisibility(View.VISIBLE);
        }
        titleBar.setVisibility(View.VISIBLE);
        return tv_title_at_center;
    }

    public void setTitleTextColor(int textColor) {
        if (null != tv_title_at_center) {
            tv_title_at_center.setTextColor(textColor);
        }
        toolbar.setTitleTextColor(textColor);
    }

    /**
     * The bar is made visible only when the icon view exists. The action bar title is blanked so
     * the icon stands alone.
     */
    public ImageView showIconTitle(int resId) {
        if (null != iv_title) {
            iv_title.setImageResource(resId);
            titleBar.setVisibility(View.VISIBLE);
            if (null != activity.getSupportActionBar()) {
                activity.getSupportActionBar().setTitle("");
            }
        }
        return iv_title;
    }

    public void showBack() {
        showBack(0);
    }

    public void showBack(int resId) {
        // The default listener finishes the activity.
        showBack(resId, v -> activity.finish());
    }

    public void showBack(View.OnClickListener onClickListener) {
        showBack(0, onClickListener);
    }

    /**
     * A null listener leaves whatever navigation listener the toolbar already has.
     */
    public void showBack(int resId, View.OnClickListener onClickListener) {
        if (null != activity.getSupportActionBar()) {
            activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        // -1 and 0 leave the navigation icon untouched. The overloads without an icon pass 0, so
        // the default up arrow is kept.
        if (resId != -1 && resId != 0) {
            toolbar.setNavigationIcon(resId);
        }
        if (null != onClickListener) {
            toolbar.setNavigationOnClickListener(onClickListener);
        }
    }

    /**
     * Returns null when the layout has no action button, but the bar is still made visible.
     */
    public ImageButton showAction(int resId, View.OnClickListener onClickListener) {
        if (null != ib_action) {
            ib_action.setImageResource(resId);
            ib_action.setOnClickListener(onClickListener);
            ib_action.setVisibility(View.VISIBLE);
        }
        titleBar.setVisibility(View.VISIBLE);
        return ib_action;
    }

    public TextView showAction(String text, View.OnClickListener onClickListener) {
        if (null != tv_action) {
            tv_action.setText(text);
            tv_action.setOnClickListener(onClickListener);
            tv_action.setVisibility(View.VISIBLE);
        }
        titleBar.setVisibility(View.VISIBLE);
        return tv_action;
    }
}
