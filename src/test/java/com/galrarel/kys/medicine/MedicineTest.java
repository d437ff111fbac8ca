/*
 * Drives the medicine screens against a reset app server with a logged-in user: MedicineActivity
 * hosts the latest list and the plan fragments, and MedicineDetailActivity is the add and edit
 * form it starts for a result. The detail and save helpers work as a pair: detail peeks at the
 * pending request intent to build the form, and save takes that same intent, submits the form and
 * hands the result back to MedicineActivity. Requests finish off the main thread, so waitFor keeps
 * idling the main looper while polling a condition. Other helpers tap list dialogs, pick dates,
 * read list rows by building their views, and find fragments by class.
 */
package com.galrarel.kys.medicine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.galrarel.kys.R;
import com.galrarel.kys.UserInfo;
import com.galrarel.kys.api.MyApi;
import com.galrarel.kys.model.MedicineModel;
import com.galrarel.kys.server.AppServer;
import com.galrarel.kys.server.MedicineEndpoints;
import com.galrarel.kys.server.User;
import com.squareup.picasso.PicassoProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class MedicineTest {

    private User user;

    @Before
    public void setUp() {
        Robolectric.setupContentProvider(PicassoProvider.class);
        AppServer server = AppServer.shared();
        server.reset();
        user = server.addUser("13800000014", "123456", "Medicine");
        // The login answer is stored with UserInfo so the screens' requests run as this user.
        UserInfo.update(RuntimeEnvironment.getApplication(),
                MyApi.service().login(user.mobile, user.password, "APP").blockingFirst().getD());
    }

    // Me1: a medicine added through the detail screen shows in the list; editing replaces it; a long press deletes it
    @Test
    public void medicineIsAddedEditedAndDeleted() {
        MedicineActivity medicine = Robolectric.buildActivity(MedicineActivity.class).setup().get();
        MedicineLatestFragment latest = fragment(medicine, MedicineLatestFragment.class);
        waitFor(() -> !latest.isLoading());
        ListView list = latest.getView().findViewById(R.id.list);
        assertEquals(1, list.getAdapter().getCount()); // the header only

        latest.onOptionsItemSelected(new RoboMenuItem(R.id.action_add));
        MedicineDetailActivity add = detail(medicine);
        choose(add, R.id.tv_type, 0);     // 降压药
        choose(add, R.id.tv_name, 1);     // 氨氯地平
        edit(add, R.id.et_way, "每日一次，每次一片");
        // DatePicker months are 0-based, so month 0 and day 9 show below as 2026-01-09.
        pickDate(add, 2026, 0, 9);
        edit(add, R.id.et_no_use, "5片");
        choose(add, R.id.tv_compliance, 0);
        edit(add, R.id.et_place, "社区医院");
        save(medicine, add);
        waitFor(() -> list.getAdapter().getCount() == 2);
        assertEquals("氨氯地平", text(list, 1, R.id.tv_medicine_title));
        assertEquals("开始服用：2026-01-09", text(list, 1, R.id.tv_start_time));
        assertEquals("完全依从", text(list, 1, R.id.tv_compliance));
        // Reads the record back from the server rather than the list, to check what was sent: the
        // chosen type and drug, the filled no-use field, and an empty have-use field, which the
        // form never set.
        MedicineModel kept = MyApi.service().getFutureMedicinesList().blockingFirst().getD().get(0);
        assertEquals(102, kept.getDrugId());
        assertEquals("降压药", kept.getType());
        assertEquals("", kept.getHave_use());
        assertEquals("5片", kept.getNo_use());

        // a tap opens the record with type and name locked; saving replaces it under the same id
        list.performItemClick(null, 1, 0);
        MedicineDetailActivity change = detail(medicine);
        assertFalse(change.findViewById(R.id.tv_type).isEnabled());
        assertEquals("2026-01-09", ((TextView) change.findViewById(R.id.tv_start_time)).getText().toString());
        edit(change, R.id.et_way, "每日两次");
        choose(change, R.id.tv_compliance, 1);
        save(medicine, change);
        waitFor(() -> "用法：每日两次".equals(text(list, 1, R.id.tv_way)));
        assertEquals("部分依从", text(list, 1, R.id.tv_compliance));
        // A single record with the first id shows that the edit replaced the record rather than
        // adding another.
        List<MedicineModel> onServer = MyApi.service().getFutureMedicinesList().blockingFirst().getD();
        assertEquals(1, onServer.size());
        assertEquals(kept.getId(), onServer.get(0).getId());
        assertEquals("每日两次", onServer.get(0).getWay());

        // a long press asks, naming the medicine; delete removes it on the server and from the list
        list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("氨氯地平", ((TextView) dialog.findViewById(R.id.tv_tips)).getText().toString());
        dialog.findViewById(R.id.tv_delete).performClick();
        waitFor(() -> list.getAdapter().getCount() == 1);
        assertTrue(MyApi.service().getFutureMedicinesList().blockingFirst().getD().isEmpty());
    }

    // a delete the server refuses (the record is gone already) shows its message and keeps the row
    @Test
    public void refusedDeleteKeepsTheRow() {
        // Creates the record through the API instead of the form and deletes it on the server
        // below, so the list still shows a row the server no longer has.
        Map<String, String> form = new HashMap<>();
        form.put("uid", user.uid);
        form.put("type_id", "301");
        form.put("way", "每晚一片");
        form.put("start_time", "2026-12-01");
        form.put("compliance_id", "1");
        form.put("place", "药店");
        int id = MyApi.service().setMedicinesDetails(form).blockingFirst().getD().getServiceId();
        MedicineActivity medicine = Robolectric.buildActivity(MedicineActivity.class).setup().get();
        MedicineLatestFragment latest = fragment(medicine, MedicineLatestFragment.class);
        ListView list = latest.getView().findViewById(R.id.list);
        waitFor(() -> list.getAdapter().getCount() == 2);
        assertTrue(MyApi.service().delMedicinesDetails(id + "").blockingFirst().isSuccess());

        list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_delete).performClick();
        // The refusal shows the server's own message, and the list keeps the header plus the one
        // row.
        waitFor(() -> "记录不存在".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("阿托伐他汀", text(list, 1, R.id.tv_medicine_title));
    }

    // each required field is asked for in turn; a new type clears the drug chosen before; nothing is sent
    @Test
    public void missingRequiredFieldsAreRefused() {
        // Built with no request intent, so the form opens as a new record.
        MedicineDetailActivity add = Robolectric.buildActivity(MedicineDetailActivity.class).setup().get();
        waitFor(() -> !add.isLoading());
        // Each refused call meets the next required field in order (type, drug, way, start date,
        // compliance, place); filling one moves the message on to the next.
        refused(add, "请选择类型");
        choose(add, R.id.tv_type, 1);
        refused(add, "请选择药品");
        choose(add, R.id.tv_name, 0);
        // Choosing another type after a drug empties the drug field, so the drug is asked for
        // again.
        choose(add, R.id.tv_type, 2);
        assertEquals("", ((TextView) add.findViewById(R.id.tv_name)).getText().toString());
        refused(add, "请选择药品");
        choose(add, R.id.tv_name, 0);
        refused(add, "请输入使用方法");
        edit(add, R.id.et_way, "每晚一片");
        refused(add, "请选择开始时间");
        // Month 11 is December in the 0-based DatePicker.
        pickDate(add, 2026, 11, 1);
        refused(add, "请选择服用依从性");
        choose(add, R.id.tv_compliance, 2);
        refused(add, "请输入采购地点");
        // No refused save reached the server.
        assertTrue(MyApi.service().getFutureMedicinesList().blockingFirst().getD().isEmpty());
    }

    // Me2: the newest plan and the history, a page of 20 and the rest on load more
    @Test
    public void planShowsTheNewestAndPagedHistory() {
        // Twenty one-item plans for 1 to 20 October, then a newer two-item plan on 1 November, so
        // the newest plan and the history pages can be told apart.
        for (int day = 1; day <= 20; day++) {
            MedicineEndpoints.addPlan(user, String.format("2026-10-%02d", day), "", new String[]{"二甲双胍", "早餐后", "1片"});
        }
        MedicineEndpoints.addPlan(user, "2026-11-01", "饭后服用",
                new String[]{"二甲双胍", "早餐后", "1片"}, new String[]{"阿托伐他汀", "睡前", "1片"});
        MedicineActivity medicine = Robolectric.buildActivity(MedicineActivity.class).setup().get();
        medicine.findViewById(R.id.rb_plan).performClick();
        MedicineSchemeFragment scheme = fragment(medicine, MedicineSchemeFragment.class);
        MedicineSchemeNewestFragment newest = child(scheme, MedicineSchemeNewestFragment.class);
        // The total counts the newest plan's two drugs; the list holds just those two rows, so
        // position 1 is the second drug.
        waitFor(() -> "合计:2".equals(((TextView) newest.getView().findViewById(R.id.tv_total)).getText().toString()));
        ListView rows = newest.getView().findViewById(R.id.list);
        assertEquals(2, rows.getAdapter().getCount());
        assertEquals("睡前", text(rows, 1, R.id.tv_time));

        MedicineSchemeHistoryFragment history = child(scheme, MedicineSchemeHistoryFragment.class);
        // The history page is not the selected tab, so its visible hint is set by hand before its
        // rows are awaited.
        history.setUserVisibleHint(true);
        ListView plans = history.getView().findViewById(R.id.list);
        // With 21 plans the first page holds 20, newest first, so position 1 is 1 November.
        waitFor(() -> plans.getAdapter().getCount() == 20 + 2); // 20 plans, the pull header and the load-more footer
        assertEquals("2026-11-01", text(plans, 1, R.id.tv_date));
        ListAdapter adapter = plans.getAdapter();
        // Builds and clicks the footer, the adapter's last item, to ask for the next page;
        // afterwards the one remaining plan, 1 October, sits at position 21.
        adapter.getView(adapter.getCount() - 1, null, plans).performClick();
        waitFor(() -> plans.getAdapter().getCount() == 21 + 2);
        assertEquals("2026-10-01", text(plans, 21, R.id.tv_date));
    }

    /**
     * Peeks rather than takes the pending request, so save can later take the same intent and pass
     * it to receiveResult.
     */
    private static MedicineDetailActivity detail(MedicineActivity medicine) {
        Intent request = shadowOf(medicine).peekNextStartedActivityForResult().intent;
        MedicineDetailActivity detail = Robolectric.buildActivity(MedicineDetailActivity.class, request).setup().get();
        waitFor(() -> !detail.isLoading());
        return detail;
    }

    /**
     * Takes the request, clicks save, waits for the form to finish with RESULT_OK, then delivers
     * the result intent to MedicineActivity; the list waits that follow come after this delivery.
     */
    private static void save(MedicineActivity medicine, MedicineDetailActivity detail) {
        Intent request = shadowOf(medicine).getNextStartedActivityForResult().intent;
        detail.findViewById(R.id.ib_action).performClick();
        waitFor(detail::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
        shadowOf(medicine).receiveResult(request, Activity.RESULT_OK, shadowOf(detail).getResultIntent());
    }

    /**
     * Clicks save, runs pending main-looper work and expects the given toast with the form still
     * open.
     */
    private static void refused(MedicineDetailActivity detail, String toast) {
        detail.findViewById(R.id.ib_action).performClick();
        idle();
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
        assertFalse(detail.isFinishing());
    }

    /** Taps the field and picks the item at position in its list dialog. */
    private static void choose(Activity activity, int field, int position) {
        activity.findViewById(field).performClick();
        // The cast requires the field to open an AlertDialog with a list; its item is clicked
        // directly.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getListView().performItemClick(null, position, position);
        idle();
    }

    private static void pickDate(Activity activity, int year, int month, int day) {
        activity.findViewById(R.id.tv_start_time).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((DatePicker) dialog.findViewById(R.id.date_picker)).updateDate(year, month, day);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    private static void edit(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    private static String text(ListView list, int position, int id) {
        // Builds a fresh row view from the adapter, so the adapter's data is read even for rows
        // not laid out.
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static <T extends Fragment> T fragment(MedicineActivity activity, Class<T> type) {
        return find(activity.getSupportFragmentManager().getFragments(), type);
    }

    private static <T extends Fragment> T child(Fragment parent, Class<T> type) {
        return find(parent.getChildFragmentManager().getFragments(), type);
    }

    /**
     * Returns the first fragment of the type in the list, or fails the test naming the missing
     * type.
     */
    private static <T extends Fragment> T find(List<Fragment> fragments, Class<T> type) {
        for (Fragment f : fragments) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Polls at most 1500 times, idling the main looper and sleeping 10 ms each round, so about 15
     * s plus idle work; the final assert fails if the condition still does not hold, and
     * interruption becomes an AssertionError so callers need no throws clause.
     */
    private static void waitFor(BooleanSupplier condition) {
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
