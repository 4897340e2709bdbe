/*
 * Tests the pending-days flow for the sepend login, whose earlier days have no report yet. The
 * dashboard raises an alert whose OK opens a screen with a date spinner and a type spinner. Next
 * opens the order, leave or project work screen already set to that date, or, for Holiday, records
 * the day at once. After each success message the app asks whether to add another report for the
 * same date. The asserts show which days are then left in the date list, or that the dashboard
 * follows. Order-screen helpers come from OrderCollectionTest.
 */
package com.org.euroapp;

import static com.org.euroapp.OrderCollectionTest.addDealer;
import static com.org.euroapp.OrderCollectionTest.chooseCollection;
import static com.org.euroapp.OrderCollectionTest.fillOrder;
import static com.org.euroapp.OrderCollectionTest.orderScreen;
import static com.org.euroapp.OrderCollectionTest.submit;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.org.euroapp.activities.MainActivity;
import com.org.euroapp.fragments.FragmentAddLeave;
import com.org.euroapp.fragments.FragmentAddOrderCollection;
import com.org.euroapp.fragments.FragmentAddProjectWork;
import com.org.euroapp.fragments.FragmentDashboardNew;
import com.org.euroapp.fragments.FragmentFillPendingOrder;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** sepend was created 3 days ago: the 3 days up to yesterday are pending. */
public class PendingDaysTest extends AppTest {

    @Test
    public void orderForAPendingDayIsLockedToItAndTheDayLeavesTheList() {
        // User id 10 is sepend's id, the same one addLeave uses, so the dealer appears in that
        // login's list.
        addDealer(10, "Jai Traders", "Gupta");
        MainActivity main = logIn("sepend", "pend123");
        FragmentFillPendingOrder pending = openPendingScreen(main);
        // "Select Date" comes first, then the pending days from oldest to newest.
        assertEquals(Arrays.asList("Select Date", day(3), day(2), day(1)), dates(pending));

        choose(pending, day(3), "Order");
        waitUntil("the order screen", () -> shown(main) instanceof FragmentAddOrderCollection);
        FragmentAddOrderCollection screen = orderScreen(main);
        assertEquals(day(3), text(screen.getView(), R.id.ed_date));
        // The date picker is disabled, so the order stays on the chosen pending day.
        assertFalse(screen.getView().findViewById(R.id.img_add_date).isEnabled());
        View collection = fillOrder(screen, "Jai Traders-Gupta", "12");
        // Position 3 needs no amount or cheque; its remark is sent as nc_remark.
        chooseCollection(collection, 3);
        type(collection, R.id.ed_add_remark, "Shop closed early");
        submit(screen, "Order added successfully");
        JsonObject sent = StubServer.store().orders.get(0);
        // The screen shows dd-MM-yyyy while the request carries the ISO yyyy-MM-dd form.
        assertEquals(LocalDate.now().minusDays(3).toString(), sent.get("order_date").getAsString());
        assertEquals("Shop closed early", sent.get("nc_remark").getAsString());

        answerSameDateQuestion("No");
        // The pending screen comes back as a new fragment instance, and day 3 is no longer listed.
        waitUntil("the pending screen again", () -> shown(main) instanceof FragmentFillPendingOrder
                && shown(main) != pending);
        assertEquals(Arrays.asList("Select Date", day(2), day(1)), dates(shown(main)));
    }

