/*
 * Profile tab that shows avatar, name, level icon and progress toward the next level, with menu
 * entries and an app update check. Each time it becomes visible it either redraws from cached
 * UserInfo or fetches user and level data again, and getUserBasicSuccess records whether the last
 * user fetch worked. checkVersion runs silently when the view is created and with a progress
 * dialog and toasts when the user taps it. An update opens a dialog that starts a download, and
 * when storage permission is needed the download is retried after the permission is granted.
 */
package com.galrarel.kys.account;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.galrarel.common.utils.AppUtils;
import com.galrarel.common.utils.ToastUtils;
import com.galrarel.kys.R;
import com.galrarel.kys.UserInfo;
import com.galrarel.kys.api.MyApi;
import com.galrarel.kys.base.RxBaseFragment;
import com.galrarel.kys.model.LevelDetail;
import com.galrarel.kys.model.UpdateModel;
import com.galrarel.kys.ui.widget.roundImage.RoundedImageView;
import com.galrarel.kys.utils.ImageUtils;
import com.galrarel.kys.utils.RxJavaUtils;
import com.galrarel.tech.update.Update;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.Permission;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.Locale;

public class MineFragment extends RxBaseFragment implements View.OnClickListener {

    /**
     * Label resources indexed directly by a level's type value, 0 through 4.
     */
    int[] level_label = {R.string.level_label_0, R.string.level_label_1, R.string.level_label_2, R.string.level_label_3, R.string.level_label_4};

    @BindView(R.id.iv_user_avatar)
    RoundedImageView ivUserAvatar;
    @BindView(R.id.tv_user_name)
    TextView tvUserName;
    @BindView(R.id.iv_level)
    ImageView ivLevel;
    @BindView(R.id.tv_has_new_version)
    TextView tvHasNewVersion;
    @BindView(R.id.tv_level_left)
    TextView tvLevelLeft;
    @BindView(R.id.tv_level_right)
    TextView tvLevelRight;
    @BindView(R.id.bar_score)
    ProgressBar barScore;
    @BindView(R.id.tv_score)
    TextView tvScore;
    @BindView(R.id.tv_update_need_score)
    TextView tvUpdateNeedScore;

    /**
     * True only after the last user-info request succeeded; it decides whether a later visible
     * event may skip the network.
     */
    private boolean getUserBasicSuccess = false;

