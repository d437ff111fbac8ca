/*
 * Launch screen that shows either a four-page guide or a fading icon, then opens the main screen
 * or the login screen. initBase decides whether the guide appears by comparing the stored version
 * name and code with the installed ones and reading a splash flag; the start button stores them
 * again. Both paths meet in initData, which asks for storage permission on Android 6 and later
 * before startJourney runs. When an account and password are stored, login first refreshes the
 * user over the network. Either way a DelayStartTask loads local data, pads the splash to two
 * seconds and picks the next activity.
 */
package com.galrarel.kys;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.galrarel.common.utils.AppUtils;
import com.galrarel.common.utils.DataKeeper;
import com.galrarel.common.utils.ToastUtils;
import com.galrarel.kys.account.LoginActivity;
import com.galrarel.kys.api.MyApi;
import com.galrarel.kys.base.RxBaseActivity;
import com.galrarel.kys.db.food.FoodDatabaseLoader;
import com.galrarel.kys.model.UserModel;
import com.galrarel.kys.rhythm.SoundManager;
import com.galrarel.kys.utils.DateUtils;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class SplashActivity extends RxBaseActivity implements ViewPager.OnPageChangeListener {
    /**
     * Matched in doNext to recognise the storage permission answer; results with other request
     * codes are ignored there.
     */
    private static final int WRITE_EXTERNAL_STORAGE_REQUEST_CODE = 2;

    /**
     * Guide pages in order. The pager's page count, the number of dots and the last-page check for
     * the start button all come from this array's length.
     */
    private static final int[] mImages = {
        R.drawable.bg_guide1,
        R.drawable.bg_guide2,
        R.drawable.bg_guide3,
        R.drawable.bg_guide4};
    private Context context;
    /**
     * Builds each guide page on demand as a stretched ImageView and removes it when the pager
     * drops it. The view itself is the page key, which is why isViewFromObject compares identity.
     * It reads the context field, which initBase sets before initView attaches this adapter.
     */
    private PagerAdapter mPagerAdapter = new PagerAdapter() {
        @Override
        public int getCount() {
            return mImages.length;
        }

        @NonNull
        @Override
        public View instantiateItem(ViewGroup container, int position) {
            ImageView imageView = new ImageView(context);
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            container.addView(imageView);
            imageView.setImageResource(mImages[position]);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position,
                                @NonNull Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(@NonNull View view,
                                        @NonNull Object object) {
            return view == object;
        }
    };
    /**
     * True when the guide should show: the stored version name or code differs from the installed
     * one, or the splash flag was never cleared. It also decides whether Back is swallowed.
     */
    private boolean mFirstStartup;
    private ViewPager pager;
    private LinearLayout llDots;
    private List<View> dots;
    private int currentIndex;
    private ImageButton btnStart;
    /**
     * Taken at creation so DelayStartTask can measure how long the splash has already been
     * visible.
     */
    private long startTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_splash);

        initBase();
        initView();
    }

    private void initBase() {
        context = this;
        startTime = System.currentTimeMillis();

        DataKeeper dataKeeper = DataKeeper.getDefault(context);
        String versionName = AppUtils.getVersionName(this);
        // Worked example: the stored name and code both match, but no splash flag was ever
        // written, so getBoolean returns its default true and the guide shows. Only after the
        // start button writes false does a launch of the same version skip it.
        mFirstStartup = !versionName.equals(dataKeeper.getString("version_name", ""));
        if (!mFirstStartup) {
            mFirstStartup = !String.valueOf(AppUtils.getVersionCode(this)).equals(
                    dataKeeper.getString("version_code", ""));
            if (!mFirstStartup) {
                mFirstStartup = dataKeeper.getBoolean("splash", true);
            }
        }
    }

    private void initView() {
        ImageView iconView = findViewById(R.id.iv_splash);
        pager = findViewById(R.id.pager);
        llDots = findViewById(R.id.ll_dots);
        btnStart = findViewById(R.id.btn_start);

        if (pager != null) {
            pager.setAdapter(mPagerAdapter);
            if (mFirstStartup) {
                pager.setVisibility(View.VISIBLE);
                pager.addOnPageChangeListener(this);
                initDots();
            } else {
                pager.setVisibility(View.GONE);
                // initData is reached here only when the icon view exists; without it, this launch
                // goes no further on its own.
                if (iconView != null) {
                    AlphaAnimation alphaAnimation = new AlphaAnimation(0.3f, 1f);
                    alphaAnimation.setDuration(2000L);
                    iconView.setAnimation(alphaAnimation);
                    initData();
                }
            }
        }

        // Disabling the button stops a second tap from starting another permission request and
        // journey. The stored version and cleared flag make the next launch of this version skip
        // the guide.
        btnStart.setOnClickListener(v -> {
            v.setEnabled(false);
            DataKeeper dataKeeper = DataKeeper.getDefault(context);
            dataKeeper.putBoolean("splash", false);
            dataKeeper.putString("version_name", AppUtils.getVersionName(context));
            dataKeeper.putString("version_code", String.valueOf(AppUtils.getVersionCode(context)));
            initData();
        });

    }

    /**
     * 初始化引导页的小红点
     */
    private void initDots() {
        // Sizes and margins are raw pixels, since LayoutParams takes pixels, not dp.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                16, 16);
        params.setMargins(8, 8, 8, 8);

        dots = new ArrayList<>();
        dots.clear();
        currentIndex = 0;
        llDots.removeAllViews();
        for (int i = 0; i < mImages.length; i++) {
            View dot = new View(this);
            dot.setBackgroundResource(R.drawable.dot_normal);
            llDots.addView(dot, params);
            dots.add(dot);
        }
        // The first dot starts focused to match currentIndex 0; this needs mImages to be
        // non-empty.
        dots.get(0).setBackgroundResource(R.drawable.dot_focused);
    }

    private void initData() {
        // Runtime permission exists only from API 23 (M); older versions grant it at install, so
        // they go straight on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                // The answer arrives later in onRequestPermissionsResult, and nothing moves on
                // until then.
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        WRITE_EXTERNAL_STORAGE_REQUEST_CODE);
            } else {
                startJourney();
            }
        } else {
            startJourney();
        }
    }

    /**
     * 请求权限回调
     *
     * @param requestCode  requestCode
     * @param permissions  permissions
     * @param grantResults grantResults
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[], @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        doNext(requestCode, grantResults);
    }

    /**
     * 分发请求权限的处理结果
     *
     * @param requestCode  请求码
     * @param grantResults 请求结果
     */
    private void doNext(int requestCode, int[] grantResults) {
        if (requestCode == WRITE_EXTERNAL_STORAGE_REQUEST_CODE) {
            // An empty result array counts as a refusal too; either way the activity finishes
            // without opening another screen.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startJourney();
            } else {
                this.finish();
            }
        }
    }

    private void startJourney() {
        DataKeeper dataKeeper = DataKeeper.getDefault(context);
        String strDate = dataKeeper.getString("check_version", "");
        // check_version holds the time of the last version check. If it is missing or not from
        // today, the time is rewritten before checkVersion runs, so later launches on the same day
        // take the direct branch whatever the check does.
        if (TextUtils.isEmpty(strDate) ||
                !DateUtils.isToday(strDate)) {
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            dataKeeper.putString("check_version", df.format(new Date()));
            checkVersion();
        } else {
            preformJourney();
        }
    }

    private void checkVersion() {
        preformJourney();
    }

    private void preformJourney() {
        // With both credentials stored, login runs first and decides how the task is started.
        // Otherwise the task starts at once and the outcome rests on whether a uid is already
        // saved.
        if (isAutoLogin()) {
            login();
        } else {
            new DelayStartTask(this).execute();
        }
    }

    public boolean isAutoLogin() {
        DataKeeper dataKeeper = DataKeeper.getDefault(context);
        String account = dataKeeper.getString("account", "");
        String password = dataKeeper.getString("password", "");
        return !(TextUtils.isEmpty(account) || TextUtils.isEmpty(password));
    }

    private void login() {
        String account = DataKeeper.getDefault(context).getString("account", "");
        String password = DataKeeper.getDefault(context).getString("password", "");
        // A successful login saves uid and level, then is chained into getUserInfo for that uid. A
        // failed login passes through unchanged, so the subscriber sees its failure flag. The
        // network work runs on the io scheduler and the result is handled on the main thread.
        addSubscribe(
                MyApi.service().login(account, password, "APP")
                        .doOnNext(model -> {
                            if (model.isSuccess()) {
                                UserModel userModel = model.getD();
                                UserInfo.update(context)
                                        .setUid(userModel.getUid())
                                        .setLevel(userModel.getLevel())
                                        .build();
                            }
                        })
                        .flatMap(s -> {
                            if (s.isSuccess()) {
                                return MyApi.service().getUserInfo(s.getD().getUid());
                            } else {
                                return Observable.just(s);
                            }
                        })
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeOn(Schedulers.io())
                        .subscribe(model -> {
                            // On success the full profile is stored before the task runs. A failed
                            // response or any error starts the task with loginFailure set, which
                            // only takes effect if the task then finds no saved uid.
                            if (model.isSuccess()) {
                                UserInfo.update(context, model.getD());
                                new DelayStartTask(this).execute();
                            } else {
                                new DelayStartTask(this, true).execute();
                            }
                        }, throwable -> {
                            String message = context.getResources().getString(R.string.toast_network_error);
                            ToastUtils.showToast(context, message);
                            new DelayStartTask(this, true).execute();
                        }));
    }

    private void startMainActivity() {
        Intent intent = new Intent(this, MainActivity.class);
        // NEW_TASK together with CLEAR_TASK removes the splash and every other activity from the
        // task, so Back from the next screen leaves the app.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        this.finish();
    }

    private void startLoginActivity(String account) {
        Intent intent = new Intent(this, LoginActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // account is non-empty only after a failed auto-login that had a saved mobile, so only
        // then does the login screen get the extra.
        if (!TextUtils.isEmpty(account)) {
            intent.putExtra("account", account);
        }
        startActivity(intent);
        this.finish();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // While the second-to-last page scrolls toward the last one, the start button slides in
        // from the right edge. For example, with a width of 1080 and an offset of 540,
        // translationX is 540; at full offset it reaches 0. The length check keeps a single-page
        // guide from matching.
        if (position == mImages.length - 2 && mImages.length > 1) {
            btnStart.setVisibility(View.VISIBLE);
            btnStart.setTranslationX(pager.getWidth() - positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        setCurDot(position);
        // Shows the button only on the last page and hides it on every other page, including after
        // swiping back from the last one.
        if (position == mImages.length - 1) {
            btnStart.setVisibility(View.VISIBLE);
        } else {
            btnStart.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    private void setCurDot(int positon) {
        // Positions out of range, and reselecting the current dot, leave the dots unchanged.
        if (positon < 0 || positon > mImages.length - 1
                || currentIndex == positon) {
            return;
        }
        dots.get(currentIndex).setBackgroundResource(R.drawable.dot_normal);
        dots.get(positon % mImages.length).setBackgroundResource(R.drawable.dot_focused);
        currentIndex = positon % mImages.length;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            // After the guide is done, the first Back press is consumed, so the splash stays until
            // it navigates. During the guide, and for repeated key events, Back behaves normally.
            if (!mFirstStartup) {
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Holds the activity weakly so a pending task does not keep a finished activity alive; both
     * callbacks stop quietly if it is gone.
     */
    private static class DelayStartTask extends AsyncTask<Void, Void, Boolean> {
        private WeakReference<SplashActivity> theAcitvity;
        /**
         * When set and no uid is found, the stored user info and cookie are cleared and the saved
         * mobile is passed to the login screen.
         */
        private boolean loginFailure;

        DelayStartTask(SplashActivity splashActivity) {
            theAcitvity = new WeakReference<>(splashActivity);
            loginFailure = false;
        }

        DelayStartTask(SplashActivity splashActivity, boolean flag) {
            theAcitvity = new WeakReference<>(splashActivity);
            loginFailure = flag;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            SplashActivity splashActivity = theAcitvity.get();
            if (splashActivity == null) {
                return false;
            }

            long st = splashActivity.startTime;
            FoodDatabaseLoader.init(MyApplication.getContext());
            SoundManager.getInstance().init(MyApplication.getContext());
            // The database and sound setup count toward the two seconds measured from onCreate.
            // For example, 1200 ms spent so far sleeps 800 ms, while 2500 ms spent sleeps nothing.
            long timeDiff = System.currentTimeMillis() - st;
            if (timeDiff < 2000) {
                try {
                    Thread.sleep(2000 - timeDiff);
                } catch (InterruptedException e) {
                    // An interrupt only shortens the wait; the task still returns its result.
                    e.printStackTrace();
                }
            }
            // A stored uid sends the user to the main screen; without one they go to the login
            // screen.
            return !TextUtils.isEmpty(UserInfo.getUid(MyApplication.getContext()));
        }

        @Override
        protected void onPostExecute(Boolean result) {
            SplashActivity splashActivity = theAcitvity.get();
            if (splashActivity == null) {
                return;
            }

            if (result) {
                splashActivity.startMainActivity();
            } else {
                String account = "";
                if (loginFailure) {
                    account = UserInfo.getMobile(MyApplication.getContext());
                    UserInfo.clear(MyApplication.getContext());
                    MyApi.deleteCookie();
                }
                splashActivity.startLoginActivity(account);
            }
            super.onPostExecute(result);
        }

    }
}
