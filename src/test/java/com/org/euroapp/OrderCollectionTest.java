/*
 * Robolectric tests that drive the order and collection screens through their views against the
 * StubServer store. Each test seeds dealers or orders into the store, logs in, and opens the order
 * screen. It types kg into the product rows, presses Next to reach the collection page, and picks
 * a collection type there. It then checks either the JSON the store received or the refusal toast.
 * Clicks are followed by idle() so queued UI work runs first, while server round trips are awaited
 * with waitUntil on a condition. The static helpers at the end are also imported by
 * PendingDaysTest.
 */
package com.org.euroapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.org.euroapp.Dialog.DealerListOrderCollectionDialog;
import com.org.euroapp.activities.MainActivity;
import com.org.euroapp.fragments.CollectionFragment;
import com.org.euroapp.fragments.FragmentAddOrderCollection;
import com.org.euroapp.fragments.FragmentDashboardNew;
import com.org.euroapp.fragments.FragmentOrderCollectionsList;
import com.org.euroapp.fragments.OrderFragment;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

public class OrderCollectionTest extends AppTest {

    @Test
    public void chequeOrderIsSentAndTheFormResets() {
        // User id 4 is the id that addOrder gives to se1's orders, so this dealer is se1's and
        // appears in that login's dealer list.
        String dealerId = addDealer(4, "Shree Traders", "Mehta");
        MainActivity main = logIn("se1", "se123");
        FragmentAddOrderCollection screen = openOrderScreen(main);
        // Kg "25", "" and "10" fill product rows 0 and 2 and leave row 1 empty, yet the request
        // below holds 2 product entries, so an empty row is not sent.
        View collection = fillOrder(screen, "Shree Traders-Mehta", "25", "", "10");
        // Spinner position 1 is the cheque type, as the "cheque" collectiontype asserted below
        // shows.
        chooseCollection(collection, 1);
        addCheque(collection, "State Bank", "100001", "1200");
        addCheque(collection, "City Bank", "100002", "800");
        addCheque(collection, "Union Bank", "100003", "300");
        RecyclerView cheques = collection.findViewById(R.id.rvCheque);
        assertEquals(3, cheques.getAdapter().getItemCount());
        // Removes the middle cheque (100002), so 100001 and 100003 are left and the second sent
        // cheque is 100003.
        cheques.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.imgCancel).performClick();
        idle();
        assertEquals(2, cheques.getAdapter().getItemCount());
        submit(screen, "Order added successfully");

        assertEquals(1, StubServer.store().orders.size());
        JsonObject sent = StubServer.store().orders.get(0);
        assertEquals(dealerId, sent.get("dealer").getAsString());
        assertEquals("cheque", sent.get("collectiontype").getAsString());
        JsonArray products = sent.getAsJsonArray("product");
        assertEquals(2, products.size());
        assertEquals("25", products.get(0).getAsJsonObject().get("pro_qty").getAsString());
        JsonArray sentCheques = sent.getAsJsonArray("cheque");
        assertEquals(2, sentCheques.size());
        assertEquals("100003", sentCheques.get(1).getAsJsonObject().get("chequeNo").getAsString());
        // After a successful send the dealer field is emptied and the pager is back on page 0, the
        // order page.
        assertEquals("", ((TextView) screen.getView().findViewById(R.id.txt_dealers)).getText().toString());
        assertEquals(0, ((ViewPager) screen.getView().findViewById(R.id.order_pager)).getCurrentItem());

