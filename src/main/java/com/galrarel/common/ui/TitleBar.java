/*
 * Inflates zz_title_bar, puts it first in a parent ViewGroup and caches the toolbar, icon,
 * centered title and action views. A title goes either to the support action bar or to the
 * centered TextView, and setting one clears the other. The two showAction overloads likewise show
 * either the image button or the text and hide the other. Every show method except showBack also
 * makes the title bar container visible.
 */
package com.galrarel.common.ui;

import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.galrarel.kys.R;

public class TitleBar extends AbsTitleBar {
    private Toolbar toolbar;
    private View titleBar;
    private ImageView ivTitle;
    private TextView tvTitleAtCenter;
    private ImageButton ibAction;
    private TextView tvAction;

    @SuppressWarnings("ConstantConditions")
    public TitleBar(AppCompatActivity activity, ViewGroup parent) {
        super(activity);
        LayoutInflater layoutInflater = activity.getLayoutInflater();
        // Inflating with attachToRoot false and then adding at index 0 places the bar before the
        // parent's existing children.
        View titlebar = layoutInflater.inflate(R.layout.zz_title_bar, parent, false);
        parent.addView(titlebar, 0);
        init(titlebar);
    }

    private void init(View root) {
        toolbar = root.findViewById(R.id.toolbar);
        titleBar = root.findViewById(R.id.title_bar);
        // These four views are looked up inside title_bar, not the whole inflated root, so their
        // ids must sit under it.
        ivTitle = titleBar.findViewById(R.id.iv_title);
        tvTitleAtCenter = titleBar.findViewById(R.id.tv_title_at_center);
        ibAction = titleBar.findViewById(R.id.ib_action);
        tvAction = titleBar.findViewById(R.id.tv_action);
    }
    public void setVisibility(int v){
        // v takes View visibility constants such as View.VISIBLE or View.GONE.
        titleBar.setVisibility(v);
    }
    @NonNull
    @Override
    public Toolbar getToolbar() {
        return toolbar;
    }

    @Override
    public void showTitle(String title, boolean atCenter) {
        ActionBar actionBar = activity.getSupportActionBar();
        if (atCenter) {
            if (actionBar != null) {
                // The action bar title is blanked so the text is not shown twice.
                actionBar.setTitle("");
            }
            if (tvTitleAtCenter != null) {
                tvTitleAtCenter.setText(title);
                tvTitleAtCenter.setVisibility(View.VISIBLE);
            }
        } else {
            if (actionBar != null) {
                actionBar.setTitle(title);
            }
            if (tvTitleAtCenter != null) {
                tvTitleAtCenter.setText("");
                tvTitleAtCenter.setVisibility(View.GONE);
            }
        }
        titleBar.setVisibility(View.VISIBLE);
    }

    @NonNull
    @Override
    public ImageView showIconTitle(int iconId) {
        titleBar.setVisibility(View.VISIBLE);
        ivTitle.setImageResource(iconId);
        // showTitle("") blanks the action bar title and hides the centered text, so only the icon
        // is shown.
        showTitle("");
        return ivTitle;
    }



    @Override
    public void setTitleTextColor(int color) {
        // The color goes to both the toolbar title and the centered title, so either title mode
        // matches.
        toolbar.setTitleTextColor(color);
        tvTitleAtCenter.setTextColor(color);
    }

    @Override
    public void showBack(int iconId, View.OnClickListener listener) {
        // Takes the same steps as the base method but uses the cached toolbar field directly.
        if (activity.getSupportActionBar() != null) {
            activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        if (iconId != -1) {
            toolbar.setNavigationIcon(iconId);
        }
        if (listener != null) {
            toolbar.setNavigationOnClickListener(listener);
        }
    }

    @NonNull
    @Override
    public ImageButton showAction(@DrawableRes int iconId, View.OnClickListener listener) {
        titleBar.setVisibility(View.VISIBLE);
        // The button is returned so callers can change it further.
        ibAction.setImageResource(iconId);
        ibAction.setOnClickListener(listener);
        ibAction.setVisibility(View.VISIBLE);
        tvAction.setVisibility(View.GONE);
        return ibAction;
    }

    @NonNull
    @Override
    public TextView showAction(String action, View.OnClickListener listener) {
        titleBar.setVisibility(View.VISIBLE);
        tvAction.setText(action);
        tvAction.setOnClickListener(listener);
        tvAction.setVisibility(View.VISIBLE);
        ibAction.setVisibility(View.GONE);
        return tvAction;
    }
}
