// The start command's launcher (test scope): runs the app in Robolectric against the server stand-in.
// Run: mvn -B test -Dtest=StartHost [-Dstart.account=MOBILE:PASSWORD[:NAME]] [-Dstart.activity=CLASS]
//      [-Dstart.extras=key=value,...] [-Dstart.articles=FILE] [-Dstart.click=ID[#N],...] [-Dstart.walk=STEPS]
// Not a test: surefire's default includes (*Test, Test*, *Tests, *TestCase) leave it out of `mvn -B test`.
package com.galrarel.kys.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.ContentProvider;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.galrarel.kys.sensor.Walker;
import com.galrarel.kys.server.AppServer;
import com.galrarel.kys.server.NewsEndpoints;

import io.reactivex.plugins.RxJavaPlugins;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts the server stand-in on 127.0.0.1 (with the account given by start.account), points the app's server
 * setting at it, launches the launcher activity that the manifest names, and follows the activities the app
 * starts. start.activity is launched instead, or, with an account, opened over the app once logged in. On each
 * screen it prints the activity and its visible texts and writes a PNG to target/screens/. It plays the user
 * where the start needs one: the first-run guide's start button, and the Login screen (et_account, et_pwd,
 * tv_login) with the given account; without start.click, on Main it shows each tab (rg_tab). start.articles names
 * a file of articles for the stand-in (one a line: title|description|text). start.click names views to click, in
 * order, each on the first screen reached that shows it (ID, or ID#N for the Nth view with that id; a view that
 * takes no clicks passes it to its nearest parent that does, or to its list's item click), e.g. a tab, a row, a
 * like, a grid item.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartHost {

    private static final int MAX_SCREENS = 12;
    private static final long QUIET_MS = 1200;
    private static final long MAX_SETTLE_MS = 25000;

    private final AtomicInteger busy = new AtomicInteger();
    private final List<ActivityController<?>> started = new ArrayList<>();
    private final Map<String, ServiceController<?>> services = new HashMap<>();
    private final Set<Activity> toured = new HashSet<>();
    private boolean tour;
    private final File screens = new File(System.getProperty("basedir", "."), "target/screens");
    private final Deque<String> clicks = new ArrayDeque<>();
    private String lastToast;
    private int shot;

    @Test
    public void start() throws Exception {
        AppServer server = AppServer.shared();
        String[] account = System.getProperty("start.account", "").split(":", 3);
        boolean hasAccount = account.length >= 2 && !account[0].isEmpty();
        if (hasAccount) {
            server.addUser(account[0], account[1], account.length > 2 ? account[2] : "用户" + account[0]);
        }
        File[] old = screens.listFiles((dir, f) -> f.endsWith(".png"));
        for (File f : old == null ? new File[0] : old) {
            f.delete();
        }
        System.out.println("[start] server " + server.url() + (hasAccount ? ", account " + account[0] : ", no account"));
        String articles = System.getProperty("start.articles", "");
        if (!articles.isEmpty()) {
            for (String line : Files.readAllLines(new File(articles).toPath(), StandardCharsets.UTF_8)) {
                String[] a = line.split("\\|", 3);
                if (a.length == 3) {
                    NewsEndpoints.addArticle(server, a[0], a[1], "", a[2]);
                }
            }
        }
        for (String click : System.getProperty("start.click", "").split(",")) {
            if (!click.isEmpty()) {
                clicks.add(click);
            }
        }
        tour = clicks.isEmpty();

        Application app = RuntimeEnvironment.getApplication();
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS);
        if (info.requestedPermissions != null) {
            shadowOf(app).grantPermissions(info.requestedPermissions);
        }
        // the content providers the manifest declares, created as the system does at start (Robolectric leaves
        // them out; Picasso's hands Picasso.get() its context)
        PackageInfo withProviders = app.getPackageManager().getPackageInfo(app.getPackageName(),
                PackageManager.GET_PROVIDERS | PackageManager.GET_META_DATA);
        for (ProviderInfo provider : withProviders.providers == null ? new ProviderInfo[0] : withProviders.providers) {
            try {
                Robolectric.buildContentProvider(Class.forName(provider.name, true, getClass().getClassLoader())
                        .asSubclass(ContentProvider.class)).create(provider);
            } catch (Exception | LinkageError e) {
                System.out.println("[start] provider " + provider.name + " not set up: " + e);
            }
        }
        // services the app binds run as the system runs them: created on the first bind, ended after the last unbind
        System.setProperty("robolectric.bindRealServices", "true");
        // the phone's accelerometer (stubs/devices Walker); start.walk steps are walked on the last screen
        Walker.install();
        // the Bluetooth devices in range, each a stand-in (stubs/devices)
        com.galrarel.kys.standin.Air.inRange(System.getProperty("start.activity", "") + " " + System.getProperty("start.extras", ""));
        // background work the start waits for: RxJava tasks and AsyncTasks (real threads)
        RxJavaPlugins.setScheduleHandler(r -> () -> {
            busy.incrementAndGet();
            try {
                r.run();
            } finally {
                busy.decrementAndGet();
            }
        });
        ExecutorService pool = Executors.newCachedThreadPool();
        ShadowPausedAsyncTask.overrideExecutor(r -> {
            busy.incrementAndGet();
            pool.execute(() -> {
                try {
                    r.run();
                } finally {
                    busy.decrementAndGet();
                }
            });
        });

        // with an account, the app is started and logged in first; the activity given is then opened over it
        String name = System.getProperty("start.activity", "");
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        if (!name.isEmpty() && !hasAccount) {
            intent = given(app, name);
        } else if (intent == null) {
            throw new IllegalStateException("the manifest names no launcher activity; give -Dstart.activity=CLASS");
        }
        Activity activity = run(launch(intent), hasAccount ? account : null);
        if (!name.isEmpty() && hasAccount) {
            activity = run(activity == null ? launch(given(app, name)) : follow(activity, given(app, name)), null);
        }
        int steps = Integer.getInteger("start.walk", 0);
        if (activity != null && steps > 0) {
            System.out.println("[start] walking " + steps + " steps");
            Walker.walk(steps);
            run(activity, null);
        }
        System.out.println("[start] done; screens in " + screens);
    }

    /** The activity given, with the extras of start.extras (key=value,...; whole numbers and true/false typed). */
    private static Intent given(Application app, String name) {
        Intent intent = new Intent().setClassName(app, name);
        for (String extra : System.getProperty("start.extras", "").split(",")) {
            String[] kv = extra.split("=", 2);
            if (kv.length < 2) {
                continue;
            }
            if (kv[1].matches("-?\\d+")) {
                intent.putExtra(kv[0], Integer.parseInt(kv[1]));
            } else if (kv[1].equals("true") || kv[1].equals("false")) {
                intent.putExtra(kv[0], Boolean.parseBoolean(kv[1]));
            } else {
                intent.putExtra(kv[0], kv[1]);
            }
        }
        return intent;
    }

    /**
     * Follows the app from the activity: shows each screen, plays the first-run guide and (with an account) the
     * Login screen, until no activity is started; returns the last activity.
     */
    private Activity run(Activity activity, String[] account) throws InterruptedException {
        boolean loggedIn = false;
        for (int screen = 0; activity != null && screen < MAX_SCREENS; screen++) {
            Intent next = settle();
            if (next == null && clickGuideStart(activity)) {
                next = settle();
            }
            show(activity, null);
            if (next == null && account != null && !loggedIn && view(activity, "et_account") instanceof EditText
                    && view(activity, "et_pwd") instanceof EditText && view(activity, "tv_login") != null) {
                loggedIn = true;
                ((EditText) view(activity, "et_account")).setText(account[0]);
                ((EditText) view(activity, "et_pwd")).setText(account[1]);
                show(activity, "filled in");
                System.out.println("[start] logging in as " + account[0]);
                view(activity, "tv_login").performClick();
                next = settle();
                if (next == null) {
                    show(activity, "after login");
                }
            }
            if (next == null && tour && view(activity, "rg_tab") instanceof RadioGroup && toured.add(activity)) {
                next = tourTabs(activity, (RadioGroup) view(activity, "rg_tab"));
            }
            while (next == null && !clicks.isEmpty() && click(activity, clicks.peek())) {
                clicks.poll();
                turn(activity);
                next = settle();
                if (next == null) {
                    show(activity, null);
                }
            }
            if (next == null) {
                return activity;
            }
            activity = follow(activity, next);
        }
        return activity;
    }

    /** Launches the activity the intent names and returns it (null when it is not in the build). */
    private Activity launch(Intent intent) {
        String cls = intent.getComponent().getClassName();
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(cls, true, getClass().getClassLoader());
            System.out.println("[start] launching " + cls);
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
            started.add(controller);
            return controller.get();
        } catch (ClassNotFoundException e) {
            System.out.println("[start] " + cls + " is not in the build");
            return null;
        }
    }

    /**
     * Turns the screen as the system does when the activity asks for the other orientation (Home's landscape button):
     * the new configuration goes to the activity (MainActivity handles the change itself).
     */
    private void turn(Activity activity) {
        int asked = activity.getRequestedOrientation();
        boolean land = asked == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
        boolean isLand = activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        if ((land || asked == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) && land != isLand) {
            System.out.println("[start] turning the screen to " + (land ? "landscape" : "portrait"));
            RuntimeEnvironment.setQualifiers(land ? "+land" : "+port");
            for (ActivityController<?> c : started) {
                if (c.get() == activity) {
                    c.configurationChange();
                }
            }
        }
    }

    /** Moves from the current activity to the one started: stops (or ends, if finishing) the current one. */
    private Activity follow(Activity current, Intent next) {
        for (ActivityController<?> c : started) {
            if (c.get() == current) {
                c.pause().stop();
                if (current.isFinishing()) {
                    c.destroy();
                }
            }
        }
        return launch(next);
    }

    /**
     * Runs the main looper (its clock 100 ms a step, about five times real time) until an activity is started, or
     * until no RxJava task or AsyncTask has run for QUIET_MS (the main looper's clock then moved on some seconds).
     */
    private Intent settle() throws InterruptedException {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        long end = System.currentTimeMillis() + MAX_SETTLE_MS;
        long quietSince = System.currentTimeMillis();
        while (System.currentTimeMillis() < end) {
            looper.idleFor(Duration.ofMillis(100));
            printToast();
            Application app = RuntimeEnvironment.getApplication();
            startDueServiceAlarms(app);
            for (Intent service; (service = shadowOf(app).getNextStartedService()) != null; ) {
                startService(service);
            }
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null && next.getComponent() == null) {
                // a system screen (Bluetooth on, share, gallery ...): shown, not followed
                System.out.println("[start] the app asked for " + next + " (a system screen, not followed)");
            } else if (next != null) {
                return next;
            }
            if (busy.get() > 0 || com.galrarel.kys.standin.Air.working()) {
                quietSince = System.currentTimeMillis();
            } else if (System.currentTimeMillis() - quietSince > QUIET_MS) {
                return null;
            }
            Thread.sleep(20);
        }
        System.out.println("[start] background work still running after " + MAX_SETTLE_MS / 1000 + " s; going on");
        return null;
    }

    /**
     * Sends the due alarms that start a service (e.g. the auto-pair tool's periodic scan), as the system would; a
     * repeating one is set again one interval on.
     */
    private static void startDueServiceAlarms(Application app) {
        android.app.AlarmManager manager = (android.app.AlarmManager) app.getSystemService(android.content.Context.ALARM_SERVICE);
        org.robolectric.shadows.ShadowAlarmManager alarms = shadowOf(manager);
        for (org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm alarm : new ArrayList<>(alarms.getScheduledAlarms())) {
            boolean rtc = alarm.type == android.app.AlarmManager.RTC || alarm.type == android.app.AlarmManager.RTC_WAKEUP;
            long now = rtc ? System.currentTimeMillis() : android.os.SystemClock.elapsedRealtime();
            if (alarm.operation == null || !shadowOf(alarm.operation).isServiceIntent() || alarm.triggerAtTime > now) {
                continue;
            }
            manager.cancel(alarm.operation);
            if (alarm.interval > 0) {
                manager.setRepeating(alarm.type, alarm.triggerAtTime + alarm.interval, alarm.interval, alarm.operation);
            }
            try {
                alarm.operation.send();
            } catch (android.app.PendingIntent.CanceledException e) {
                System.out.println("[start] alarm canceled: " + e);
            }
        }
    }

    /** Runs a service the app starts (created once, then each start command), as the system would. */
    private void startService(Intent intent) {
        if (intent.getComponent() != null && bound(intent.getComponent())) {
            return;
        }
        System.out.println("[start] service started: " + intent);
        if (intent.getComponent() == null) {
            return;
        }
        try {
            String cls = intent.getComponent().getClassName();
            ServiceController<?> controller = services.get(cls);
            if (controller == null) {
                @SuppressWarnings("unchecked")
                Class<? extends Service> type = (Class<? extends Service>) Class.forName(cls, true, getClass().getClassLoader());
                controller = Robolectric.buildService(type, intent).create();
                services.put(cls, controller);
            }
            controller.withIntent(intent).startCommand(0, services.size());
        } catch (Exception | LinkageError e) {
            System.out.println("[start] the service failed: " + e);
        }
    }

    /** Main's tabs: shows each in turn (and back to the first); returns an activity one of them starts. */
    private Intent tourTabs(Activity activity, RadioGroup tabs) throws InterruptedException {
        int first = tabs.getCheckedRadioButtonId();
        for (int i = 0; i < tabs.getChildCount(); i++) {
            View tab = tabs.getChildAt(i);
            if (tab instanceof RadioButton && tab.isShown() && tab.getId() != first) {
                String label = "tab " + (i + 1) + " " + ((RadioButton) tab).getText();
                System.out.println("[start] " + label);
                tab.performClick();
                Intent next = settle();
                show(activity, label);
                if (next != null) {
                    return next;
                }
            }
        }
        if (first != View.NO_ID) {
            activity.findViewById(first).performClick();
            return settle();
        }
        return null;
    }

    /**
     * Whether the app has bound this service: Robolectric lists each bind among the started services, and runs
     * the one real instance of a bound service itself (its package-private RealBoundServices records).
     */
    private static boolean bound(ComponentName component) {
        try {
            Object shadow = Shadow.extract(ShadowInstrumentation.getInstrumentation());
            Field field = ShadowInstrumentation.class.getDeclaredField("realBoundServices");
            field.setAccessible(true);
            Object real = field.get(shadow);
            Field records = real.getClass().getDeclaredField("records");
            records.setAccessible(true);
            return ((Map<?, ?>) records.get(real)).containsKey(component);
        } catch (ReflectiveOperationException e) {
            return false;
        }
    }

    /** The first-run guide: goes to its last page and clicks its start button. */
    private boolean clickGuideStart(Activity activity) throws InterruptedException {
        View start = view(activity, "btn_start");
        View pager = view(activity, "pager");
        if (start == null || !(pager instanceof ViewPager) || !pager.isShown() || ((ViewPager) pager).getAdapter() == null) {
            return false;
        }
        show(activity, "guide");
        ViewPager guide = (ViewPager) pager;
        guide.setCurrentItem(guide.getAdapter().getCount() - 1, false);
        settle();
        show(activity, "guide, last page");
        System.out.println("[start] clicking the guide's start button");
        start.performClick();
        return true;
    }

    private void printToast() {
        String toast = ShadowToast.getTextOfLatestToast();
        if (toast != null && !toast.equals(lastToast)) {
            System.out.println("[start] toast: " + toast);
        }
        lastToast = toast;
    }

    /** Clicks the view of start.click (ID or ID#N) when the screen shows it; false when it does not. */
    private boolean click(Activity activity, String click) {
        String[] idAndNumber = click.split("#", 2);
        int id = activity.getResources().getIdentifier(idAndNumber[0], "id", activity.getPackageName());
        List<View> found = new ArrayList<>();
        collectById(activity.getWindow().getDecorView(), id, found);
        int n = idAndNumber.length > 1 ? Integer.parseInt(idAndNumber[1]) : 1;
        if (id == 0 || found.size() < n) {
            return false;
        }
        View view = found.get(n - 1);
        while (!view.isClickable() && view.getParent() instanceof View) {
            if (view.getParent() instanceof AdapterView) {
                // a row of a list or grid: the click goes to the list's item click, as a tap on the row does
                AdapterView<?> list = (AdapterView<?>) view.getParent();
                int position = list.getPositionForView(view);
                System.out.println("[start] clicking " + click + " (item " + position + ")");
                list.performItemClick(view, position, list.getItemIdAtPosition(position));
                return true;
            }
            view = (View) view.getParent();
        }
        System.out.println("[start] clicking " + click);
        view.performClick();
        return true;
    }

    private static void collectById(View view, int id, List<View> found) {
        if (!view.isShown()) {
            return;
        }
        if (view.getId() == id) {
            found.add(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            collectById(((ViewGroup) view).getChildAt(i), id, found);
        }
    }

    private static View view(Activity activity, String idName) {
        int id = activity.getResources().getIdentifier(idName, "id", activity.getPackageName());
        return id == 0 ? null : activity.findViewById(id);
    }

    /** Prints the activity and its visible texts (and those of a dialog over it) and writes its PNG. */
    private void show(Activity activity, String note) {
        String label = activity.getClass().getSimpleName() + (note == null ? "" : " (" + note + ")");
        List<String> texts = new ArrayList<>();
        View decor = activity.getWindow().getDecorView();
        collect(decor, texts);
        System.out.println("[screen] " + activity.getClass().getName() + (note == null ? "" : " (" + note + ")"));
        System.out.println("  texts: " + String.join(" | ", texts));
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            List<String> dialogTexts = new ArrayList<>();
            collect(dialog.getWindow().getDecorView(), dialogTexts);
            System.out.println("  dialog: " + String.join(" | ", dialogTexts));
        }
        int w = decor.getWidth();
        int h = decor.getHeight();
        if (w <= 0 || h <= 0) {
            System.out.println("  (no picture: the window has no size)");
            return;
        }
        writePng(decor, new File(screens, String.format("%02d-%s.png", ++shot, label.replaceAll("[^A-Za-z0-9]+", "_"))));
    }

    /** Draws the window (a sized decor view) on white into a PNG file and prints its path; the launchers share it. */
    static void writePng(View decor, File png) {
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        decor.draw(canvas);
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
        System.out.println("  picture: " + png.getPath());
    }

    private static void collect(View view, List<String> texts) {
        if (!view.isShown() || !view.getGlobalVisibleRect(new android.graphics.Rect())) { // hidden, or off the screen
            return;
        }
        if (view instanceof TextView) {
            TextView tv = (TextView) view;
            CharSequence text = tv.getText();
            if (text != null && text.toString().trim().length() > 0) {
                texts.add(view instanceof EditText && tv.getTransformationMethod() != null
                        && tv.getTransformationMethod().getClass().getSimpleName().contains("Password")
                        ? "*****" : text.toString().trim().replace('\n', ' '));
            } else if (tv.getHint() != null && tv.getHint().length() > 0) {
                texts.add("[" + tv.getHint() + "]");
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }
}
