/*
 * Base for a title bar bound to an AppCompatActivity. Subclasses supply the Toolbar and the title,
 * icon, color and action views. The overloads here resolve string resources and fill in defaults,
 * then call showTitle(String, boolean) or showBack(int, OnClickListener).
 */
package com.galrarel.common.ui;

import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

public abstract class AbsTitleBar {
    @NonNull
    protected AppCompatActivity activity;

    public AbsTitleBar(@NonNull AppCompatActivity activity) {
        this.activity = activity;
    }

    public abstract void showTitle(String title, boolean atCenter);

    /**
     * The resource id is turned into text through the activity's resources before delegating.
     */
    public void showTitle(@StringRes int id, boolean atCenter) {
        String title = activity.getResources().getString(id);
        showTitle(title, atCenter);
    }

    /**
     * Titles default to the non-centered position.
     */
    public void showTitle(String title) {
        showTitle(title, false);
    }
    public void showTitle(@StringRes int id){
        String title = activity.getResources().getString(id);
        showTitle(title, false);
    }
    /**
     * 明确已经知道有就可以强制拿,不然就抛空指针
     */
    @NonNull
    public abstract Toolbar getToolbar();

    @NonNull
    public abstract ImageView showIconTitle(@DrawableRes int id);

    public abstract void setTitleTextColor(int color);

    public void showBack() {
        // -1 keeps the toolbar's current navigation icon.
        showBack(-1);
    }

    public void showBack(int iconId) {
        // The default listener finishes the activity.
        showBack(iconId, view -> activity.finish());
    }

    public void showBack(View.OnClickListener listener) {
        showBack(-1, listener);
    }

    /**
     * The up arrow is enabled only if the activity has a support action bar. A null listener
     * leaves any existing navigation listener in place.
     */
    public void showBack(int iconId, View.OnClickListener listener) {
        ActionBar actionBar = activity.getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        if (iconId != -1) {
            getToolbar().setNavigationIcon(iconId);
        }
        if (listener != null) {
            getToolbar().setNavigationOnClickListener(listener);
        }
    }

    @NonNull
    public abstract ImageButton showAction(@DrawableRes int iconId, View.OnClickListener listener);

    @NonNull
    public abstract TextView showAction(String action, View.OnClickListener listener);
}