        // The user stays on the reset form (Back on the message): the sent cheques are gone too.
        ShadowDialog.getLatestDialog().onBackPressed();
        // No dealer was left on the form, so it is picked again; only row 0 gets kg this time.
        fillOrder(screen, "Shree Traders-Mehta", "5");
        chooseCollection(collection, 1);
        // The two cheques sent before are not kept, so the cheque type is refused again.
        assertRefused(screen, "Please add one cheque in list.");
        // The store still holds one order, so the refusal sent nothing.
        assertEquals(1, StubServer.store().orders.size());
    }

    @Test
    public void ordersListShowsTotalsDetailsDatesAndDealerSearch() {
        addDealer(4, "Shree Traders", "Mehta");
        addDealer(4, "Om Hardware", "Shah");
        MainActivity main = logIn("se1", "se123");
        FragmentAddOrderCollection screen = openOrderScreen(main);
        // Position 2 is the cash type, which takes an amount and a receipt number instead of
        // cheques.
        View cash = fillOrder(screen, "Shree Traders-Mehta", "25", "", "10");
        chooseCollection(cash, 2);
        type(cash, R.id.ed_amount, "1500");
        type(cash, R.id.ed_receipt_no, "R-77");
        submit(screen, "Order added successfully");
        ((Dialog) ShadowDialog.getLatestDialog()).findViewById(R.id.confirm_button).performClick();
        waitUntil("the dashboard", () -> shown(main) instanceof FragmentDashboardNew);
        screen = openOrderScreen(main);
        // Only row 1 gets kg here; the summary below lists it as Laminate Glue, so the product
        // rows are Wood Adhesive, Laminate Glue and Marine Glue, in that order.
        View cheque = fillOrder(screen, "Om Hardware-Shah", "", "40");
        chooseCollection(cheque, 1);
        addCheque(cheque, "State Bank", "100001", "800");
        submit(screen, "Order added successfully");

        main.findViewById(R.id.btn_list).performClick();
        // The list fragment can show before its totals arrive, so the wait also needs the kg text.
        waitUntil("the orders list", () -> shown(main) instanceof FragmentOrderCollectionsList
                && text(shown(main).getView(), R.id.tv_total_orders).endsWith("kg."));
        View list = shown(main).getView();
        ListView rows = list.findViewById(R.id.lv_order_collection_detail);
        assertEquals(2, rows.getAdapter().getCount());
        // 25 + 10 from the cash order plus 40 from the cheque order gives 75 kg.
        assertEquals("75 kg.", text(list, R.id.tv_total_orders));
        // 1500 cash plus 800 cheque gives 2300; the text starts with a space, which the joined
        // check near the end relies on.
        assertEquals(" Rs. 2300", text(list, R.id.tv_total_collections));

        list.findViewById(R.id.tv_total_orders).performClick();
        Dialog products = ShadowDialog.getLatestDialog();
        assertEquals("Orders Summary", text(products.getWindow().getDecorView(), R.id.tv_title));
        // Product totals across both orders, in the order the lines were entered.
        assertEquals("Wood Adhesive: 25, Marine Glue: 10, Laminate Glue: 40", lines(products));
        list.findViewById(R.id.tv_total_collections).performClick();
        Dialog dealers = ShadowDialog.getLatestDialog();
        assertEquals("Dealers Summary", text(dealers.getWindow().getDecorView(), R.id.tv_title));
        // The dealers summary reuses the product list layout, so lines() reads each dealer's
        // collected amount from the kg column.
        assertEquals("Shree Traders: 1500, Om Hardware: 800", lines(dealers));

        // getView builds a fresh row for position 0, the cash order, and its iv_more click opens
        // that order's detail dialog.
        rows.getAdapter().getView(0, null, rows).findViewById(R.id.iv_more).performClick();
        Dialog cashDetail = ShadowDialog.getLatestDialog();
        assertEquals("Wood Adhesive: 25, Marine Glue: 10", lines(cashDetail));
        View cashView = cashDetail.getWindow().getDecorView();
        assertEquals(View.VISIBLE, cashView.findViewById(R.id.llCash).getVisibility());
        assertEquals("1500 R-77", text(cashView, R.id.txtAmount) + " " + text(cashView, R.id.txtReceiptNo));
        rows.getAdapter().getView(1, null, rows).findViewById(R.id.iv_more).performClick();
        View chequeView = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // The cheque list in the detail dialog is revealed by tapping txtCheque; the visibility
        // check below depends on that tap.
        chequeView.findViewById(R.id.txtCheque).performClick();
        ListView cheques = chequeView.findViewById(R.id.rvCheque);
        assertEquals(View.VISIBLE, cheques.getVisibility());
        View chequeRow = cheques.getAdapter().getView(0, null, cheques);
        // 15-08-2030 is the fixed date that addCheque types for every cheque.
        assertEquals("State Bank 100001 15-08-2030 800", text(chequeRow, R.id.tvBankName) + " "
                + text(chequeRow, R.id.tvChequeNo) + " " + text(chequeRow, R.id.tvDate) + " "
                + text(chequeRow, R.id.tvAmout));

        LocalDate today = LocalDate.now();
        // A from date of tomorrow is refused with a toast, since it falls after the current to
        // date.
        pickDate(list.findViewById(R.id.img_from_date), today.plusDays(1));
        assertEquals("From date can not be greater than to date.", ShadowToast.getTextOfLatestToast());
        // With the to date two days ahead the list shows no records and both totals drop to zero,
        // although today's orders exist.
        pickDate(list.findViewById(R.id.img_to_date), today.plusDays(2));
        waitUntil("no records", () -> list.findViewById(R.id.tv_records).getVisibility() == View.VISIBLE);
        // The leading space of the rupee text turns " |" into "0 kg. | Rs. 0".
        assertEquals("0 kg. | Rs. 0", text(list, R.id.tv_total_orders) + " |" + text(list, R.id.tv_total_collections));
        // Only moving the from date back to today brings both orders back.
        pickDate(list.findViewById(R.id.img_from_date), today);
        waitUntil("the orders again", () -> rows.getVisibility() == View.VISIBLE && rows.getAdapter().getCount() == 2);

        // The dealer search opens as a fragment tagged "DealerListDialog", so it is found in the
        // activity's fragment manager and not through ShadowDialog.
        list.findViewById(R.id.txtSearch).performClick();
        idle();
        Fragment search = main.getSupportFragmentManager().findFragmentByTag("DealerListDialog");
        assertTrue(search instanceof DealerListOrderCollectionDialog);
        ListView found = search.getView().findViewById(R.id.rvDealers);
        waitUntil("the dealers to search", () -> found.getAdapter() != null && found.getAdapter().getCount() == 2);
        tapDealer(found, "Om Hardware-Shah");
        // With one dealer chosen the totals cover only that dealer's 40 kg order, and the search
        // field shows the dealer's label.
        waitUntil("one dealer's orders", () -> text(list, R.id.tv_total_orders).equals("40 kg."));
        assertEquals(1, rows.getAdapter().getCount());
        assertEquals("Om Hardware-Shah", text(list, R.id.txtSearch));
    }

    @Test
    public void incompleteOrdersAreRefusedOnScreen() {
        addDealer(4, "Shree Traders", "Mehta");
        MainActivity main = logIn("se1", "se123");
        FragmentAddOrderCollection screen = openOrderScreen(main);
        View collection = fillOrder(screen, null, "25");
        chooseCollection(collection, 3);
        assertRefused(screen, "Please select dealer.");

        pickDealer(screen, "Shree Traders-Mehta");
        chooseCollection(collection, 2);
        assertRefused(screen, "Please enter cash amount.");

        chooseCollection(collection, 1);
        assertRefused(screen, "Please add one cheque in list.");
        type(collection, R.id.ed_cheque_no, "100001");
        type(collection, R.id.ed_from_date, "15-08-2030");
        type(collection, R.id.ed_amount, "500");
        collection.findViewById(R.id.btnAdd).performClick();
        assertEquals("Please enter bank name", ShadowToast.getTextOfLatestToast());
        assertEquals(0, ((RecyclerView) collection.findViewById(R.id.rvCheque)).getAdapter().getItemCount());
        assertTrue(StubServer.store().orders.isEmpty());
    }

    // ---- helpers

    static void assertRefused(FragmentAddOrderCollection screen, String toast) {
        // The check runs right after idle(), so these refusals are shown without any server reply.
        screen.getView().findViewById(R.id.btn_submit).performClick();
        idle();
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
    }

    /**
     * The dealer is written straight into the store with an id from nextId(). The id is returned
     * as a string because sent orders carry "dealer" as a string. Screens label the dealer as
     * name, a hyphen, then owner.
     */
    static String addDealer(int userId, String name, String owner) {
        JsonObject d = new JsonObject();
        int id = StubServer.store().nextId();
        d.addProperty("dealer_id", id);
        d.addProperty("user_id", userId);
        d.addProperty("dealer_name", name);
        d.addProperty("owner_name", owner);
        d.addProperty("dealer_phone", "9811100000");
        d.addProperty("dealer_address", "1 Main Road");
        d.addProperty("dealer_city", "1");
        d.addProperty("dealer_state", "1");
        d.addProperty("created_date", "2024-01-01 10:00:00");
        StubServer.store().dealers.add(d);
        return String.valueOf(id);
    }

    static FragmentAddOrderCollection openOrderScreen(MainActivity main) {
        // Opens the screen from the drawer, then waits for it to load.
        openDrawerItem(main, "Orders/Collections");
        return orderScreen(main);
    }

    /** Waits for the order screen with its dealers and pages. */
    static FragmentAddOrderCollection orderScreen(MainActivity main) {
        // The screen arrives after a fragment switch, so shown(main) is polled before it is cast.
        waitUntil("the order screen", () -> shown(main) instanceof FragmentAddOrderCollection);
        FragmentAddOrderCollection screen = (FragmentAddOrderCollection) shown(main);
        Spinner dealers = screen.getView().findViewById(R.id.spn_dealers);
        // The dealers come from the server, so the wait needs more than one spinner entry and the
        // collection page attached; fillOrder returns that page.
        waitUntil("the dealers", () -> dealers.getAdapter().getCount() > 1
                && page(screen, CollectionFragment.class) != null);
        return screen;
    }

    static void pickDealer(FragmentAddOrderCollection screen, String name) {
        // Tapping the dealer field opens the tagged dealer list dialog, which tapDealer then
        // searches.
        screen.getView().findViewById(R.id.llDealers).performClick();
        idle();
        Fragment dialog = screen.getActivity().getSupportFragmentManager().findFragmentByTag("DealerListDialog");
        tapDealer(dialog.getView().findViewById(R.id.rvDealers), name);
    }

    static void tapDealer(ListView list, String name) {
        // Each row is built fresh from the adapter and matched on its full label; the click goes
        // to the name TextView, which carries the listener. A label that is not found throws an
        // AssertionError.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            TextView text = row.findViewById(R.id.txt_dealer_name);
            if (name.equals(text.getText().toString())) {
                text.performClick();
                idle();
                return;
            }
        }
        throw new AssertionError("No dealer " + name);
    }

    /** Picks the dealer, types the kg of the product rows in order and goes Next to the collection page. */
    static View fillOrder(FragmentAddOrderCollection screen, String dealer, String... kgs) {
        // A null dealer leaves the dealer unchanged, so a test can check the missing-dealer
        // refusal or refill a form whose dealer is still set.
        if (dealer != null) {
            pickDealer(screen, dealer);
        }
        View order = page(screen, OrderFragment.class);
        for (int i = 0; i < kgs.length; i++) {
            enterKg(order, i, kgs[i]);
        }
        // On the order page the submit button acts as Next and moves the pager to the collection
        // page.
        screen.getView().findViewById(R.id.btn_submit).performClick();
        idle();
        // Returns the collection page's view, which later chooseCollection and addCheque calls
        // work on.
        return page(screen, CollectionFragment.class);
    }

    static void submit(FragmentAddOrderCollection screen, String message) {
        screen.getView().findViewById(R.id.btn_submit).performClick();
        // Sending goes through the server, so the helper waits until the shown message equals the
        // expected text.
        waitUntil(message, () -> message.equals(message()));
    }

    /** The name and kg columns of a summary or detail dialog's list. */
    static String lines(Dialog dialog) {
        // Each row becomes "name: kg", joined with ", "; an empty list gives "".
        ListView list = dialog.findViewById(R.id.lst_products);
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            out.append(i == 0 ? "" : ", ").append(text(row, R.id.tv_product_name)).append(": ")
                    .append(text(row, R.id.tv_product_kg));
        }
        return out.toString();
    }

    static View page(FragmentAddOrderCollection screen, Class<? extends Fragment> type) {
        // Finds the child fragment of that class among the pager's pages and returns null if it is
        // not attached yet, which orderScreen's wait relies on.
        for (Fragment f : screen.getChildFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return f.getView();
            }
        }
        return null;
    }

    static void enterKg(View orderPage, int row, String kg) {
        // The product rows are children of a LinearLayout, so the row index is the child index.
        LinearLayout rows = orderPage.findViewById(R.id.lst_products);
        type(rows.getChildAt(row), R.id.ed_kg, kg);
    }

    static void chooseCollection(View collectionPage, int position) {
        ((Spinner) collectionPage.findViewById(R.id.spn_collection_type)).setSelection(position);
        idle();
    }

    static void addCheque(View collectionPage, String bank, String number, String amount) {
        // The cheque date is always 15-08-2030; the amount goes into the same ed_amount field that
        // the cash type uses.
        type(collectionPage, R.id.ed_bank_name, bank);
        type(collectionPage, R.id.ed_cheque_no, number);
        type(collectionPage, R.id.ed_from_date, "15-08-2030");
        type(collectionPage, R.id.ed_amount, amount);
        collectionPage.findViewById(R.id.btnAdd).performClick();
        idle();
    }

    /** An order of se1 for today: the dealer and one product line of that many kg, no collection. */
    static void addOrder(String dealerId, String kg) {
        // The order is stored for user 4 with today's date, product "1" and "No Collection". Two
        // such orders give the 65 kg total that the list test waits for.
        JsonObject o = new JsonObject();
        o.addProperty("order_id", StubServer.store().nextId());
        o.addProperty("user_id", 4);
        o.addProperty("order_date", LocalDate.now().toString());
        o.addProperty("dealer", dealerId);
        o.addProperty("collectiontype", "No Collection");
        JsonObject line = new JsonObject();
        line.addProperty("product", "1");
        line.addProperty("pro_qty", kg);
        JsonArray products = new JsonArray();
        products.add(line);
        o.add("product", products);
        o.addProperty("created_date", LocalDate.now() + " 10:00:00");
        StubServer.store().orders.add(o);
    }

    @Test
    public void chequesStayThroughATypeChangeAndTodayIsAChequeDate() {
        addDealer(4, "Shree Traders", "Mehta");
        MainActivity main = logIn("se1", "se123");
        FragmentAddOrderCollection screen = openOrderScreen(main);
        View collection = fillOrder(screen, "Shree Traders-Mehta", "25");
        chooseCollection(collection, 1);
        addCheque(collection, "State Bank", "100001", "1200");
        chooseCollection(collection, 2);
        chooseCollection(collection, 1);
        assertEquals(1, ((RecyclerView) collection.findViewById(R.id.rvCheque)).getAdapter().getItemCount());

        String today = LocalDate.now().format(DateTimeFormatter.ofPattern("dd-MM-yyyy"));
        // The picker writes the date into ed_from_date as dd-MM-yyyy, the same text that is later
        // sent as the cheque's "date".
        pickDate(collection.findViewById(R.id.img_from_date), LocalDate.now());
        assertEquals(today, text(collection, R.id.ed_from_date));
        type(collection, R.id.ed_bank_name, "City Bank");
        type(collection, R.id.ed_cheque_no, "100002");
        type(collection, R.id.ed_amount, "800");
        // No idle() is needed here because submit then waits for the server's message.
        collection.findViewById(R.id.btnAdd).performClick();
        submit(screen, "Order added successfully");
        JsonArray cheques = StubServer.store().orders.get(0).getAsJsonArray("cheque");
        assertEquals(2, cheques.size());
        assertEquals(today, cheques.get(1).getAsJsonObject().get("date").getAsString());
    }

    @Test
    public void ordersListKeepsTheChosenDealerWhenADateChanges() {
        addOrder(addDealer(4, "Shree Traders", "Mehta"), "25");
        addOrder(addDealer(4, "Om Hardware", "Shah"), "40");
        MainActivity main = logIn("se1", "se123");
        openOrderScreen(main);
        main.findViewById(R.id.btn_list).performClick();
        waitUntil("the orders list", () -> shown(main) instanceof FragmentOrderCollectionsList
                && text(shown(main).getView(), R.id.tv_total_orders).equals("65 kg."));
        View list = shown(main).getView();
        list.findViewById(R.id.txtSearch).performClick();
        idle();
        ListView found = main.getSupportFragmentManager().findFragmentByTag("DealerListDialog").getView()
                .findViewById(R.id.rvDealers);
        waitUntil("the dealers to search", () -> found.getAdapter() != null && found.getAdapter().getCount() == 2);
        tapDealer(found, "Om Hardware-Shah");
        waitUntil("one dealer's orders", () -> text(list, R.id.tv_total_orders).equals("40 kg."));

        ListView rows = list.findViewById(R.id.lv_order_collection_detail);
        // A date change installs a new adapter, so identity with the old one tells when the reload
        // has happened.
        ListAdapter shownBefore = rows.getAdapter();
        pickDate(list.findViewById(R.id.img_from_date), LocalDate.now().minusDays(1));
        waitUntil("the list for the new date", () -> rows.getAdapter() != shownBefore);
        // Still 40 kg, one row: the reload kept the chosen dealer instead of showing both orders
        // (65 kg).
        assertEquals("40 kg.", text(list, R.id.tv_total_orders));
        assertEquals(1, rows.getAdapter().getCount());
    }

    @Test
    public void aDeniedLocationIsNotAskedForAgainAtOnce() {
        // With both location permissions denied, opening the order screen makes the activity
        // request them.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        MainActivity main = logIn("se1", "se123");
        openDrawerItem(main, "Orders/Collections");
        waitUntil("the location question", () -> shadowOf(main).getLastRequestedPermission() != null);
        ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        // Answers the request as denied for both permissions, in the order they were asked.
        main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[] {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        idle();
        // The same request object is still the latest, so no new permission request followed the
        // denial; only a toast was shown.
        assertSame(asked, shadowOf(main).getLastRequestedPermission());
        assertEquals("Location permission denied.", ShadowToast.getTextOfLatestToast());
    }
}
