/*
 * Wraps each subclass layout in a shared frame. setContentView loads zz_activity_base and builds a
 * ZZTitleBar whose toolbar becomes the support action bar. It then caches the loading, error,
 * empty and content containers and inflates the given layout into the content container. Title,
 * back and action methods forward to that title bar, so setContentView must run first. A progress
 * dialog is made lazily and dismissed in onDestroy. switchState records the current State and
 * leaves exactly one of the four containers visible.
 */
package com.galrarel.common.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galrarel.kys.R;

import java.lang.reflect.Method;

public abstract class ZZBaseActivity extends AppCompatActivity {
    /**
     * Set to this in onCreate so subclasses can pass it where a Context is needed.
     */
    protected Context context;
    /**
     * Created in setContentView and null before it.
     */
    private ZZTitleBar titleBar;
    /**
     * Created on the first showProgressDialog call and reused afterwards.
     */
    private Dialog progressDialog;

    // 加载中View
    private RelativeLayout rlLoading;
    // 错误View
    private RelativeLayout rlError;
    private ImageView errorStateImageView;
    private TextView errorStateTitleTextView;
    private TextView errorStateContentTextView;
    private Button errorStateButton;

    // 空白页View
    private RelativeLayout rlEmpty;
    private ImageView emptyStateImageView;
    private TextView emptyStateTitleTextView;
    private TextView emptyStateContentTextView;

    // 内容
    private RelativeLayout rlContent;

