/*
 * Checks the dashboard an RSM sees after login: one row per ASM with collection, quantity and
 * visit totals over a date range. The from-date picker re-queries those totals, and tapping a row
 * opens that ASM's own team. ReportTest.addWork seeds the orders first.
 */
package com.org.euroapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.org.euroapp.activities.MainActivity;
import com.org.euroapp.fragments.FragmentDashboardNew;

import java.time.LocalDate;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class DashboardTest extends AppTest {

    /**
     * The list lives in the shown fragment's view, so it is looked up again after each fragment
     * change.
     */
    private static ListView list(MainActivity main) {
        return shown(main).getView().findViewById(R.id.lv_order_collection_detail);
    }

    /** The texts of one dashboard row, as the list shows it. */
    private static String row(MainActivity main, int position) {
        ListView list = list(main);
        // Passing null as the recycled view makes the adapter build a fresh row, so the four texts
        // are read without the list laying itself out.
        View row = list.getAdapter().getView(position, null, list);
        StringBuilder text = new StringBuilder();
        for (int id : new int[] {R.id.tv_user_name, R.id.tv_amt, R.id.tv_qnty, R.id.tv_visit}) {
            text.append(((TextView) row.findViewById(id)).getText()).append(" | ");
        }
        return text.toString();
    }

    private static void waitForRows(MainActivity main, String first) {
        // Rows arrive asynchronously after each fragment change or date pick. Matching the first
        // row's prefix waits for the new totals, not just for any rows.
        waitUntil("the dashboard rows", () -> shown(main) instanceof FragmentDashboardNew
                && shown(main).getView() != null && list(main).getAdapter().getCount() > 0
                && row(main, 0).startsWith(first));
    }

    @Test
    public void dashboardShowsTheTeamBelowAndFollowsTheDates() {
        ReportTest.addWork();
        MainActivity main = logIn("rsm1", "rsm123");
        waitForRows(main, "asm1 (ASM) | Total Collection: 1500 |");
        assertEquals(2, list(main).getAdapter().getCount());
        // asm1's team: se1's cash order (25 kg) and bde1's project work (60 kg).
        assertEquals("asm1 (ASM) | Total Collection: 1500 | Total Quantity: 85 | No. of visit: 2 | ", row(main, 0));
        assertEquals("asm2 (ASM) | Total Collection: 2000 | Total Quantity: 10 | No. of visit: 1 | ", row(main, 1));

        // From three days back: se1's older order counts too.
        View root = shown(main).getView();
        // Moving the from date three days back brings in se1's older order: asm1 goes from 1500 to
        // 1800 collected, 85 to 95 quantity and 2 to 3 visits.
        pickDate(root.findViewById(R.id.img_from_date), LocalDate.now().minusDays(3));
        waitForRows(main, "asm1 (ASM) | Total Collection: 1800 |");
        assertEquals("asm1 (ASM) | Total Collection: 1800 | Total Quantity: 95 | No. of visit: 3 | ", row(main, 0));

        // A from date after the to date is refused and the field keeps its date.
        String from = ((EditText) root.findViewById(R.id.ed_from_date)).getText().toString();
        // A from date after today is refused with a toast, and the field keeps the previous date.
        pickDate(root.findViewById(R.id.img_from_date), LocalDate.now().plusDays(1));
        assertEquals("From Date cannot be greater than To Date.", ShadowToast.getTextOfLatestToast());
        assertEquals(from, ((EditText) root.findViewById(R.id.ed_from_date)).getText().toString());

        // Tapping the ASM opens its own dashboard: its SEs, same dates.
        list(main).getAdapter().getView(0, null, list(main)).performClick();
        waitForRows(main, "se1 (SE) |");
        assertEquals("asm1 (ASM)", ((TextView) main.findViewById(R.id.tv_title)).getText().toString());
        ListAdapter team = list(main).getAdapter();
        assertEquals(3, team.getCount());
        assertEquals("se1 (SE) | Total Collection: 1800 | Total Quantity: 35 | No. of visit: 2 | ", row(main, 0));
        assertTrue(row(main, 1), row(main, 1).startsWith("bde1 (SE) | Total Collection: 0 | Total Quantity: 60 |"));
    }
}
