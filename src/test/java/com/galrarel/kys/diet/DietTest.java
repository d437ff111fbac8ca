/*
 * Exercises the diet screens against the shared AppServer. The tests cover recording a meal in
 * FoodListActivity and seeing it in DietDailyFragment, and refusing an empty submit or keeping a
 * failed one. They also cover replacing the cached food list only when the version changes, adding
 * up a month in DietStatisticFragment, and showing plans or an error page. setUp resets the
 * server, adds and logs in one user, and sets up Picasso's provider. Tests that override a route
 * with server.route restore the default routes with DietEndpoints.register in a finally block, so
 * a failed assertion cannot leak the override into later tests. Asynchronous loads are awaited
 * with waitFor, which idles the main looper in 10 ms steps.
 */
package com.galrarel.kys.diet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.PieChart;
import com.galrarel.common.utils.DataKeeper;
import com.galrarel.kys.R;
import com.galrarel.kys.UserInfo;
import com.galrarel.kys.api.MyApi;
import com.galrarel.kys.db.food.FoodComponentBeanDaoHelper;
import com.galrarel.kys.db.food.dao.FoodComponentBean;
import com.galrarel.kys.model.FoodModel;
import com.galrarel.kys.server.AppServer;
import com.galrarel.kys.server.DietEndpoints;
import com.galrarel.kys.server.Envelope;
import com.galrarel.kys.server.Raw;
import com.galrarel.kys.server.User;
import com.galrarel.kys.utils.DateUtils;
import com.galrarel.kys.utils.KysUtils;
import com.squareup.picasso.PicassoProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class DietTest {

    private AppServer server;
    private User user;

    @Before
    public void setUp() {
        // the host creates no library provider by itself; Picasso.get() takes its context from this one
        Robolectric.setupContentProvider(PicassoProvider.class);
        server = AppServer.shared();
        server.reset();
        user = server.addUser("13800000010", "123456", "Diet");
        // Logs in with "APP" as the third argument, and UserInfo stores the returned data that the
        // screens read for the user and age.
        UserInfo.update(RuntimeEnvironment.getApplication(),
                MyApi.service().login(user.mobile, user.password, "APP").blockingFirst().getD());
    }

    // Two foods chosen in the grid are posted and come back in the day's intake with their kcal
    @Test
    public void mealIsRecordedAndShownInTheDay() {
        Map<String, String> steps = new HashMap<>(); // a step record as set/sport/values keeps it
        // The record is dated today so the daily screen counts its 150 kcal as sport.
        steps.put("date", DateUtils.getYYYY_MM_DD() + " 08:00:00");
        steps.put("all_kcal", "150");
        user.rows("sport.step").add(steps);
        DietActivity diet = Robolectric.buildActivity(DietActivity.class).setup().get();
        DietDailyFragment daily = fragment(diet, DietDailyFragment.class);
        // Waits for the day to load, so the later kcal checks start from a settled screen.
        waitFor(() -> !daily.isLoading());
        diet.findViewById(R.id.iv_intake_edit).performClick();
        // The edit button starts the picker for a result, and that same intent is reused below so
        // the picker runs with the screen's extras.
        Intent request = shadowOf(diet).getNextStartedActivityForResult().intent;
        FoodListActivity foods = startFoodList(request);
        pick(foods, 0, 2); // rice, 2 x 150 g at 116 kcal / 100 g = 348
        pick(foods, 2, 1); // egg, 50 g at 144 kcal / 100 g = 72
        foods.findViewById(R.id.tv_action).performClick();
        // Submitting with foods chosen must post and then finish the picker with RESULT_OK.
        waitFor(foods::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(foods).getResultCode());

        // Robolectric does not return results by itself, so the picker's result intent is fed back
        // to the diet activity.
        shadowOf(diet).receiveResult(request, Activity.RESULT_OK, shadowOf(foods).getResultIntent());
        // The total is 348 + 72 = 420 kcal from the two picks.
        waitFor(() -> "420Kcal".equals(text(daily, R.id.tv_total_kcal)));
        assertEquals("150Kcal", text(daily, R.id.tv_sport_kcal));
        ProgressBar intake = daily.getView().findViewById(R.id.pb_meal_kcal);
        assertEquals(420, intake.getProgress());
        // The bar's maximum must equal the daily standard computed from the user's age with the
        // arguments 0, 170 and 65.
        assertEquals((int) KysUtils.calDailyStandardKcal(UserInfo.getAge(diet), 0, 170, 65), intake.getMax());
        assertEquals("合计:420.00Kcal", text(daily, R.id.tv_total_kcal_of_meal));
        assertEquals(2, ((ListView) daily.getView().findViewById(R.id.lv_food_list)).getAdapter().getCount());
        // The cover view must be gone once the day lists foods.
        assertEquals(View.GONE, daily.getView().findViewById(R.id.iv_cover).getVisibility());

        // the date menu refuses a future day
        daily.onOptionsItemSelected(new RoboMenuItem(R.id.action_date));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Tomorrow is set in the picker; confirming must show the refusal toast and keep today's
        // date on screen.
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        ((DatePicker) dialog.findViewById(R.id.date_picker)).updateDate(tomorrow.get(Calendar.YEAR),
                tomorrow.get(Calendar.MONTH), tomorrow.get(Calendar.DAY_OF_MONTH));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The toast is only posted after the click's work runs on the looper.
        idle();
        assertEquals("不能选择未来日期", ShadowToast.getTextOfLatestToast());
        assertEquals(DateUtils.getYYYY_MM_DD(), text(daily, R.id.tv_date));
    }

    @Test
    public void submitWithoutCountsIsRefusedAndAFailedPostStays() {
        FoodListActivity foods = startFoodList(new Intent().putExtra("meal_type", 1).putExtra("date", "2026-01-05"));
        // Tapping a grid cell opens the count dialog for that food.
        grid(foods).findViewHolderForAdapterPosition(0).itemView.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.iv_decrease).performClick(); // the count stays at 0
        assertEquals("0", ((TextView) dialog.findViewById(R.id.tv_count)).getText().toString());
        // Dismissing at count 0 leaves nothing chosen, so the submit below has nothing to post.
        dialog.dismiss();
        foods.findViewById(R.id.tv_action).performClick();
        idle();
        assertEquals("请选择食物", ShadowToast.getTextOfLatestToast());
        assertFalse(foods.isFinishing());

        // a failed post keeps the screen and the chosen foods for another try
        pick(foods, 0, 1);
        // Every post to set/vip/eatdata now gets an HTTP 500 reply with an empty body.
        server.route("POST", "set/vip/eatdata", false, call -> new Raw(500, "text/plain", new byte[0]));
        try {
            foods.findViewById(R.id.tv_action).performClick();
            // The latest toast must be the network-error string from resources.
            waitFor(() -> foods.getString(R.string.toast_network_error).equals(ShadowToast.getTextOfLatestToast()));
            assertFalse(foods.isFinishing());
        } finally {
            DietEndpoints.register(server);
        }
    }

    @Test
    public void foodListIsReplacedOnlyForANewerVersion() {
        FoodComponentBean old = new FoodComponentBean();
        old.setName("旧食物");
        old.setService_id(99L);
        // The table is emptied first so exactly one local row, service id 99, marks the cache.
        FoodComponentBeanDaoHelper.getInstance().deleteAll();
        FoodComponentBeanDaoHelper.getInstance().addDataList(Collections.singletonList(new FoodModel(old)));
        DataKeeper keeper = DataKeeper.getDefault(RuntimeEnvironment.getApplication());
        // The stored version equals the server's, so the first start must keep the single local
        // row.
        keeper.putInt("food_version", DietEndpoints.foods(server).version);

        FoodListActivity same = startFoodList(new Intent());
        assertEquals(1, FoodComponentBeanDaoHelper.getInstance().getTotalCount());
        // The cell shows more text after the name, so only the first three characters are
        // compared.
        assertEquals("旧食物", firstName(same).substring(0, 3));

        // After food 12 is added on the server, the next start must load the server list of 12
        // rows and store its version.
        DietEndpoints.putFood(server, 12, "燕麦", 367, 40);
        FoodListActivity newer = startFoodList(new Intent());
        assertEquals(12, FoodComponentBeanDaoHelper.getInstance().getTotalCount());
        assertEquals("米饭 150g", firstName(newer));
        assertEquals(DietEndpoints.foods(server).version, keeper.getInt("food_version", 0));
    }

    // The month adds up the posted meals; the month popup loads another month
    @Test
    public void monthAddsUpThePostedMeals() {
        // The current year and month, zero-padded, form the prefix, so each post below lands in
        // the month the statistics load.
        String month = String.format("%04d-%02d-", DateUtils.getYear(), DateUtils.getMonth());
        post(month + "01", 1, "[{\"food_id\":1,\"food_much\":1},{\"food_id\":9,\"food_much\":1}]"); // 174 kcal, 155 g
        post(month + "02", 1, "[{\"food_id\":3,\"food_much\":2}]");                                    // 144 kcal, 100 g
        post(month + "02", 2, "[{\"food_id\":10,\"food_much\":1},{\"food_id\":9,\"food_much\":2}]");  // 89.9 kcal
        DietActivity diet = Robolectric.buildActivity(DietActivity.class).setup().get();
        diet.findViewById(R.id.rb_statistic).performClick();
        DietStatisticFragment statistic = fragment(diet, DietStatisticFragment.class);
        // The bar chart gets data only after the month's answer arrives.
        waitFor(() -> ((BarChart) diet.findViewById(R.id.chart1)).getData() != null);

        BarChart bars = diet.findViewById(R.id.chart1);
        // Entry 0 is day 1 at 174 kcal; entry 1 is day 2 with both meals, 144 + 89.9 = 233.9.
        assertEquals(174f, bars.getData().getDataSetByIndex(0).getEntryForIndex(0).getVal(), 0.01f);
        assertEquals(233.9f, bars.getData().getDataSetByIndex(0).getEntryForIndex(1).getVal(), 0.01f);
        PieChart kcal = diet.findViewById(R.id.chart2);
        // Entry 0 holds 318 = 174 + 144, the meals posted with type 1; the 89.9 of type 2 is not
        // in it.
        assertEquals(318f, kcal.getData().getDataSetByIndex(0).getEntryForIndex(0).getVal(), 0.01f);
        PieChart weight = diet.findViewById(R.id.chart3);
        // Entry 0 holds 155 + 100 = 255 g from the type-1 meals.
        assertEquals(255f, weight.getData().getDataSetByIndex(0).getEntryForIndex(0).getVal(), 0.01f);
        assertEquals("15g\n盐总摄入量", text(statistic, R.id.tv_salt_amount));
        assertEquals("10g\n油总摄入量", text(statistic, R.id.tv_oil_amount));

        // share: a screenshot of the window goes to the chooser
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        statistic.onOptionsItemSelected(new RoboMenuItem(R.id.action_share));
        // The started activity is a chooser whose EXTRA_INTENT carries the image share.
        Intent share = shadowOf(diet).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/*", share.getType());
        // The calendar popup must list 12 months; picking item 1 loads a month with no posts, so
        // salt must fall to 0g.
        diet.findViewById(R.id.iv_calendar).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView months = popup.getContentView().findViewById(R.id.list);
        assertEquals(12, months.getAdapter().getCount());
        months.performItemClick(null, 1, 1);
        waitFor(() -> "0g\n盐总摄入量".equals(text(statistic, R.id.tv_salt_amount)));
        assertFalse(statistic.isLoading());
    }

    // The newest plan and the history; a failed answer shows the error page instead of loading forever
    @Test
    public void planShowsAndAFailedAnswerShowsTheErrorPage() {
        DietEndpoints.addPlan(user, "2026-11-30", "豆浆", "面条"); // a plan of two meals
        // This plan has all five parts and the later date, so it must be the one shown as newest.
        DietEndpoints.addPlan(user, "2026-12-01", "燕麦粥", "米饭 鸡胸肉", "青菜 豆腐", "苹果", "多喝水");
        DietActivity diet = Robolectric.buildActivity(DietActivity.class).setup().get();
        diet.findViewById(R.id.rb_plan).performClick();
        DietSchemeFragment scheme = fragment(diet, DietSchemeFragment.class);
        DietSchemeNewestFragment newestShown = child(scheme, DietSchemeNewestFragment.class);
        waitFor(() -> "米饭 鸡胸肉".equals(text(newestShown, R.id.tv_lunch_foods)));
        DietSchemeHistoryFragment history = child(scheme, DietSchemeHistoryFragment.class);
        // The hint is set by hand before waiting for the history list to fill.
        history.setUserVisibleHint(true);
        ListView plans = history.getView().findViewById(R.id.list);
        waitFor(() -> plans.getAdapter().getCount() >= 2);
        // The last row is built with a null convertView and must be the plan dated 2026-11-30.
        View twoMeals = plans.getAdapter().getView(plans.getAdapter().getCount() - 1, null, plans); // the older plan
        assertEquals("2026-11-30", text(twoMeals, R.id.tv_date));
        assertEquals("面条", text(twoMeals, R.id.tv_lunch_foods));
        // A two-meal plan must leave supper empty.
        assertEquals("", text(twoMeals, R.id.tv_supper_foods));

        // Both plan endpoints answer with a failure envelope whose message the toast must show.
        server.route("GET", "get/food/plan", false, call -> Envelope.fail("方案暂不可用"));
        server.route("GET", "get/food/plan/list", false, call -> Envelope.fail("方案暂不可用"));
        try {
            // A new activity is built so the plans are fetched again under the failing routes.
            DietActivity failed = Robolectric.buildActivity(DietActivity.class).setup().get();
            failed.findViewById(R.id.rb_plan).performClick();
            DietSchemeFragment failedScheme = fragment(failed, DietSchemeFragment.class);
            DietSchemeNewestFragment newest = child(failedScheme, DietSchemeNewestFragment.class);
            waitFor(newest::isError);
            DietSchemeHistoryFragment failedHistory = child(failedScheme, DietSchemeHistoryFragment.class);
            failedHistory.setUserVisibleHint(true);
            waitFor(failedHistory::isError);
            assertEquals("方案暂不可用", ShadowToast.getTextOfLatestToast());
        } finally {
            DietEndpoints.register(server);
        }
    }

    private void post(String date, int type, String data) {
        // Posts a day's meal straight through the API; data is a JSON array of food_id and
        // food_much pairs, and the type is sent as a string.
        assertTrue(MyApi.service().setVipEatData(user.uid, date, type + "", data).blockingFirst().isSuccess());
    }

    private static FoodListActivity startFoodList(Intent intent) {
        // Sets the component on the given intent and keeps its extras.
        intent.setClass(RuntimeEnvironment.getApplication(), FoodListActivity.class);
        ActivityController<FoodListActivity> c = Robolectric.buildActivity(FoodListActivity.class, intent).setup();
        waitFor(() -> !c.get().isLoading());
        // A further 600 ms of looper time lets delayed posts run before the grid is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        return c.get();
    }

    /** Taps the food at position and raises its count times in the dialog. */
    private static void pick(FoodListActivity foods, int position, int times) {
        RecyclerView grid = grid(foods);
        // findViewHolderForAdapterPosition returns null for a cell that is not laid out, so
        // position must be among the visible cells.
        grid.findViewHolderForAdapterPosition(position).itemView.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        for (int i = 0; i < times; i++) {
            dialog.findViewById(R.id.iv_increase).performClick();
        }
        dialog.dismiss();
    }

    private static String firstName(FoodListActivity foods) {
        View cell = grid(foods).findViewHolderForAdapterPosition(0).itemView;
        return ((TextView) cell.findViewById(R.id.tv_name)).getText().toString();
    }

    private static RecyclerView grid(FoodListActivity foods) {
        return foods.findViewById(R.id.list);
    }

    private static <T extends Fragment> T fragment(DietActivity activity, Class<T> type) {
        return find(activity.getSupportFragmentManager().getFragments(), type);
    }

    private static <T extends Fragment> T child(Fragment parent, Class<T> type) {
        return find(parent.getChildFragmentManager().getFragments(), type);
    }

    /**
     * Returns the first fragment that is an instance of type; when none matches, the test fails
     * naming the type.
     */
    private static <T extends Fragment> T find(List<Fragment> fragments, Class<T> type) {
        for (Fragment f : fragments) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    private static String text(Fragment fragment, int id) {
        return text(fragment.getView(), id);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void waitFor(BooleanSupplier condition) {
        // Runs at most 1500 rounds of idle plus a 10 ms sleep, about 15 seconds, then asserts the
        // condition one last time.
        for (int i = 0; i < 1500 && !condition.getAsBoolean(); i++) {
            idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertTrue(condition.getAsBoolean());
    }
}