    public static MineFragment newInstance() {
        return new MineFragment();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_mine, container, false);
        if (view != null) {
            ButterKnife.bind(this, view);
        }
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The first version check is silent: no dialog and no toasts, only the new-version badge.
        initData();
    }

    private void initData() {
        checkVersion(true);
    }

    @Override
    public void onUserVisible(boolean isFirst) {
        super.onUserVisible(isFirst);

        // Redraws from cache only when this is not the first visible event and the last fetch
        // succeeded. On first view, or after a failure, both requests run again.
        if (!isFirst && getUserBasicSuccess) {
            setupUserInfo();
        } else {
            loadData();
        }

    }

    /**
     * Sends two independent requests, user info and level details, and each updates its own views
     * when it completes.
     */
    private void loadData() {
        addSubscribe(MyApi.service().getUserInfo(UserInfo.getUid(context))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(response -> {
                    if (response.isSuccess()) {
                        UserInfo.update(context, response.getD());
                        getUserBasicSuccess = true;
                        setupUserInfo();
                    } else {
                        ToastUtils.showToast(context, response.getM());
                        getUserBasicSuccess = false;
                        // Even after a failure the views are drawn from whatever UserInfo already
                        // holds.
                        setupUserInfo();
                    }
                }, e -> {
                    String content = context.getResources().getString(R.string.toast_network_error);
                    ToastUtils.showToast(context, content);
                    getUserBasicSuccess = false;
                    setupUserInfo();
                }));

        addSubscribe(MyApi.service().getLevelInfo().compose(RxJavaUtils.applySchedulers()).subscribe(response -> {
                if (response.isSuccess()) {
                    LevelDetail data = response.getD();
                    LevelDetail.LevelBean one = data.getUpgrade1();
                    tvLevelLeft.setText(level_label[one.getType()]);
                    LevelDetail.LevelBean two = data.getUpgrade2();
                    tvLevelRight.setText(level_label[two.getType()]);
                    // The bar spans the score range between the two upgrade thresholds. With
                    // thresholds of 100 and 300 and a current score of 250, max is 200 and
                    // progress is 150, and the casts drop any fraction.
                    barScore.setMax((int) (two.getScore() - one.getScore()));
                    barScore.setProgress((int) (data.getScore() - one.getScore()));
                    tvScore.setText(String.format(Locale.getDefault(), "已获得%1$.1fK值", data.getUpgrade_point()));
                    // The remaining score is printed with one decimal: a threshold of 300 and a
                    // score of 250 gives 50.0.
                    tvUpdateNeedScore.setText(String.format(Locale.getDefault(), "距离升级还需%1$.1fK值", two.getScore() - data.getScore()));
                } else {
                    ToastUtils.showToast(context, response.getM());
                }
        }, e -> ToastUtils.showToast(context, e.getMessage())));
    }

    private void setupUserInfo() {

        String avatar = UserInfo.getAvatar(context);
        String name = UserInfo.getName(context);
        // Level icons come from a typed array and are copied into plain ids. Entries that are not
        // resources become 0. The level stored in UserInfo is used as the index.
        TypedArray typedArray = context.getResources().obtainTypedArray(R.array.levels);
        int len = typedArray.length();
        int[] ivLevels = new int[len];
        for (int i = 0; i < len; i++) {
            ivLevels[i] = typedArray.getResourceId(i, 0);
        }
        // Called only after every entry has been read, because the typed array must not be used
        // once recycled.
        typedArray.recycle();
        ivLevel.setImageResource(ivLevels[UserInfo.getLevel(context)]);
        ImageUtils.setAvatar(context, avatar, ivUserAvatar);
        tvUserName.setText(name);
    }

    /**
     * The OnClick binding sends these six ids here; the switch opens the matching screen or runs a
     * manual version check.
     */
    @OnClick({R.id.ll_check_version, R.id.ll_my_file, R.id.ll_my_remind, R.id.ll_vip, R.id.ll_about, R.id.ll_setting})
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_check_version:
                checkVersion(false);
                break;
            case R.id.ll_my_file:
                startActivity(new Intent(context, MyFileActivity.class));
                break;
            case R.id.ll_my_remind:
                startActivity(new Intent(context, MyRemindActivity.class));
                break;
            case R.id.ll_vip:
                startActivity(new Intent(context, VipCenterActivity.class));
                break;
            case R.id.ll_about:
                startActivity(new Intent(context, AboutActivity.class));
                break;
            case R.id.ll_setting:
                startActivity(new Intent(context, SettingActivity.class));
                break;
        }
    }

    // 检测有没有新版本，isAuto 为 true 时不弹进度框和提示
    private void checkVersion(boolean isAuto) {
        // Only a manual check shows the progress dialog; hideProgressDialog is still called on
        // both paths in automatic mode.
        if (!isAuto) {
            showProgressDialog(true);
        }
        addSubscribe(MyApi.service().getCheckVersion("APP", 1, AppUtils.getVersionCode(context))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(response -> {
                    hideProgressDialog();
                    if (response.isSuccess()) {
                        UpdateModel data = response.getD();
                        // Needs both a positive update flag and a higher version code. With
                        // version 12 installed, a server version 13 with flag 1 shows the badge,
                        // while version 12, or a flag of 0, hides it.
                        if (data.getUpdate() > 0 && data.getVersion() > AppUtils.getVersionCode(context)) {
                            tvHasNewVersion.setVisibility(View.VISIBLE);
                            if (!isAuto) {
                                showDialog(context, data.getUrl(), data.getDesc());
                            }
                        } else {
                            tvHasNewVersion.setVisibility(View.GONE);
                            if (!isAuto) {
                                ToastUtils.showToast(context, "这是最新的版本");
                            }
                        }
                    } else if (!isAuto) {
                        ToastUtils.showToast(context, response.getM());
                    }
                }, e -> {
                    hideProgressDialog();
                    if (!isAuto) {
                        ToastUtils.showToast(context, R.string.toast_network_error);
                    }
                }));
    }

    /**
     * The dialog cannot be cancelled, so the user must pick a button; the negative one only closes
     * it.
     */
    private void showDialog(Context activity, String url, String content) {
        new AlertDialog.Builder(activity)
                .setTitle(R.string.title_update_app)
                .setMessage(content)
                .setCancelable(false)
                .setPositiveButton(R.string.btn_update, (dialog, which) -> performUpdate(url))
                .setNegativeButton(R.string.btn_later, (dialog, which) -> {
                })
                .show();
    }

    private void performUpdate(String url) {
        Update.with(context)
                .url(url)
                .title(context.getString(R.string.app_name))
                .wifi()
                .notification()
                .autoInstall()
                .callback(status -> {
                    // Status -1 and status 0 each show a fixed message, and other values are shown
                    // as the number. Status -2 sets no message and instead asks for storage
                    // permission, which leads back to this method.
                    String msg = "";
                    switch (status) {
                        case -1:
                            msg = "下载地址无效";
                            break;
                        case 0:
                            msg = "正在下载...";
                            break;
                        case -2:
                            requestPermission(url);
                            break;
                        default:
                            msg = String.valueOf(status);
                            break;
                    }
                    if (!msg.isEmpty()) {
                        ToastUtils.showToast(context, msg);
                    }
                })
                .update();

    }

    /**
     * Asks for the storage permission group and runs performUpdate again with the same url once it
     * is granted. On refusal it shows a toast, and if the permission is always denied it opens the
     * app's permission settings.
     */
    private void requestPermission(String url) {
        AndPermission.with(this)
                .runtime()
                .permission(Permission.Group.STORAGE)
                .onGranted(permissions -> performUpdate(url))
                .onDenied(permissions -> {
                    ToastUtils.showToast(context, "没有存储权限");
                    if (AndPermission.hasAlwaysDeniedPermission(context, permissions)) {
                        AndPermission.with(context)
                                .runtime()
                                .setting()
                                .execute();
                    }
                })
                .start();

    }
}
