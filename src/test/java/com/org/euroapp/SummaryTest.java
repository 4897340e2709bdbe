/*
 * Drives the Summary screen through the app's own views and checks what each report list and
 * detail dialog shows for the seeded work. Each test signs in as one role and opens the summary or
 * a report fragment. It then waits for the fragment's list to fill and compares joined view texts
 * with expected strings. Report lists replace the summary screen, so back returns to it before the
 * next button is pressed. Dialogs are read through Robolectric's latest-dialog shadow and
 * dismissed before moving on.
 */
package com.org.euroapp;

import static com.org.euroapp.ReportTest.row;
import static com.org.euroapp.ReportTest.texts;
import static com.org.euroapp.ReportTest.waitForList;
import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.org.euroapp.activities.MainActivity;
import com.org.euroapp.fragments.FragmentLeaveSummary;
import com.org.euroapp.fragments.FragmentProjectWorkSummaryList;
import com.org.euroapp.fragments.FragmentSummary;
import com.org.euroapp.fragments.FragmentSummaryOrderCollectionsList;
import com.org.euroapp.fragments.FragmentWorksheetList;

import java.time.LocalDate;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

public class SummaryTest extends AppTest {

    /**
     * Taps the menu icon, then blocks until the summary fragment is the shown one again.
     */
    private static void back(MainActivity main) {
        main.findViewById(R.id.iv_menu).performClick();
        waitUntil("the summary screen", () -> shown(main) instanceof FragmentSummary);
    }

    @Test
    public void summaryTotalsPerUserDealerAndCarpenter() {
        ReportTest.addWork();
        MainActivity main = logIn("asm1", "asm123");
        ReportTest.waitForUserLists(0, 3);
        openDrawerItem(main, "Summary");
        View summary = shown(main).getView();
        ViewGroup ses = summary.findViewById(R.id.ll_se_list);
        assertEquals("se1", ReportTest.label(ses, 0));
        // Ticks the first two SEs; the label check above pins se1 as the first.
        ses.getChildAt(0).performClick();
        ses.getChildAt(1).performClick();
        // Moves the from-date back two days so orders dated the day before yesterday fall in
        // range; the first detail row below carries that date.
        pickDate(summary.findViewById(R.id.img_from_date), LocalDate.now().minusDays(2));

        // se1's two orders at one dealer make one line; the dialog lists them by date.
        summary.findViewById(R.id.btn_orders).performClick();
        ListView orders = waitForList(main, FragmentSummaryOrderCollectionsList.class, 1);
        // The header totals cover every listed line; with a single line they equal that line's 35
        // kg and Rs 1800.
        assertEquals("35 kg. |  Rs. 1800", texts(shown(main).getView(), R.id.tv_total_orders, R.id.tv_total_collections));
        View line = row(orders, 0);
        assertEquals("Kiran (SE) | Dealer: Sharma Hardware | Total kg: 35 | Total Amount Rs.: 1800",
                texts(line, R.id.tv_user_name, R.id.tv_dealer_name, R.id.tv_total_kg, R.id.tv_total_amount));
        line.findViewById(R.id.iv_more).performClick();
        // The more icon opens a dialog, so the latest dialog is that one, and its list holds one
        // row per order.
        ListView detail = ShadowDialog.getLatestDialog().findViewById(R.id.lv_summary_detail);
        assertEquals(2, detail.getAdapter().getCount());
        assertEquals("Order Date:" + LocalDate.now().minusDays(2) + " | Total Kg : 10 | cash | Total Amount (Rs.) :300",
                texts(row(detail, 0), R.id.txt_collection_date, R.id.tv_kg, R.id.txtCollectionCount, R.id.tv_total_amount));

        // bde1's project work, per dealer and carpenter.
        ShadowDialog.getLatestDialog().dismiss();
        back(main);
        summary.findViewById(R.id.btn_project_work).performClick();
        ListView works = waitForList(main, FragmentProjectWorkSummaryList.class, 1);
        assertEquals("60 kg.", ((TextView) shown(main).getView().findViewById(R.id.tv_total_orders)).getText().toString());
        line = row(works, 0);
        assertEquals("Meena(BDE) | Carpenter: Ramesh Kumar | Dealer: Sharma Hardware | Total KG: 60",
                texts(line, R.id.tv_user_name, R.id.tv_carpenter_name, R.id.tv_dealer_name, R.id.tv_total_kg));
        line.findViewById(R.id.iv_more).performClick();
        // Kept in a variable so the same dialog can be dismissed after its row is read.
        Dialog dialog = ShadowDialog.getLatestDialog();
        detail = dialog.findViewById(R.id.lv_summary_detail);
        assertEquals("Order Date:" + LocalDate.now() + " | Total Kg : 60 | Total Products: 1",
                texts(row(detail, 0), R.id.txt_collection_date, R.id.tv_kg, R.id.tv_product_qty));

        // Worksheets of se1 (today, yesterday) and bde1 (yesterday).
        dialog.dismiss();
        back(main);
        summary.findViewById(R.id.btn_worksheet).performClick();
        waitForList(main, FragmentWorksheetList.class, 3);
        // One header total over the three worksheets.
        assertEquals("Rs. 2520", ((TextView) shown(main).getView().findViewById(R.id.tv_total_orders)).getText().toString());
    }

