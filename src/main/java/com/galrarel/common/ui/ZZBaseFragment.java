/*
 * Hosts a subclass's content inside a shared layout that also holds loading, empty and error
 * panels, and switches among them through switchState so that at most one panel is visible at a
 * time. Subclasses supply their view through onCreateContentView, and initView places it in the
 * content panel. Two lifecycle paths feed initPrepare: onActivityCreated and the first visible
 * hint. Whichever comes second fires onUserVisible(true). Later resumes, pauses and hint changes
 * report onUserVisible(false) or onUserInvisible. A progress dialog is built on first use and then
 * reused.
 */
package com.galrarel.common.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galrarel.kys.R;

public abstract class ZZBaseFragment extends Fragment {

    /**
     * Last state passed to switchState, which sets it before touching any view. The is* queries
     * read only this field.
     */
    private State state = State.CONTENT;
    /**
     * Built on the first showProgressDialog call and kept for reuse; hideProgressDialog only
     * dismisses it.
     */
    private Dialog progressDialog;

    private RelativeLayout rlContent;

    private RelativeLayout rlLoading;

    private RelativeLayout rlError;
    private ImageView errorStateImageView;
    private TextView errorStateTitleTextView;
    private TextView errorStateContentTextView;
    private Button errorStateButton;

    private RelativeLayout rlEmpty;
    private ImageView emptyStateImageView;
    private TextView emptyStateTitleTextView;
    private TextView emptyStateContentTextView;

    /**
     * Set in onAttach and used to build the progress dialog.
     */
    protected Context context;