    @Test
    public void leaveForAPendingDayThenTheSameDateQuestion() {
        // A leave already stored for three days ago removes day 3 from the pending list from the
        // start.
        addLeave(10, LocalDate.now().minusDays(3));
        MainActivity main = logIn("sepend", "pend123");
        FragmentFillPendingOrder pending = openPendingScreen(main);
        assertEquals(Arrays.asList("Select Date", day(2), day(1)), dates(pending));

        sendLeave(main, pending, day(2));
        // Index 0 is the seeded leave, so the leave just sent is at index 1; it covers only the
        // chosen day.
        JsonObject leave = StubServer.store().leaves.get(1);
        assertEquals(LocalDate.now().minusDays(2).toString(), leave.get("leave_from_date").getAsString());
        assertEquals(LocalDate.now().minusDays(2).toString(), leave.get("leave_to_date").getAsString());
        // Yes opens a new pending screen on which day 2 is still listed.
        answerSameDateQuestion("Yes");
        waitUntil("the pending screen with the same date", () -> shown(main) instanceof FragmentFillPendingOrder
                && shown(main) != pending);
        FragmentFillPendingOrder again = (FragmentFillPendingOrder) shown(main);
        assertEquals(Arrays.asList("Select Date", day(2), day(1)), dates(again));

        sendLeave(main, again, day(1));
        answerSameDateQuestion("No");
        // After a leave for day 1 and the answer No, the app goes to the dashboard instead of the
        // pending screen.
        waitUntil("the dashboard, nothing left pending", () -> shown(main) instanceof FragmentDashboardNew);
    }

    @Test
    public void holidayForAPendingDayLeavesTheList() {
        MainActivity main = logIn("sepend", "pend123");
        FragmentFillPendingOrder pending = openPendingScreen(main);
        // Holiday sends a record without opening another screen: an order for that date with an
        // empty dealer.
        choose(pending, day(1), "Holiday");
        waitUntil("the holiday message", () -> "Holiday data added successfully.".equals(message()));
        JsonObject sent = StubServer.store().orders.get(0);
        assertEquals(LocalDate.now().minusDays(1).toString(), sent.get("order_date").getAsString());
        assertEquals("", sent.get("dealer").getAsString());

        answerSameDateQuestion("No");
        // Here the same pending fragment reloads its dates in place, so the wait checks for three
        // entries (placeholder plus two days).
        waitUntil("the re-read dates", () -> dates(pending).size() == 3);
        assertEquals(Arrays.asList("Select Date", day(3), day(2)), dates(pending));
    }

    @Test
    public void projectWorkForAPendingDayOpensOnThatDate() {
        MainActivity main = logIn("sepend", "pend123");
        FragmentFillPendingOrder pending = openPendingScreen(main);
        choose(pending, day(2), "Project Work");
        waitUntil("the project work screen", () -> shown(main) instanceof FragmentAddProjectWork
                && shown(main).getView().findViewById(R.id.ed_date) != null);
        assertEquals(day(2), text(shown(main).getView(), R.id.ed_date));
    }

    @Test
    public void pendingScreenNeedsADateAndAType() {
        MainActivity main = logIn("sepend", "pend123");
        FragmentFillPendingOrder pending = openPendingScreen(main);
        // Each placeholder is refused with its own toast and the pending screen stays shown.
        choose(pending, "Select Date", "Leave");
        assertEquals("Please select date.", ShadowToast.getTextOfLatestToast());
        choose(pending, day(1), "Select Order Type");
        assertEquals("Please select order type.", ShadowToast.getTextOfLatestToast());
        assertEquals(pending, shown(main));
    }

    // ---- helpers

    static String day(int daysAgo) {
        // Formats a past day as dd-MM-yyyy, the form used by the spinner and the date fields; for
        // example, day(1) is yesterday.
        return LocalDate.now().minusDays(daysAgo).format(DateTimeFormatter.ofPattern("dd-MM-yyyy"));
    }

    static void addLeave(int userId, LocalDate date) {
        // The stored leave covers the single given date, with the date as both from and to.
        JsonObject l = new JsonObject();
        l.addProperty("leave_id", StubServer.store().nextId());
        l.addProperty("user_id", userId);
        l.addProperty("leave_from_date", date.toString());
        l.addProperty("leave_to_date", date.toString());
        l.addProperty("leave_remark", "Sick");
        l.addProperty("created_date", date + " 09:00:00");
        StubServer.store().leaves.add(l);
    }

