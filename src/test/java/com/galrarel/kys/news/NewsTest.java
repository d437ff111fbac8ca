/*
 * Drives the News tab of MainActivity under Robolectric against the shared AppServer, seeded with
 * 45 articles, and checks the first page, loading more pages, pull to refresh and opening an
 * article. Every test starts with openNewsTab, which sets the list field that items, title and
 * scrollToEnd read, so those helpers only work after it has run. waitFor polls a condition while
 * advancing the main looper, so responses from background threads can be delivered. Rows are read
 * from the MultiTypeAdapter behind the list and cast to NewsModel.
 */
package com.galrarel.kys.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.webkit.WebView;

import com.galrarel.kys.MainActivity;
import com.galrarel.kys.R;
import com.galrarel.kys.model.NewsModel;
import com.galrarel.kys.server.AppServer;
import com.galrarel.kys.server.Envelope;
import com.galrarel.kys.server.NewsEndpoints;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

/** The News tab's paged list (first page, more pages up to maxPage, pull to refresh) and an article. */
@RunWith(RobolectricTestRunner.class)
public class NewsTest {
    /**
     * One instance is shared by all tests, so setUp resets it before seeding.
     */
    private AppServer server;
    private SwipeMenuRecyclerView list;

    @Before
    public void setUp() {
        // shared returns the same server each time, so reset comes before seeding; otherwise
        // earlier data would add to the 45 articles counted here.
        server = AppServer.shared();
        server.reset();
        // the host creates no library provider by itself; Picasso.get() takes its context from this one
        Robolectric.setupContentProvider(com.squareup.picasso.PicassoProvider.class);
        // Articles are added oldest first, and title(0) is expected to be 标题45, so the list is
        // newest first: page one holds 45 to 26, page two 25 to 6, page three 5 to 1.
        for (int i = 1; i <= 45; i++) { // 3 pages of 20: 20, 20, 5
            NewsEndpoints.addArticle(server, "标题" + i, "简介" + i, "", "正文" + i);
        }
    }

    /**
     * Polls for up to 15 s of wall time and fails with "timed out" after that.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // idleFor runs main-looper tasks due within the next 100 ms of looper time, and the
            // short sleep gives background threads real time to post their results.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    private List<?> items() {
        // getOriginAdapter gives the MultiTypeAdapter the app set, whose item list is the data
        // being checked; scrolling uses getAdapter's count instead.
        return ((me.drakeet.multitype.MultiTypeAdapter) list.getOriginAdapter()).getItems();
    }

    private String title(int i) {
        return ((NewsModel) items().get(i)).getTitle();
    }

    /** Scrolls to the end of the list and waits for the list to reach size. */
    private void scrollToEnd(int size) throws InterruptedException {
        // Scrolling to the last row is what asks for the next page; waiting for the exact size
        // makes a page with too many or too few rows fail by timeout.
        list.smoothScrollToPosition(list.getAdapter().getItemCount() - 1);
        waitFor(() -> items().size() == size);
    }

    private MainActivity openNewsTab() throws InterruptedException {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Clicking rb_info switches to the News tab, and the list is looked up only after that.
        main.findViewById(R.id.rb_info).performClick();
        list = main.findViewById(R.id.list);
        // 20 rows are exactly one page.
        waitFor(() -> items().size() == 20);
        return main;
    }

    @Test
    public void firstPageShowsItsTitlesAndARowOpensTheArticle() throws Exception {
        MainActivity main = openNewsTab();
        assertEquals("标题45", title(0));
        assertEquals("标题26", title(19));
        // Rows exist as child views only after layout, so this waits for one before clicking.
        waitFor(() -> list.getChildCount() > 0);
        list.getChildAt(0).performClick();
        // Robolectric records the intent instead of starting the activity, so NewsDetailActivity
        // is built by hand from it.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(NewsDetailActivity.class.getName(), intent.getComponent().getClassName());
        NewsDetailActivity detail = Robolectric.buildActivity(NewsDetailActivity.class, intent).setup().get();
        String url = shadowOf((WebView) detail.findViewById(R.id.web)).getLastLoadedUrl();
        // The detail page must load a URL from the server, not inline HTML.
        assertTrue(url, url.startsWith(server.url()));
        // Fetches the page over HTTP and checks that it holds the body of the newest article,
        // which is row 0.
        try (InputStream in = new URL(url).openStream()) {
            String page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            assertTrue(url + page, page.contains("正文45"));
        }
    }

    @Test
    public void loadingMoreAppendsPagesUntilMaxPageAndPullReloadsPageOne() throws Exception {
        openNewsTab();
        // 40 rows means pages one and two; row 39 is 45 minus 39, giving 标题6.
        scrollToEnd(40);
        assertEquals("标题6", title(39));
        scrollToEnd(45);
        assertEquals("标题1", title(44));
        // page 3 was maxPage: scrolling to the end again asks for no page 4 (which would now hold 5)
        for (int i = 0; i < 20; i++) {
            // With 65 articles, a page 4 of 20 would exist and would return 5 rows.
            NewsEndpoints.addArticle(server, "后来" + i, "", "", "");
        }
        list.scrollToPosition(0);
        list.smoothScrollToPosition(list.getAdapter().getItemCount() - 1);
        // A fixed 20 rounds of about 120 ms each, since waitFor cannot wait for something that
        // must not happen.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        // Still 45 after the new articles, so no fourth page was requested.
        assertEquals(45, items().size());

        NewsEndpoints.addArticle(server, "新标题", "新简介", "", "新正文");
        // The list's parent is the SwipeRefreshLayout that owns the refresh listener.
        SwipeRefreshLayout refresh = (SwipeRefreshLayout) list.getParent();
        // The listener sits in the private field mListener; reflection lets the test call
        // onRefresh directly instead of making a swipe gesture.
        java.lang.reflect.Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(refresh)).onRefresh();
        waitFor(() -> "新标题".equals(title(0)));
        // The refresh replaces the list with page one only, 20 rows, with the newest article
        // first.
        assertEquals(20, items().size());

        // a refused refresh keeps the list and shows the server's message
        server.getOpen("get/article/list", call -> Envelope.fail("维护中"));
        // The failing handler is overridden on the shared server, so the finally block puts the
        // normal one back.
        try {
            // Setting refreshing first means that waiting for isRefreshing to turn false proves
            // the failure path has run.
            refresh.setRefreshing(true);
            ((SwipeRefreshLayout.OnRefreshListener) listener.get(refresh)).onRefresh();
            waitFor(() -> !refresh.isRefreshing());
            assertEquals("维护中", ShadowToast.getTextOfLatestToast());
            assertEquals(20, items().size());
        } finally {
            // Registers the article endpoints again, undoing the getOpen override for later tests.
            NewsEndpoints.register(server);
        }
    }
}
