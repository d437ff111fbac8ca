/*
 * Tests the competition ranking screens against the in-process AppServer. setUp resets the server
 * and creates three users, two of them in the group "家". It seeds today's step rows, one train row
 * for the logged-in user and one old step row, then logs in through MyApi and stores the returned
 * user in UserInfo. Replies arrive off the main thread, so waitFor idles the main looper and
 * sleeps until a condition holds, failing after 15 seconds. list builds the activity once and
 * waits for a ViewPager page's RecyclerView to hold an expected number of items.
 */
package com.galrarel.kys.competition;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galrarel.kys.R;
import com.galrarel.kys.UserInfo;
import com.galrarel.kys.account.LoginActivity;
import com.galrarel.kys.api.MyApi;
import com.galrarel.kys.model.CompetitionModel;
import com.galrarel.kys.server.AppServer;
import com.galrarel.kys.server.User;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.BooleanSupplier;

import me.drakeet.multitype.MultiTypeAdapter;

/** The ranking (all, family) with the own row first; like, a user's detail, unlike. */
@RunWith(RobolectricTestRunner.class)
public class CompetitionTest {
    /**
     * Formatted with Locale.US so the digits stay ASCII; the seeded rows use this day so that they
     * fall inside the ranking period.
     */
    private final String today = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
    private Application app;
    private CompetitionActivity activity;

    @Before
    public void setUp() {
        AppServer server = AppServer.shared();
        // Resets the shared server, so each test starts from the same three users and rows.
        server.reset();
        app = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(com.squareup.picasso.PicassoProvider.class);
        User me = server.addUser("13800000001", "123456", "我");
        User a = server.addUser("13800000002", "123456", "甲");
        User b = server.addUser("13800000003", "123456", "乙");
        // Giving me and 甲 the same group name makes them the family ranking.
        me.groupName = "家";
        a.groupName = "家";
        steps(me, 3000, 150);
        // Adds 50 kcal of training to my 150 kcal of steps, which gives the score of 200 asserted
        // later.
        me.rows("train").add(row("date", today + " 09:00:00", "times", "20", "kcal", "50", "type", "1"));
        steps(a, 1000, 100);
        steps(b, 5000, 300);
        // steps returns the map it stored, so changing the date here moves that row out of the
        // period; 乙 scores 300, not 1299.
        steps(b, 9000, 999).put("date", "2000-01-01 08:00:00"); // outside the period
        // Drops any earlier session cookie, so the login below starts a fresh session.
        MyApi.deleteCookie();
        // Logs in through the real API client; blockingFirst waits for the reply and its data
        // becomes the stored user.
        UserInfo.update(app, MyApi.service().login("13800000001", "123456", "APP").blockingFirst().getD());
    }