    /** The dashboard's pending alert, answered OK. */
    static FragmentFillPendingOrder openPendingScreen(MainActivity main) {
        // The alert's text is matched only on "pending day", then OK is pressed to open the
        // pending screen.
        waitUntil("the pending alert", () -> message() != null && message().contains("pending day"));
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_button).performClick();
        waitUntil("the pending screen", () -> shown(main) instanceof FragmentFillPendingOrder);
        return (FragmentFillPendingOrder) shown(main);
    }

    static List<String> dates(Fragment pending) {
        // Reads every spinner entry, the placeholder included, so lists compare against "Select
        // Date" plus days.
        Spinner spinner = pending.getView().findViewById(R.id.spn_date);
        List<String> dates = new ArrayList<>();
        for (int i = 0; i < spinner.getAdapter().getCount(); i++) {
            dates.add((String) spinner.getAdapter().getItem(i));
        }
        return dates;
    }

    static void choose(Fragment pending, String date, String type) {
        // The date is set before the type, then Next is clicked; placeholders can be chosen this
        // way to test the refusals.
        select(pending.getView().findViewById(R.id.spn_date), date);
        select(pending.getView().findViewById(R.id.spn_order_type), type);
        pending.getView().findViewById(R.id.btnNext).performClick();
        idle();
    }

    static void select(Spinner spinner, String item) {
        // Matches entries by equal strings and throws an AssertionError when the item is missing.
        for (int i = 0; i < spinner.getAdapter().getCount(); i++) {
            if (item.equals(spinner.getAdapter().getItem(i))) {
                spinner.setSelection(i);
                idle();
                return;
            }
        }
        throw new AssertionError("No " + item + " in the spinner");
    }

    static void sendLeave(MainActivity main, Fragment pending, String date) {
        choose(pending, date, "Leave");
        waitUntil("the leave screen", () -> shown(main) instanceof FragmentAddLeave);
        View leave = shown(main).getView();
        // The leave screen opens with the pending day already filled in as its from date.
        assertEquals(date, text(leave, R.id.ed_from_date));
        type(leave, R.id.ed_leave_reason, "Family function");
        leave.findViewById(R.id.btn_submit).performClick();
        waitUntil("the leave message", () -> "Leave added successfully".equals(message()));
    }

    /** OK on the success message, then "Do you want to add a report for the same date?" answered. */
    static void answerSameDateQuestion(String answer) {
        // OK closes the success message; the question that follows must be the latest dialog, and
        // the answer taps its confirm or cancel button.
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_button).performClick();
        idle();
        Dialog question = ShadowDialog.getLatestDialog();
        assertEquals("Do you want to add a report for the same date?",
                ((TextView) question.findViewById(R.id.content_text)).getText().toString());
        question.findViewById("Yes".equals(answer) ? R.id.confirm_button : R.id.cancel_button).performClick();
        idle();
    }

    @Test
    public void leaveWithoutAPendingDayTakesThePickedDatesAndShowsARefusal() {
        MainActivity main = logIn("se1", "se123");
        // The leave screen is opened directly instead of from the pending list, so no date is
        // given in advance and both pickers stay enabled.
        main.replaceFragment(new FragmentAddLeave(), null);
        idle();
        View leave = shown(main).getView();
        assertTrue(leave.findViewById(R.id.img_from_date).isEnabled());
        assertTrue(leave.findViewById(R.id.img_to_date).isEnabled());
        type(leave, R.id.ed_leave_reason, "Family function");
        leave.findViewById(R.id.btn_submit).performClick();
        waitUntil("the refusal", () -> "Please select the leave dates".equals(message()));
        // Confirming the refusal closes it and leaves the leave screen shown, with the reason
        // still typed in.
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_button).performClick();
        idle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(shown(main) instanceof FragmentAddLeave);

        LocalDate from = LocalDate.now().plusDays(3);
        pickDate(leave.findViewById(R.id.img_from_date), from);
        pickDate(leave.findViewById(R.id.img_to_date), from.plusDays(1));
        leave.findViewById(R.id.btn_submit).performClick();
        waitUntil("the leave message", () -> "Leave added successfully".equals(message()));
        // The refused attempt stored nothing, so the first leave in the store is this one, holding
        // the picked range in ISO form.
        JsonObject sent = StubServer.store().leaves.get(0);
        assertEquals(from.toString(), sent.get("leave_from_date").getAsString());
        assertEquals(from.plusDays(1).toString(), sent.get("leave_to_date").getAsString());
    }
}
