/*
 * Shows the login form, fills it from intent extras or saved values, and signs in with two chained
 * requests: one logs in and stores uid and level, the next fetches the full profile before the
 * main screen opens. Fields for the intent extras are set in initBase, and initView then reads
 * them, so onCreate must keep that order. A layout-change listener on the content view watches the
 * bottom edge. A jump larger than a third of the screen height counts as the soft keyboard opening
 * or closing, and the logo is then hidden or shown while the form shifts by the logo's height.
 */
package com.galrarel.kys.account;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.galrarel.common.ui.widget.EditTextWithDel;
import com.galrarel.common.utils.DataKeeper;
import com.galrarel.common.utils.LogUtils;
import com.galrarel.common.utils.StringUtils;
import com.galrarel.common.utils.ToastUtils;
import com.galrarel.kys.MainActivity;
import com.galrarel.kys.R;
import com.galrarel.kys.UserInfo;
import com.galrarel.kys.WebActivity;
import com.galrarel.kys.api.MyApi;
import com.galrarel.kys.api.ServerConfig;
import com.galrarel.kys.base.BaseActivity;
import com.galrarel.kys.model.UserModel;
import com.galrarel.kys.ui.widget.statusbar.StatusBarUtil;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class LoginActivity extends BaseActivity implements View.OnLayoutChangeListener {

    @BindView(R.id.iv_logo)
    ImageView ivLogo;
    @BindView(R.id.et_account)
    EditTextWithDel etAccount;
    @BindView(R.id.et_pwd)
    EditTextWithDel etPwd;
    @BindView(R.id.tv_login)
    TextView tvLogin;
    @BindView(R.id.tv_register)
    TextView tvRegister;
    @BindView(R.id.tv_modify_pwd)
    TextView tvModifyPwd;
    @BindView(R.id.tv_yssm)
    TextView tvYssm;
    @BindView(R.id.ll_login)
    LinearLayout llLogin;
    @BindView(R.id.root_view)
    ScrollView rootView;


    /**
     * Request code that onActivityResult checks before it accepts an account name sent back from
     * another screen.
     */
    private final static int REQUEST_CODE_MODIFY_PWD = 1;
    /**
     * Set from the "no_back" extra; when true, initTitle adds no back button.
     */
    private  boolean noBack;
    /**
     * Account from the "account" extra; when it is non-empty it wins over the saved account in
     * initView.
     */
    private String accountExtra;
    private int screenHeight = 0;
    /**
     * A third of screenHeight, used as the keyboard threshold: on a 1920 px tall display it is
     * 640, so only bottom-edge changes over 640 px count.
     */
    private int keyHeight = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // Binding must follow setContentView, because the annotated view fields are looked up in
        // the layout it inflates and stay null until then.
        ButterKnife.bind(this);
        // Must come before initView, which reads noBack and accountExtra.
        initBase();
        initView();
    }

    private void initBase(){
        Intent intent = getIntent();
        if (intent != null){
            noBack = intent.getBooleanExtra("no_back",false);
            accountExtra = intent.getStringExtra("account");
        }
    }

    private void initTitle(){
        if (!noBack) {
            showBack(R.drawable.ic_back);
        }
        showTitle(R.string.title_login, true);
        // The title is set up first and then the whole bar is hidden, so the login screen shows
        // none of it.
        getTitleBar().setVisibility(View.GONE);
    }

    private void initView() {
        initTitle();
        // The first child of the content frame is the root of activity_login; the background is
        // set on it rather than on the window.
        View layoutView = ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);
        layoutView.setBackgroundResource(R.drawable.bg_login);
        StatusBarUtil.setTransparent(this);
        // Order of choice: a non-empty extra, then the saved "account" value, then an empty
        // string, which leaves the fields blank.
        String accountSaved = !TextUtils.isEmpty(accountExtra) ? accountExtra : DataKeeper.getDefault(context).getString("account", "");
        if (!TextUtils.isEmpty(accountSaved)) {
            etAccount.setText(accountSaved);
            // Places the cursor after the pre-filled text so typing appends to it.
            etAccount.setSelection(accountSaved.length());

            // The saved password is only filled in when an account was filled in, so it never
            // appears next to an empty account field.
            String passwordSaved = DataKeeper.getDefault(context).getString("password", "");
            if (!TextUtils.isEmpty(passwordSaved)) {
                etPwd.setText(passwordSaved);
                etPwd.setSelection(passwordSaved.length());
            }
        }
        TextView tvLogin = findViewById(R.id.tv_login);
        tvLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login();
            }
        });
        // The string resource holds HTML markup, which fromHtml turns into styled text.
        tvRegister.setText(Html.fromHtml(getResources().getString(R.string.text_login_register)));
        tvRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startRegisterActivity();
            }
        });
        tvModifyPwd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startModifyPwdActivity();
            }
        });
        screenHeight = this.getWindowManager().getDefaultDisplay().getHeight();
        keyHeight = screenHeight / 3;
        // From here on, every re-layout of the content root, including resizes caused by the
        // keyboard, reaches onLayoutChange.
        layoutView.addOnLayoutChangeListener(this);
        tvYssm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WebActivity.start(LoginActivity.this, ServerConfig.url("http://privacy.example/media/yssm.html"), "隐私协议");
            }
        });

    }

    /**
     * Checks both fields locally with a toast and early return, then sends the requests; nothing
     * goes to the network while either field is empty.
     */
    private void login() {
        String account = etAccount.getText().toString();
        if (StringUtils.isEmpty(account)) {
            ToastUtils.showToast(context, "请输入手机号！");
            return;
        }
        String pwd = etPwd.getText().toString();
        if (TextUtils.isEmpty(pwd)) {
            ToastUtils.showToast(context, "密码不能为空！");
            return;
        }
        addSubscribe(MyApi.service().login(account, pwd, "APP")
                .doOnNext(response -> {
                    if (response.isSuccess()) {
                        UserModel userModel = response.getD();
                        UserInfo.update(context)
                                .setUid(userModel.getUid())
                                .setLevel(userModel.getLevel())
                                .build();
                    }
                })
                .flatMap(response -> {
                    if (response.isSuccess()) {
                        UserModel userModel = response.getD();
                        return MyApi.service().getUserInfo(userModel.getUid());
                    }
                    return Observable.just(response);
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(userModelBaseModel -> {
                    // The account and password are saved only after both requests succeed, so a
                    // failed attempt never overwrites the stored values.
                    if (userModelBaseModel.isSuccess()) {
                        UserInfo.update(context, userModelBaseModel.getD());
                        DataKeeper.getDefault(context).putString("account", account);
                        DataKeeper.getDefault(context).putString("password", pwd);
                        startMainActivity();
                    } else {
                        ToastUtils.showToast(context, userModelBaseModel.getM());
                    }

                }, e -> {
                    String content = context.getResources().getString(R.string.toast_network_error);
                    ToastUtils.showToast(context, content);
                }));


    }

    private void startMainActivity() {
        Intent i = new Intent(LoginActivity.this, MainActivity.class);
        // Clearing the task removes this screen from the back stack, so pressing back on the main
        // screen does not return here.
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(i);
        this.finish();
    }

    private void startRegisterActivity() {
    }

    private void startModifyPwdActivity() {
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful result for REQUEST_CODE_MODIFY_PWD is handled, and the returned
        // account replaces what was typed.
        if (requestCode == REQUEST_CODE_MODIFY_PWD && resultCode == RESULT_OK) {
            String account = data.getStringExtra("account");
            if (!TextUtils.isEmpty(account)) {
                etAccount.setText(account);
                etAccount.setSelection(account.length());
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Compares only the bottom edges. With keyHeight 640, a bottom going from 1800 to 1000 (a drop
     * of 800) is treated as the keyboard opening, and 1000 back to 1800 as it closing. Zero
     * values, such as oldBottom on the first layout, are ignored.
     */
    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        LogUtils.i("bottom=" + bottom + ", oldBottom=" + oldBottom);
        int changeHeight;
        if (oldBottom != 0 && bottom != 0 && (oldBottom - bottom) > keyHeight) {//软键盘弹起
            final Animation animationLogo = AnimationUtils.loadAnimation(this, R.anim.anim_login_logo_hide);
            animationLogo.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // The logo is removed only when the hide animation ends, so the animation
                    // stays visible while it runs.
                    ivLogo.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            ivLogo.startAnimation(animationLogo);
            // Read while the logo is still laid out, so this is its full height.
            changeHeight = ivLogo.getHeight();
            // Scrolls the form's content up by the logo height, and the translate that follows
            // starts one logo height lower and slides to zero, so the move looks smooth.
            // setFillAfter keeps the end position.
            llLogin.scrollBy(0, changeHeight);
            TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, changeHeight, 0);
            translateAnimation.setDuration(200);
            translateAnimation.setFillAfter(true);
            llLogin.startAnimation(translateAnimation);
        } else if (oldBottom != 0 && bottom != 0 && (bottom - oldBottom) > keyHeight) {
            final Animation animationLogo = AnimationUtils.loadAnimation(this, R.anim.anim_login_logo_show);
            animationLogo.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    // Made visible at the start so the show animation can be seen.
                    ivLogo.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            ivLogo.startAnimation(animationLogo);
            changeHeight = ivLogo.getHeight();
            // The reverse of the keyboard-up case: the form scrolls down by the logo height and
            // animates from above back to zero.
            llLogin.scrollBy(0, -changeHeight);
            TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, -changeHeight, 0);
            translateAnimation.setDuration(200);
            translateAnimation.setFillAfter(true);
            llLogin.startAnimation(translateAnimation);
        }
    }
}