    /**
     * Set by the first initPrepare call, after which each call fires onUserVisible(true) instead.
     * It also gates hiding through setUserVisibleHint(false).
     */
    private boolean isPrepared;
    /**
     * Lets onResume skip the resume that follows creation, since the first showing is reported
     * through initPrepare.
     */
    private boolean isFirstResume = true;
    /**
     * The first visible hint goes to initPrepare instead of onUserVisible.
     */
    private boolean isFirstVisible = true;
    /**
     * Makes only the first hide report isFirst as true; every later one passes false.
     */
    private boolean isFirstInvisible = true;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.context = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.zz_fragment_base, null);
        initView(view, inflater, savedInstanceState);
        return view;
    }

    private void initView(View view, LayoutInflater inflater, Bundle savedInstanceState) {

        rlLoading = (RelativeLayout) view.findViewById(R.id.rl_loading);

        rlError = (RelativeLayout) view.findViewById(R.id.rl_error);
        errorStateImageView = (ImageView) view.findViewById(R.id.errorStateImageView);
        errorStateTitleTextView = (TextView) view.findViewById(R.id.errorStateTitleTextView);
        errorStateContentTextView = (TextView) view.findViewById(R.id.errorStateContentTextView);
        errorStateButton = (Button) view.findViewById(R.id.errorStateButton);

        rlEmpty = (RelativeLayout) view.findViewById(R.id.rl_empty);
        emptyStateImageView = (ImageView) view.findViewById(R.id.emptyStateImageView);
        emptyStateTitleTextView = (TextView) view.findViewById(R.id.emptyStateTitleTextView);
        emptyStateContentTextView = (TextView) view.findViewById(R.id.emptyStateContentTextView);

        rlContent = (RelativeLayout) view.findViewById(R.id.rl_content);

        // Reset before the subclass builds its view, so loading, empty and error start hidden.
        showContent();
        View contentView = onCreateContentView(inflater, rlContent, savedInstanceState);
        // Skipped when the subclass returned rlContent itself, as inflating with attachToRoot true
        // does, or a view already inside it. Adding a view that already has a parent would throw.
        if (null != contentView && contentView != rlContent
                && rlContent != contentView.getParent()) {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            rlContent.addView(contentView, params);
        }
    }

    /**
     * The container passed in is the content panel; a subclass may attach its view there itself or
     * leave that to initView.
     */
    public abstract View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Pairs with the first setUserVisibleHint(true). Example: if the hint arrives first, it
        // only sets isPrepared, and this call then fires onUserVisible(true). Any later
        // onActivityCreated fires it again, since isPrepared stays true.
        initPrepare();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Later resumes report onUserVisible(false) only while the hint says this fragment is the
        // visible one.
        if (isFirstResume) {
            isFirstResume = false;
            return;
        }
        if (getUserVisibleHint()) {
            onUserVisible(false);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Mirrors onResume: a pause counts as hiding only for the fragment that was visible.
        if (getUserVisibleHint()) {
            setUserInvisible();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            setUserVisible();
        } else {
            // A false hint before initPrepare has run is ignored, so nothing is reported hidden
            // before it was prepared.
            if (isPrepared) {
                setUserInvisible();
            }
        }
    }

    private void setUserVisible() {
        if (isFirstVisible) {
            isFirstVisible = false;
            initPrepare();
        } else {
            onUserVisible(false);
        }
    }

    private void setUserInvisible() {
        if (isFirstInvisible) {
            isFirstInvisible = false;
            onUserInvisible(true);
        } else {
            onUserInvisible(false);
        }
    }

    /**
     * synchronized makes the check and set of isPrepared one step.
     */
    public synchronized void initPrepare() {
        if (isPrepared) {
            onUserVisible(true);
        } else {
            isPrepared = true;
        }
    }
    public void onUserInvisible(boolean isFirst){

    }
    public void onUserVisible(boolean isFirst){

    }

    private void initProgressDialog() {
        progressDialog = ZZProgressDialog.create(context, "");
        progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Back dismisses the dialog directly even though ZZProgressDialog builds it
                // non-cancelable. Returning true consumes the key.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dialog.dismiss();
                    return true;
                }
                return false;
            }
        });
    }

    public void showProgressDialog() {
        showProgressDialog(false);
    }

    /**
     * preventCancel true keeps the dialog open when the user touches outside it. Nothing is
     * shown while there is no activity or it is finishing.
     */
    public void showProgressDialog(boolean preventCancel) {
        FragmentActivity activity = getActivity();
        if (activity != null && !activity.isFinishing()) {
            // Not created while the fragment is being removed; in that case the null check below
            // shows nothing.
            if (progressDialog == null && !isRemoving()) {
                initProgressDialog();
            }

            // A dialog that is already showing is left as is, so a repeat call's touch-outside
            // setting only applies at the next show.
            if (progressDialog != null && !progressDialog.isShowing()) {
                progressDialog.setCanceledOnTouchOutside(!preventCancel);// 设置点击Dialog外部任意区域关闭Dialog
                progressDialog.show();
            }
        }
    }

    public void hideProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    enum State {
        CONTENT, LOADING, EMPTY, ERROR;
    }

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

    public void showEmpty(int icon, String title, String text) {
        // getResources is called only while attached. An icon of 0 or less, or a detached
        // fragment, gives a null drawable, and switchState then keeps the previous image.
        Drawable drawable = icon > 0 && isAdded() ? getResources().getDrawable(icon) : null;
        switchState(State.EMPTY, drawable, title, text, null, null);
    }

    public void showError(int icon, String title, String text, String buttonText, View.OnClickListener onClickListener) {
        Drawable drawable = icon > 0 && isAdded() ? getResources().getDrawable(icon) : null;
        switchState(State.ERROR, drawable, title, text, buttonText, onClickListener);
    }

    /**
     * Content is visible only for CONTENT. Titles, texts and the error button listener are set
     * even when null, replacing earlier values.
     */
    private void switchState(State state, Drawable drawable, String title, String content, String btnText, View.OnClickListener listener) {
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
                setContentVisibility(false);
                break;
            case EMPTY:
                hideLoadingView();
                hideErrorView();
                showEmptyView();
                if (null != drawable) {
                    emptyStateImageView.setImageDrawable(drawable);
                }
                emptyStateTitleTextView.setText(title);
                emptyStateContentTextView.setText(content);
                setContentVisibility(false);
                break;
            case ERROR:
                hideLoadingView();
                hideEmptyView();
                showErrorView();
                if (null != drawable) {
                    errorStateImageView.setImageDrawable(drawable);
                }
                errorStateTitleTextView.setText(title);
                errorStateContentTextView.setText(content);
                errorStateButton.setText(btnText);
                errorStateButton.setOnClickListener(listener);
                setContentVisibility(false);
                break;
        }
    }

    /**
     * Each show and hide helper skips a null panel, as happens before onCreateView has run.
     */
    private void showLoadingView() {
        if (null != rlLoading) {
            rlLoading.setVisibility(View.VISIBLE);
        }
    }

    private void showEmptyView() {
        if (null != rlEmpty) {
            rlEmpty.setVisibility(View.VISIBLE);
        }
    }

    private void showErrorView() {
        if (null != rlError) {
            rlError.setVisibility(View.VISIBLE);
        }
    }

    private void hideLoadingView() {
        if (null != rlLoading) {
            rlLoading.setVisibility(View.GONE);
        }
    }

    private void hideEmptyView() {
        if (null != rlEmpty) {
            rlEmpty.setVisibility(View.GONE);
        }
    }

    private void hideErrorView() {
        if (null != rlError) {
            rlError.setVisibility(View.GONE);
        }
    }

    private void setContentVisibility(boolean visibility) {
        if (null != rlContent) {
            if (visibility) {
                rlContent.setVisibility(View.VISIBLE);
            } else {
                rlContent.setVisibility(View.GONE);
            }
        }
    }
}