    // 当前状态
    enum State {
        /**
         * The four screens a subclass can show; switchState keeps the container for one value
         * visible.
         */
        CONTENT, LOADING, EMPTY, ERROR
    }
    /**
     * Starts as CONTENT and changes only through switchState.
     */
    private State state = State.CONTENT;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;

    }

    @Override
    public void setContentView(int contentId) {
        // The base frame layout is set in place of contentId, and contentId is inflated into
        // rl_content further down. Each call rebuilds the frame and creates a new title bar.
        super.setContentView(R.layout.zz_activity_base);

        // 初始化标题
        titleBar = new ZZTitleBar(this, (RelativeLayout) findViewById(R.id.rl_title_bar));
        // Making the toolbar the support action bar means getSupportActionBar returns it for title
        // and up-arrow changes.
        setSupportActionBar(titleBar.getToolbar());

        // 初始化状态布局
        rlLoading = (RelativeLayout) findViewById(R.id.rl_loading);
        rlError = (RelativeLayout) findViewById(R.id.rl_error);
        errorStateImageView = (ImageView) findViewById(R.id.errorStateImageView);
        errorStateTitleTextView = (TextView) findViewById(R.id.errorStateTitleTextView);
        errorStateContentTextView = (TextView) findViewById(R.id.errorStateContentTextView);
        errorStateButton = (Button) findViewById(R.id.errorStateButton);
        rlEmpty = (RelativeLayout) findViewById(R.id.fl_empty);
        emptyStateImageView = (ImageView) findViewById(R.id.emptyStateImageView);
        emptyStateTitleTextView = (TextView) findViewById(R.id.emptyStateTitleTextView);
        emptyStateContentTextView = (TextView) findViewById(R.id.emptyStateContentTextView);
        rlContent = (RelativeLayout) findViewById(R.id.rl_content);

        // 添加子类View
        View.inflate(this, contentId, rlContent);

        // Starts in the content state, hiding the loading, empty and error containers.
        showContent();

    }

    @Override
    protected void onDestroy() {
        // Dismissing first keeps a showing dialog window from outliving the activity.
        hideProgressDialog();
        super.onDestroy();
    }

    protected void restartApp() {
        // Uses the launch intent of this app's own package. CLEAR_TOP clears activities above an
        // existing instance of that activity in the task, and this activity is not finished here.
        Intent intent = getBaseContext().getPackageManager().getLaunchIntentForPackage(getBaseContext().getPackageName());
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    /**
     * 获取标题栏
     */
    protected View getTitleBar() {
        return titleBar.getTitleBar();
    }


    protected Toolbar getToolbar() {
        return titleBar.getToolbar();
    }

    /**
     * 设置标题，不显示标题栏则会显示标题栏
     */
    protected void showTitle(int id) {
        titleBar.showTitle(id);
    }

    /**
     * 设置标题，不显示标题栏则会显示标题栏
     */
    protected void showTitle(String title) {
        titleBar.showTitle(title);
    }

    /**
     * 设置标题，不显示标题栏则会显示标题栏
     */
    protected void showTitle(int id, boolean atCenter) {
        // Resolves the string, then uses the String overload.
        showTitle(getResources().getString(id), atCenter);
    }

    /**
     * 设置标题，不显示标题栏则会显示标题栏
     */
    protected void showTitle(String title, boolean atCenter) {
        titleBar.showTitle(title,atCenter);
    }

    /**
     * 显示标题
     */
    protected TextView showCenterTitle(int id) {
        return showCenterTitle(getResources().getString(id));
    }

    /**
     * 显示标题
     */
    protected TextView showCenterTitle(String title) {
        return titleBar.showCenterTitle(title);
    }

    public void setTitleTextColor(int color) {
        titleBar.setTitleTextColor(color);
    }

    protected ImageView showIconTitle(int id) {
        return titleBar.showIconTitle(id);
    }

    /**
     * 显示返回按钮
     */
    protected void showBack() {
        // -1 keeps the current navigation icon, and the default listener finishes the activity.
        showBack(-1);
    }

    /**
     * 显示返回按钮
     */
    protected void showBack(View.OnClickListener listener) {
        showBack(-1, listener);
    }

    /**
     * 显示返回按钮
     */
    protected void showBack(int iconId) {
        showBack(iconId, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * 显示返回按钮
     */
    protected void showBack(int iconId, View.OnClickListener listener) {
        titleBar.showBack(iconId, listener);
    }

    /**
     * 显示动作图标
     */
    protected ImageButton showAction(int iconId, View.OnClickListener listener) {
        return titleBar.showAction(iconId, listener);
    }

    /**
     * 显示动作文字
     */
    protected TextView showAction(String action, View.OnClickListener listener) {
        return titleBar.showAction(action, listener);
    }

    public void setOptionalIconsVisible(Menu menu) {
        // Only MenuBuilder menus are changed. Shortcuts are turned on and
        // setOptionalIconsVisible(true) is called through reflection. Any reflection failure is
        // ignored, so the menu stays as it was apart from the shortcuts.
        if (MenuBuilder.class.isInstance(menu)) {
            MenuBuilder menuBuilder = (MenuBuilder) menu;
            menuBuilder.setShortcutsVisible(true);
            try {
                // getDeclaredMethod searches only the menu's exact runtime class, not its
                // superclasses.
                Method m = menu.getClass().getDeclaredMethod("setOptionalIconsVisible", boolean.class);
                m.setAccessible(true);
                m.invoke(menuBuilder, true);
            } catch (Exception e) {
            }
        }
    }

    private void initProgressDialog() {
        progressDialog = ZZProgressDialog.create(this, "");
        progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Back dismisses the dialog and consumes the key; other keys return false so
                // normal handling goes on.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    //点返回键后消除对话框
                    dialog.dismiss();
                    return true;
                } else {
                    return false;
                }
            }
        });
    }

    /**
     * Defaults to letting an outside touch cancel the dialog.
     */
    public void showProgressDialog() {
        showProgressDialog(false);
    }

    public void showProgressDialog(boolean preventCancel) {
        // No dialog is created or shown while the activity is finishing, and a dialog already
        // showing is not shown again.
        if (progressDialog == null && !isFinishing()) {
            initProgressDialog();
        }
        if (progressDialog != null && !progressDialog.isShowing() && !isFinishing()) {
            // With preventCancel true, outside touches don't cancel the dialog, but the back key
            // still dismisses it through the key listener.
            progressDialog.setCanceledOnTouchOutside(!preventCancel);
            progressDialog.show();
        }
    }

    public void hideProgressDialog() {
        // The null and isShowing checks make extra calls harmless, including the one from
        // onDestroy.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    // -----------------------------------------------------------------------------
    // 状态----------------------------------------------------------------------------

    public State getState() {
        return state;
    }

    public boolean isContent() {
        return state == State.CONTENT;
    }

    public boolean isLoading() {
        return state == State.LOADING;
    }

    public boolean isEmpty() {
        return state == State.EMPTY;
    }

    public boolean isError() {
        return state == State.ERROR;
    }

    public void showContent() {
        switchState(State.CONTENT, null, null, null, null, null);
    }

    public void showLoading() {
        switchState(State.LOADING, null, null, null, null, null);
    }

    public void showEmpty(int imageResId, String title, String content) {
        // An imageResId of 0 or less passes null to switchState.
        Drawable imageDrawable = imageResId > 0 ? getResources().getDrawable(imageResId) : null;
        switchState(State.EMPTY, imageDrawable, title, content, null, null);
    }

    public void showError(int imageResId, String title, String content, String buttonText, View.OnClickListener listener) {
        // The same image rule applies here; buttonText and listener go to the error button.
        Drawable imageDrawable = imageResId > 0 ? getResources().getDrawable(imageResId) : null;
        switchState(State.ERROR, imageDrawable, title, content, buttonText, listener);
    }

    /**
     * A null drawable keeps the image already shown.
     */
    private void switchState(final State state, Drawable drawable, String title, String content, String buttonText, View.OnClickListener listener) {
        // The state is stored before the views change, so isLoading and the other checks reflect
        // the request right away.
        this.state = state;

        switch (state) {
            case CONTENT:
                hideLoadingView();
                hideEmptyView();
                hideErrorView();
                setContentVisibility(true);
                break;
            case LOADING:
                hideEmptyView();
                hideErrorView();

                showLoadingView();
                // Content is hidden while loading, not left under an overlay.
                setContentVisibility(false);
                break;

            case EMPTY:
                hideLoadingView();
                hideErrorView();
                showEmptyView();

                if (drawable != null) {
                    emptyStateImageView.setImageDrawable(drawable);
                }
                // Title and content are set on every call, replacing earlier text even when the
                // new values are null.
                emptyStateTitleTextView.setText(title);
                emptyStateContentTextView.setText(content);

                setContentVisibility(false);
                break;
            case ERROR:
                hideLoadingView();
                hideEmptyView();
                showErrorView();

                if (drawable != null) {
                    errorStateImageView.setImageDrawable(drawable);
                }
                errorStateTitleTextView.setText(title);
                errorStateContentTextView.setText(content);
                errorStateButton.setText(buttonText);
                // The listener is replaced on each switch to ERROR, so a click runs only the
                // latest one.
                errorStateButton.setOnClickListener(listener);
                setContentVisibility(false);
                break;
        }
    }

    private void showLoadingView() {
        // Each show and hide helper does nothing while its container is null, that is, before
        // setContentView.
        if (rlLoading != null) {
            rlLoading.setVisibility(View.VISIBLE);
        }
    }

    private void showEmptyView() {
        if (rlEmpty != null) {
            rlEmpty.setVisibility(View.VISIBLE);
        }
    }

    private void showErrorView() {
        if (rlError != null) {
            rlError.setVisibility(View.VISIBLE);
        }
    }

    private void hideLoadingView() {
        if (rlLoading != null) {
            rlLoading.setVisibility(View.GONE);
        }
    }

    private void hideEmptyView() {
        if (rlEmpty != null) {
            rlEmpty.setVisibility(View.GONE);
        }
    }

    private void hideErrorView() {
        if (rlError != null) {
            rlError.setVisibility(View.GONE);
        }
    }

    private void setContentVisibility(boolean show) {
        if (rlContent != null) {
            if (show) {
                // GONE rather than INVISIBLE, so hidden content takes no layout space.
                rlContent.setVisibility(View.VISIBLE);
            } else {
                rlContent.setVisibility(View.GONE);
            }
        }
    }

}