    private static Map<String, String> row(String... kv) {
        Map<String, String> m = new LinkedHashMap<>();
        // Reads the arguments as key, value pairs; an odd count throws
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < kv.length; i += 2) {
            m.put(kv[i], kv[i + 1]);
        }
        return m;
    }

    private Map<String, String> steps(User user, int count, int kcal) {
        Map<String, String> r = row("date", today + " 08:00:00", "count", "" + count, "all_kcal", "" + kcal);
        user.rows("sport.step").add(r);
        return r;
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // A wall-clock deadline, because the replies come from other threads rather than from the
        // looper alone.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Runs main-looper work due within 100 ms; the sleep gives background threads time to
            // deliver.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    /**
     * Depth-first search that returns the first RecyclerView under view, or null when there is
     * none.
     */
    private static RecyclerView find(View view) {
        if (view instanceof RecyclerView) {
            return (RecyclerView) view;
        }
        // The instanceof check in the loop condition stops the loop at leaf views without a cast.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            RecyclerView found = find(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The page's list once it holds size rows. */
    private RecyclerView list(int page, int size) throws InterruptedException {
        // The activity is built once per test, so switching pages keeps the same screen and its
        // fragments.
        if (activity == null) {
            activity = Robolectric.buildActivity(CompetitionActivity.class).setup().get();
        }
        // Pages are looked up by their index in the fragment manager's list.
        Fragment fragment = activity.getSupportFragmentManager().getFragments().get(page);
        RecyclerView rv = find(fragment.getView());
        // Waits until the adapter is set and holds exactly size items; the "all" list has four,
        // the own row plus three users.
        waitFor(() -> rv.getAdapter() != null && ((MultiTypeAdapter) rv.getAdapter()).getItems().size() == size);
        return rv;
    }

    private static CompetitionModel item(RecyclerView rv, int i) {
        return (CompetitionModel) ((MultiTypeAdapter) rv.getAdapter()).getItems().get(i);
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void rankingOrdersUsersByScoreWithOwnRowFirst() throws Exception {
        // Position 0 is the own row, and 1 to 3 are the ranking, highest score first.
        RecyclerView all = list(0, 4);
        assertEquals("我", item(all, 0).getTruename());
        assertEquals(200f, item(all, 0).getValue(), 0.01);
        assertEquals(item(all, 2).getGender(), item(all, 0).getGender()); // own row: the man the ranking shows
        String[] names = {"乙", "我", "甲"};
        float[] scores = {300, 200, 100};
        for (int i = 1; i <= 3; i++) {
            assertEquals(names[i - 1], item(all, i).getTruename());
            assertEquals(scores[i - 1], item(all, i).getValue(), 0.01);
        }
        assertEquals("1.5", item(all, 1).getStar());
        waitFor(() -> text(R.id.tv_number).contains("2"));
        assertEquals("超过了50%的用户", text(R.id.tv_progress));

        ((ViewPager) activity.findViewById(R.id.view_pager)).setCurrentItem(1);
        // Family ranking: own row plus me and 甲.
        RecyclerView family = list(1, 3);
        assertEquals("我", item(family, 1).getTruename());
        assertEquals("甲", item(family, 2).getTruename());
        waitFor(() -> text(R.id.tv_number).contains("1"));
        assertEquals("超过了100%的用户", text(R.id.tv_progress));
    }

    @Test
    public void likeShowsInTheDetailAndUnlikeTakesItBack() throws Exception {
        RecyclerView all = list(0, 4);
        // Position 1 is the top-ranked user, 乙, kept as the model object the adapter holds.
        CompetitionModel first = item(all, 1);
        all.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.iv_like).performClick();
        // Waits on that same object, so the like must be applied to the adapter's item in place.
        waitFor(first::is_like);
        assertEquals(1, first.getLike_number());
        // The row view must show the new count too, not only the model.
        waitFor(() -> "1".equals(((TextView) all.findViewHolderForAdapterPosition(1).itemView
                .findViewById(R.id.tv_like_count)).getText().toString()));

        // Clicking the row opens the detail screen for 乙.
        all.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(CompetitionDetailActivity.class.getName(), intent.getComponent().getClassName());
        CompetitionDetailActivity detail = Robolectric.buildActivity(CompetitionDetailActivity.class, intent).setup().get();
        TextView score = detail.findViewById(R.id.tv_score);
        waitFor(() -> score.getText().length() > 0);
        assertEquals("乙", ((TextView) detail.findViewById(R.id.tv_name)).getText().toString());
        assertEquals("300.0", score.getText().toString());
        // The rank is shown with two digits.
        assertEquals("01", ((TextView) detail.findViewById(R.id.tv_number)).getText().toString());
        // 5000 steps: the old 9000-step row is left out here too.
        assertEquals("5000", ((TextView) detail.findViewById(R.id.tv_steps)).getText().toString());
        assertEquals("1", ((TextView) detail.findViewById(R.id.tv_like_count)).getText().toString());
        // The liker list names the logged-in user.
        assertTrue(((TextView) detail.findViewById(R.id.like_view)).getText().toString().contains("我"));

        // The same heart clicked again withdraws the like.
        all.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.iv_like).performClick();
        waitFor(() -> !first.is_like());
        assertEquals(0, first.getLike_number());
        // A fresh request checks that the server, not only the screen, has dropped the like.
        assertFalse(MyApi.service().getRankingListNew(UserInfo.getUid(app), "all").blockingFirst().getD().get(0).is_like());
    }

    @Test
    public void expiredSessionGoesBackToLogin() throws Exception {
        // Without the session cookie, the screen's first request has no valid session.
        MyApi.deleteCookie();
        activity = Robolectric.buildActivity(CompetitionActivity.class).setup().get();
        Intent[] next = new Intent[1];
        // The one-element array lets the lambda keep the intent it took.
        waitFor(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals(LoginActivity.class.getName(), next[0].getComponent().getClassName());
        // The login screen gets the logged-in account, so the user need not type it again.
        assertEquals("13800000001", next[0].getStringExtra("account"));
    }
}