    @Test
    public void rsmTickingAnotherAsmEmptiesTheSeChoiceOnScreen() {
        MainActivity main = logIn("rsm1", "rsm123");
        ReportTest.waitForUserLists(2, 6);
        openDrawerItem(main, "Summary");
        View summary = shown(main).getView();
        ViewGroup asms = summary.findViewById(R.id.ll_asm_list);
        // Ticks the first ASM, then one SE under it, so the SE field shows a count of one.
        asms.getChildAt(0).performClick();
        ((ViewGroup) summary.findViewById(R.id.ll_se_list)).getChildAt(0).performClick();
        assertEquals("1 SE selected", ((TextView) summary.findViewById(R.id.ed_se)).getText().toString());
        // Ticking a second ASM changes the ASM choice, and the SE field goes back to its prompt
        // text.
        asms.getChildAt(1).performClick();
        assertEquals("Select SE", ((TextView) summary.findViewById(R.id.ed_se)).getText().toString());
    }

    @Test
    public void bdeSummaryHasNoOrdersPart() {
        ReportTest.addWork();
        MainActivity main = logIn("bde1", "bde123");
        openDrawerItem(main, "Summary");
        View summary = shown(main).getView();
        // A BDE's summary hides both the orders section and the SE picker.
        assertEquals(View.GONE, summary.findViewById(R.id.llOrder).getVisibility());
        assertEquals(View.GONE, summary.findViewById(R.id.rl_se).getVisibility());
        summary.findViewById(R.id.btn_project_work).performClick();
        ListView works = waitForList(main, FragmentProjectWorkSummaryList.class, 1);
        // Only the user and total columns are compared for the BDE's own row.
        assertEquals("Meena(BDE) | Total KG: 60", texts(row(works, 0), R.id.tv_user_name, R.id.tv_total_kg));
    }

    @Test
    public void leaveAcrossAMonthEndCountsItsDays() {
        PendingDaysTest.addLeave(4, LocalDate.of(2025, 1, 30));
        // Moves the seeded leave's end into February so its span crosses the January month end. 30
        // and 31 January plus 1 and 2 February give the 4 days expected below, counted
        // inclusively.
        StubServer.store().leaves.get(0).addProperty("leave_to_date", "2025-02-02");
        MainActivity main = logIn("se1", "se123");
        // Opens the leave summary directly rather than through the drawer.
        main.replaceFragment(new FragmentLeaveSummary(), "LEAVE_SUMMARY");
        // Waits for exactly one row, the leave just changed.
        waitUntil("the leave list", () -> shown(main) instanceof FragmentLeaveSummary && shown(main).getView() != null
                && ((ListView) shown(main).getView().findViewById(R.id.lv_leaves)).getAdapter() != null
                && ((ListView) shown(main).getView().findViewById(R.id.lv_leaves)).getAdapter().getCount() == 1);
        View leave = row(shown(main).getView().findViewById(R.id.lv_leaves), 0);
        // The screen shows dates day first, though the store holds them year first.
        assertEquals("30-01-2025 To: 02-02-2025 | Days: 4", texts(leave, R.id.tv_leave_dates, R.id.tv_days));
    }

    @Test
    public void summaryOrdersOpenedWithoutAUserIdShowTheSignedInUsersOrders() {
        ReportTest.addWork();
        MainActivity main = logIn("se1", "se123");
        Bundle bundle = new Bundle();
        bundle.putString("from", "report");
        // An empty user id is the case under test. The totals expected below are the same 35 kg
        // and Rs 1800 as in the asm1 summary, which are se1's orders.
        bundle.putString("user_type_id", "");
        // Same two-days-back start as the summary test, so the same orders fall in range.
        bundle.putString("from_date", LocalDate.now().minusDays(2).toString());
        bundle.putString("to_date", LocalDate.now().toString());
        FragmentSummaryOrderCollectionsList orders = new FragmentSummaryOrderCollectionsList();
        orders.setArguments(bundle);
        main.replaceFragment(orders, "Summary");
        waitForList(main, FragmentSummaryOrderCollectionsList.class, 1);
        assertEquals("35 kg. |  Rs. 1800", texts(shown(main).getView(), R.id.tv_total_orders, R.id.tv_total_collections));
    }
}
