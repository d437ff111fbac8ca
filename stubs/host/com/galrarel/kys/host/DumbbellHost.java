// The start command of the dumbbell training path (test scope): runs dumbbell training, its plan and statistics in Robolectric with the
// BLE dumbbell stand-in, from the training choice to the stored repetitions and the statistics.
// Run: mvn -B test -Dtest=DumbbellHost [-Dstart.account=MOBILE:PASSWORD] [-Dstart.lifts=N]
// Not a test: surefire's default includes (*Test, Test*, *Tests, *TestCase) leave it out of `mvn -B test`.
package com.galrarel.kys.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.galrarel.kys.R;
import com.galrarel.kys.UserInfo;
import com.galrarel.kys.api.MyApi;
import com.galrarel.kys.db.train.TrainBeanDaoHelper;
import com.galrarel.kys.server.AppServer;
import com.galrarel.kys.server.TrainingEndpoints;
import com.galrarel.kys.server.User;
import com.galrarel.kys.stubs.devices.DumbbellDevice;
import com.galrarel.kys.training.DumbbellTrainActivity;
import com.galrarel.kys.training.TrainingActivity;
import com.galrarel.kys.training.TrainingPlanActivity;
import com.galrarel.kys.training.TrainingSelectActivity;

import java.io.File;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * Logs in with the account (start.account, else a made-up one) and plays the user and the dumbbell: the dumbbell
 * choice, two plan actions ticked and saved, the training started, the dumbbell found and connected, the warm-up
 * skipped and start.lifts repetitions (default 12), then the end of the training; then the training statistics and
 * plans (a user without a dumbbell plan is given one on the server, as the doctor would). Prints each screen and what was stored; writes PNGs to target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DumbbellHost {

    private final File screens = new File(System.getProperty("basedir", "."), "target/screens");
    private int shot;

    @Test
    public void start() throws Exception {
        AppServer server = AppServer.shared();
        String[] account = System.getProperty("start.account", "13800000000:123456").split(":", 3);
        User user = server.userByMobile(account[0]) != null ? server.userByMobile(account[0])
                : server.addUser(account[0], account[1], account.length > 2 ? account[2] : "用户" + account[0]);
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        // the media the app plays (videos, background music, ding) play as empty one-second clips
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        UserInfo.update(app, MyApi.service().login(user.mobile, account[1], "APP").blockingFirst().getD());
        System.out.println("[dumbbell] server " + server.url() + ", logged in as " + user.mobile);
        DumbbellDevice dumbbell = new DumbbellDevice(app, "PX-DB01", "0C:61:CF:00:00:12");
        if (user.rows("training_plan").isEmpty()) {
            System.out.println("[dumbbell] the server gives the user a training plan (as the doctor would set it)");
            java.util.Map<String, String> given = new java.util.LinkedHashMap<>();
            given.put("date", new java.text.SimpleDateFormat("yyyy-MM-dd", java.util.Locale.US).format(new java.util.Date()));
            given.put("training_mode", "哑铃训练");
            given.put("training_tip", "上肢力量");
            given.put("training_group_number", "3组");
            given.put("training_times_group", "10次");
            given.put("training_day_times", "1次");
            given.put("training_week_day", "3天");
            given.put("tips", "动作放慢，量力而行");
            TrainingEndpoints.addPlan(user, "training_plan", given);
        }

        Activity select = Robolectric.buildActivity(TrainingSelectActivity.class).setup().get();
        show(select, null);
        select.findViewById(R.id.ll_dumbbell).performClick();
        Activity training = Robolectric.buildActivity(TrainingActivity.class, shadowOf(select).getNextStartedActivity())
                .setup().get();
        show(training, null);
        training.findViewById(R.id.tv_plan).performClick();
        Intent planIntent = shadowOf(training).getNextStartedActivity();
        Activity plan = Robolectric.buildActivity(TrainingPlanActivity.class, planIntent).setup().get();
        ListView list = plan.findViewById(R.id.list);
        for (int i = 0; i < 2; i++) {
            int position = i + list.getHeaderViewsCount();
            list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        }
        show(plan, "two actions ticked");
        plan.findViewById(R.id.ib_action).performClick();
        shadowOf(training).receiveResult(planIntent, shadowOf(plan).getResultCode(), shadowOf(plan).getResultIntent());
        show(training, "plan chosen");

        training.findViewById(R.id.btn_start).performClick();
        ActivityController<DumbbellTrainActivity> controller =
                Robolectric.buildActivity(DumbbellTrainActivity.class, shadowOf(training).getNextStartedActivity()).setup();
        DumbbellTrainActivity train = controller.get();
        ShadowLooper.idleMainLooper(11, TimeUnit.SECONDS);
        System.out.println("[dumbbell] advertising; connected: " + dumbbell.advertise());
        ShadowLooper.idleMainLooper();
        show(train, "warm-up");
        train.findViewById(R.id.iv_next).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        int lifts = Integer.getInteger("start.lifts", 12);
        System.out.println("[dumbbell] " + lifts + " repetitions");
        dumbbell.lift(lifts);
        show(train, "after the repetitions");
        controller.pause().stop().destroy();
        System.out.println("[dumbbell] the training ends; train.db holds " + TrainBeanDaoHelper.getInstance().getAllData().size()
                + " record(s): " + describe());

        Activity records = Robolectric.buildActivity(TrainingActivity.class).setup().get();
        ((RadioButton) records.findViewById(R.id.rb_record)).setChecked(true);
        ((RadioButton) records.findViewById(R.id.rb_total)).setChecked(true);
        await(() -> ((TextView) records.findViewById(R.id.tv_train_count)).getText().length() > 0);
        show(records, "statistics");
        ((RadioButton) records.findViewById(R.id.rb_plan)).setChecked(true);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        show(records, "plans");
    }

    private static String describe() {
        StringBuilder text = new StringBuilder();
        for (Object row : TrainBeanDaoHelper.getInstance().getAllData()) {
            com.galrarel.kys.db.train.dao.TrainBean bean = (com.galrarel.kys.db.train.dao.TrainBean) row;
            text.append(bean.getDate()).append(' ').append(bean.getCount()).append(" times ")
                    .append(bean.getKcal()).append(" kcal; ");
        }
        return text.toString();
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; !condition.getAsBoolean() && i < 300; i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
    }

    private void show(Activity activity, String note) {
        ShadowLooper.idleMainLooper();
        StringBuilder texts = new StringBuilder();
        collect(activity.getWindow().getDecorView(), texts);
        System.out.println("[screen] " + activity.getClass().getName() + (note == null ? "" : " (" + note + ")"));
        System.out.println("  texts:" + texts);
        View decor = activity.getWindow().getDecorView();
        if (decor.getWidth() <= 0 || decor.getHeight() <= 0) {
            return;
        }
        StartHost.writePng(decor, new File(screens, String.format("dumbbell-%02d-%s.png", ++shot, activity.getClass().getSimpleName())));
    }

    private static void collect(View view, StringBuilder texts) {
        if (view.getVisibility() != View.VISIBLE || !view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append(" [").append(((TextView) view).getText()).append(']');
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }
}
