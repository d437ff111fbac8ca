/*
 * Runs the account settings screen, which offers navigation, cache clearing and logout from one
 * click handler. ButterKnife wires the cache-size label and eight clickable rows to onClick, which
 * branches on the view id. Cache clearing asks for confirmation, then runs a background task that
 * deletes the cache and refreshes the size label on the main thread. Logout calls the server
 * through RxJava and, whatever the outcome, ends in clearUserInfo, which wipes local session state
 * and restarts at the login screen in a fresh task.
 */
package com.galrarel.kys.account;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.galrarel.common.ui.TitleBar;
import com.galrarel.common.utils.CacheUtils;
import com.galrarel.common.utils.DataKeeper;
import com.galrarel.common.utils.ToastUtils;
import com.galrarel.kys.MyApplication;
import com.galrarel.kys.R;
import com.galrarel.kys.UserInfo;
import com.galrarel.kys.api.MyApi;
import com.galrarel.kys.base.RxBaseActivity;
import com.galrarel.kys.db.diet.DietDatabaseLoader;
import com.galrarel.kys.db.monitor.MDatabaseLoader;
import com.galrarel.kys.db.remind.RemindDatabaseLoader;
import com.galrarel.kys.db.sport.SportDatabaseLoader;
import com.galrarel.kys.db.train.TrainDatabaseLoader;
import com.galrarel.kys.utils.RemindUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.lang.ref.WeakReference;

public class SettingActivity extends RxBaseActivity implements View.OnClickListener {
    /**
     * Set to the application context in onCreate, so toasts, preferences and reminder cancelling
     * late in logout do not depend on this activity instance.
     */
    private Context context;
    @BindView(R.id.cache_size)
    TextView cacheSize;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_setting);
        ButterKnife.bind(this);

        context = getApplicationContext();
        initView();
        initData();
    }

    private void initView() {
        TitleBar titleBar = setupTitleBar(null);
        titleBar.showBack(R.drawable.ic_back);
        titleBar.showTitle(R.string.title_setting, true);
    }

    private void initData() {
        setCacheSize();
    }

    /**
     * Called at startup and again after a cache clear. Any exception from measuring the cache is
     * only logged, so the label then keeps whatever text it already had.
     */
    private void setCacheSize() {
        try {
            cacheSize.setText(CacheUtils.getTotalCacheSize(this));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * The generated binding forwards all eight ids to this one method, so each row is told apart
     * only by its view id.
     */
    @OnClick({R.id.tv_about_us, R.id.tv_clear_cache, R.id.tv_font_size
            , R.id.tv_feedback, R.id.tv_logout, R.id.tv_help_center, R.id.tv_modify_password, R.id.tv_share_app})
    @Override
    public void onClick(final View view) {
        switch (view.getId()) {
            case R.id.tv_about_us:// 关于我们
                Intent intent = new Intent(SettingActivity.this, AboutActivity.class);
                startActivity(intent);
                break;
            case R.id.tv_clear_cache:// 清除缓存
                clearCache();
                break;
            case R.id.tv_feedback:// 意见反馈
                Intent feedbackIntent = new Intent(SettingActivity.this, FeedbackActivity.class);
                startActivity(feedbackIntent);
                break;
            case R.id.tv_font_size:// 修改字体
                Intent fontIntent = new Intent(SettingActivity.this, FontSizeActivity.class);
                startActivity(fontIntent);
                break;
            case R.id.tv_help_center:// 帮助中心
                Intent helpIntent = new Intent(SettingActivity.this, HelpActivity.class);
                startActivity(helpIntent);
                break;
            case R.id.tv_logout:// 注销
                logout();
                break;
            case R.id.tv_modify_password:
                Intent modifyIntent = new Intent(SettingActivity.this, ModifyPasswordActivity.class);
                startActivity(modifyIntent);
                break;
            case R.id.tv_share_app:
                break;
            default:
                break;
        }
    }

    private void clearCache() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.text_clear_cache);
        builder.setNegativeButton(R.string.text_cancel, null)
                .setPositiveButton(R.string.text_confirm, (di, i) -> new ClearCacheTask(SettingActivity.this).execute());
        builder.show();
    }

    /**
     * Static and holding the activity only weakly, so a running task does not keep a closed
     * activity alive. Each callback re-reads the reference and stops early if the activity has
     * been collected.
     */
    private static class ClearCacheTask extends AsyncTask<Void, Void, Boolean> {
        WeakReference<SettingActivity> theActivity;

        ClearCacheTask(SettingActivity activity) {
            theActivity = new WeakReference<>(activity);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            SettingActivity activity = theActivity.get();
            if (activity == null) {
                return;
            }
            activity.showProgressDialog();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            SettingActivity activity = theActivity.get();
            if (activity == null) {
                return false;
            }
            // Runs on the worker thread and uses the application context, so it does not touch the
            // activity's views.
            CacheUtils.clearAllCache(activity.getApplicationContext());
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            SettingActivity activity = theActivity.get();
            if (activity == null) {
                return;
            }
            activity.hideProgressDialog();
            // Back on the main thread, the label is re-measured so it shows the size left after
            // clearing.
            activity.setCacheSize();
            super.onPostExecute(result);
        }
    }

    /**
     * The request runs on the io scheduler and its result is delivered on the main thread, where
     * the dialog and toasts are handled. Registering it with addSubscribe hands the subscription
     * to the base activity.
     */
    private void logout() {
        showProgressDialog();
        addSubscribe(MyApi.service().logout(UserInfo.getUid(context))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(model -> {
                    hideProgressDialog();
                    // UserInfo is cleared only on a successful response. clearUserInfo below still
                    // runs on both the success and failure paths.
                    if (model.isSuccess()) {
                        UserInfo.clear(MyApplication.getContext());
                        ToastUtils.showToast(context, "退出成功！");
                    } else {
                        ToastUtils.showToast(context, model.getM());
                    }
                    clearUserInfo();
                }, throwable -> {
                    String error = context.getResources().getString(R.string.toast_network_error);
                    hideProgressDialog();
                    ToastUtils.showToast(context, error);
                    // A network error also ends the local session, so the user is logged out on
                    // the device even when the server was never reached.
                    clearUserInfo();
                }));
    }


    /**
     * Cancels all reminders, blanks the saved account and password, and resets the five database
     * loaders before leaving. This ensures no data from this user remains loaded when the login
     * screen starts.
     */
    private void clearUserInfo() {
        RemindUtils.closeAllRemind(context);
        DataKeeper.getDefault(context).putString("account", "");
        DataKeeper.getDefault(context).putString("password", "");

        SportDatabaseLoader.reset();
        DietDatabaseLoader.reset();
        TrainDatabaseLoader.reset();
        MDatabaseLoader.reset();
        RemindDatabaseLoader.reset();

        Intent intent = new Intent(SettingActivity.this, LoginActivity.class);
        // NEW_TASK together with CLEAR_TASK finishes every activity in the current task, including
        // this one, so Back cannot return to the logged-in screens.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }
}
