/*
 * Drives the project-work screens of a signed-in app under Robolectric and checks what reaches the
 * StubServer store. The add screen is a two-page pager. Step one takes the date, the carpenter and
 * the remark. Step two takes the dealer and the product lines. The tests also check validation
 * toasts, the quick-add icons for carpenters and dealers, the project-work report and summary
 * screens, and the dealer and carpenter pickers after activity recreation. Rows are seeded two
 * ways: into the local database with addLocal, or into the server store through
 * ReportTest.addWork.
 */
package com.org.euroapp;

import static com.org.euroapp.DealerCarpenterTest.addCarpenterOnForm;
import static com.org.euroapp.DealerCarpenterTest.addDealerOnForm;
import static com.org.euroapp.DealerCarpenterTest.waitForAlert;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ContentValues;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.org.euroapp.Dialog.CarpenterListDialog;
import com.org.euroapp.Dialog.DealerListDialog;
import com.org.euroapp.Utility.Utils;
import com.org.euroapp.activities.MainActivity;
import com.org.euroapp.fragments.FragmentAddOrderCollection;
import com.org.euroapp.fragments.FragmentAddProjectWork;
import com.org.euroapp.fragments.FragmentAddProjectWork_One;
import com.org.euroapp.fragments.FragmentAddProjectWork_Two;
import com.org.euroapp.fragments.FragmentProjectWorkList;
import com.org.euroapp.fragments.FragmentProjectWorkReport;
import com.org.euroapp.fragments.FragmentProjectWorkSummaryList;

import java.time.LocalDate;
import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

public class ProjectWorkTest extends AppTest {

    @Test
    public void projectWorkTakesBothStepsAndIsStored() {
        // The carpenter and dealer rows go into the local tables after logIn, because addLocal
        // stamps them with the signed-in user's id.
        MainActivity main = logIn("se1", "se123");
        addLocal("table_crapenter_master", "carpenter_id", "201", "carpenter_name", "Suresh-Patel",
                "carpenter_phone", "9800000002");
        addLocal("table_dealer_master", "dealer_id", "301", "dealer_name", "Shree Hardware");
        openDrawerItem(main, "Project Work");

        View one = page(main, FragmentAddProjectWork_One.class);
        // The date field shows day-month-year without zero padding, so 5 March 2025 appears as
        // 5-3-2025. The stored order_date below is 2025-03-05.
        pickDate(one.findViewById(R.id.img_add_date), LocalDate.of(2025, 3, 5));
        assertEquals("5-3-2025", text(one, R.id.ed_date));
        // Nothing is typed into the mobile field, so the expected number is the phone given to the
        // locally added carpenter.
        assertEquals("9800000002", text(one, R.id.ed_mobile_no));
        // The remark holds & and =, and the stored remark must come back exactly as typed.
        type(one, R.id.ed_remarks, "Doors & windows = 2 rooms");
        one.findViewById(R.id.btn_next).performClick();
        ViewPager pager = shown(main).getView().findViewById(R.id.project_work_pager);
        // The move to the second page is waited for, not read at once.
        waitUntil("step two", () -> pager.getCurrentItem() == 1);

        View two = page(main, FragmentAddProjectWork_Two.class);
        assertEquals("Shree Hardware", selectedName(two, R.id.spn_dealer));
        addProductLine(two, 1, 1, "3");
        ListView lines = two.findViewById(R.id.lst_products);
        // The row view is built straight from the adapter at position 0, so the check does not
        // depend on the list having been laid out.
        View line = lines.getAdapter().getView(0, null, lines);
        assertEquals("Laminate Glue", text(line, R.id.tv_product_name));
        assertEquals("5", text(line, R.id.tv_product_kg));
        // Worked example: the chosen package is 5 kg and the quantity is 3, giving a line total of
        // 5 × 3 = 15.
        assertEquals("15", text(line, R.id.tv_total));

        two.findViewById(R.id.btn_add).performClick();
        waitForAlert("Project work added successfully");

        // Exactly one project work may reach the store from a single press of Add.
        assertEquals(1, StubServer.store().project_works.size());
        JsonObject work = StubServer.store().project_works.get(0);
        // After the se1 sign-in, the stored work carries user id 4.
        assertEquals(4, work.get("user_id").getAsInt());
        assertEquals("2025-03-05", work.get("order_date").getAsString());
        assertEquals("201", work.get("carpenter").getAsString());
        assertEquals("301", work.get("dealer").getAsString());
        assertEquals("Doors & windows = 2 rooms", work.get("remark").getAsString());
        JsonObject product = work.getAsJsonArray("products").get(0).getAsJsonObject();
        // The product at spinner position 1 is stored as product "2". The product_kg, pro_qty and
        // total strings repeat the 5, 3 and 15 shown on the line.
        assertEquals("2", product.get("product").getAsString());
        assertEquals("5", product.get("product_kg").getAsString());
        assertEquals("3", product.get("pro_qty").getAsString());
        assertEquals("15", product.get("total").getAsString());

        // The form starts again on step one, empty.
        assertEquals(0, pager.getCurrentItem());
        // The same ListView and step-one view are read again, so these checks see the form after
        // it was cleared.
        assertEquals(0, lines.getCount());
        assertEquals("", text(one, R.id.ed_date));
    }

    @Test
    public void missingDateCarpenterOrQuantityIsRefused() {
        MainActivity main = logIn("se1", "se123");
        openDrawerItem(main, "Project Work");
        View one = page(main, FragmentAddProjectWork_One.class);
        View two = page(main, FragmentAddProjectWork_Two.class);

        // The add-line dialog is confirmed with no quantity typed. This must give a toast and keep
        // the dialog open.
        two.findViewById(R.id.img_add).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.btn_add).performClick();
        assertEquals("Please enter quantity.", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        // The dialog is cancelled so that the later Add presses act on step two again.
        dialog.cancel();

        // With no date picked, the date message comes first. Once a date is set, the carpenter
        // message follows, because this test adds no carpenter.
        two.findViewById(R.id.btn_add).performClick();
        assertEquals("Please select date.", ShadowToast.getTextOfLatestToast());
        pickDate(one.findViewById(R.id.img_add_date), LocalDate.of(2025, 3, 5));
        two.findViewById(R.id.btn_add).performClick();
        assertEquals("Please select carpenter.", ShadowToast.getTextOfLatestToast());
        // None of the refused attempts may send anything to the store.
        assertEquals(0, StubServer.store().project_works.size());
    }

    @Test
    public void addDealerIconOnTheOrderScreenOffersTheNewDealer() {
        MainActivity main = logIn("se1", "se123");
        openDrawerItem(main, "Orders/Collections");
        waitUntil("the order screen", () -> shown(main) instanceof FragmentAddOrderCollection);
        // The add-dealer icon on the order screen opens the dealer form. It is filled in by the
        // helper shared with DealerCarpenterTest.
        shown(main).getView().findViewById(R.id.img_add_dealer).performClick();
        addDealerOnForm(main, "Shree Hardware");

        main.onBackPressed();
        waitUntil("the order screen again", () -> shown(main) instanceof FragmentAddOrderCollection
                && shown(main).getView() != null);
        shown(main).getView().findViewById(R.id.llDealers).performClick();
        // The main looper is run to idle so that the DealerListDialog fragment is attached before
        // it is looked up by tag.
        shadowOf(Looper.getMainLooper()).idle();
        Fragment picker = main.getSupportFragmentManager().findFragmentByTag("DealerListDialog");
        ListView dealers = picker.getView().findViewById(R.id.rvDealers);
        // The picker loads asynchronously. It is expected to list two dealers, and the new one is
        // at position 1.
        waitUntil("the new dealer in the picker", () -> dealers.getAdapter().getCount() == 2);
        assertEquals("Shree Hardware-Ramesh", text(dealers.getAdapter().getView(1, null, dealers), R.id.txt_dealer_name));
    }

    @Test
    public void addIconsOnProjectWorkOfferTheNewCarpenterAndDealer() {
        MainActivity main = logIn("se1", "se123");
        openDrawerItem(main, "Project Work");
        // The carpenter form is opened from step one. After going back, the new carpenter must be
        // the one selected in the spinner.
        page(main, FragmentAddProjectWork_One.class).findViewById(R.id.img_add_carpenter).performClick();
        addCarpenterOnForm(main, "Suresh", "Patel");
        main.onBackPressed();
        View one = page(main, FragmentAddProjectWork_One.class);
        // The carpenter's first and last names are shown joined with a hyphen.
        assertEquals("Suresh-Patel", selectedName(one, R.id.spn_carpenters));

        one.findViewById(R.id.btn_next).performClick();
        page(main, FragmentAddProjectWork_Two.class).findViewById(R.id.img_add_dealer).performClick();
        addDealerOnForm(main, "Shree Hardware");
        main.onBackPressed();
        View two = page(main, FragmentAddProjectWork_Two.class);
        assertEquals("Shree Hardware", selectedName(two, R.id.spn_dealer));
        ViewPager pager = shown(main).getView().findViewById(R.id.project_work_pager);
        // Coming back from the dealer form must leave the pager on step two, not reset it to step
        // one.
        assertEquals(1, pager.getCurrentItem());
    }

    @Test
    public void projectWorkReportShowsTheCarpenterAndTheSummaryDefaultsToTheOwnUser() {
        // Seeds the server store, including one project work with user id 5 and carpenter 201.
        ReportTest.addWork();
        MainActivity main = logIn("bde1", "bde123");
        Bundle args = dates();
        // The user id "5" matches the seeded project work, so the report should list exactly that
        // one row.
        args.putString("user_id", "5");
        FragmentProjectWorkReport report = new FragmentProjectWorkReport();
        report.setArguments(args);
        main.replaceFragment(report, "Report");
        ListView rows = ReportTest.waitForList(main, FragmentProjectWorkReport.class, 1);
        // The report joins the carpenter's first and last names with a space, unlike the hyphen
        // used in the spinner.
        assertEquals("Carpenter: Ramesh Kumar", text(ReportTest.row(rows, 0), R.id.tv_carpenter_name));

        // Opened without a user id: bde1's own summary.
        FragmentProjectWorkSummaryList summary = new FragmentProjectWorkSummaryList();
        // These arguments carry only dates and no user_id, yet one row is still expected.
        summary.setArguments(dates());
        main.replaceFragment(summary, "Report");
        ReportTest.waitForList(main, FragmentProjectWorkSummaryList.class, 1);
    }

    @Test
    public void projectWorkListShowsAFailedRequest() {
        // A stored line the stand-in cannot read makes it answer with a server error.
        StubServer.store().project_works.add(JsonParser.parseString("{\"user_id\":5,\"order_date\":\""
                + LocalDate.now() + "\",\"products\":[\"x\"]}").getAsJsonObject());
        MainActivity main = logIn("bde1", "bde123");
        Bundle args = dates();
        args.putString("user_id", "5");
        FragmentProjectWorkList list = new FragmentProjectWorkList();
        list.setArguments(args);
        main.replaceFragment(list, "Report");
        // The expected text is the app's check-internet string. A server error must surface with
        // the same message as a connection failure.
        String failure = main.getString(R.string.error_check_internet);
        waitUntil("the failure message", () -> failure.equals(message()));
    }

    @Test
    public void pickersRecreatedByTheSystemClose() {
        MainActivity main = logIn("se1", "se123");
        // Both pickers are shown with a null first argument and an empty list.
        DealerListDialog.newInstance(null, new ArrayList<>()).show(main.getSupportFragmentManager(), "DealerListDialog");
        CarpenterListDialog.newInstance(null, new ArrayList<>()).show(main.getSupportFragmentManager(), "CarpenterListDialog");
        idle();
        // The activity is recreated after both pickers are up, so the system rebuilds any
        // fragments it restores.
        main.recreate();
        idle();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // Every dialog recorded by Robolectric must either no longer be showing or lack the
            // dealer list view. A restored dealer picker left open fails here.
            assertTrue(!dialog.isShowing() || dialog.findViewById(R.id.rvDealers) == null);
        }
    }

    /** Report arguments for today, without a user id. */
    private static Bundle dates() {
        // from_date and to_date are both today's ISO date. The seeded rows dated today fall inside
        // this one-day range.
        Bundle args = new Bundle();
        args.putString("from_date", LocalDate.now().toString());
        args.putString("to_date", LocalDate.now().toString());
        return args;
    }

    /** Inserts a row of the logged-in user into a local table, as the add screens store it. */
    private static void addLocal(String table, String... pairs) {
        // pairs alternates column name and value. An odd count throws
        // ArrayIndexOutOfBoundsException when the last name has no value.
        ContentValues values = new ContentValues();
        for (int i = 0; i < pairs.length; i += 2) {
            values.put(pairs[i], pairs[i + 1]);
        }
        // user_id and created_by are both taken from Utils.userInfoDTO, so this only gives a valid
        // row after logIn has filled it.
        values.put("user_id", Utils.userInfoDTO.user_id);
        values.put("created_by", Utils.userInfoDTO.user_id);
        Utils.dbQueries.insertIntoDB(table, values);
    }

    /** The view of the project-work page of this type, once made. */
    private static View page(MainActivity main, Class<?> type) {
        // A one-slot array lets the lambda hand back the fragment it finds, since captured locals
        // must be effectively final.
        Fragment[] found = new Fragment[1];
        waitUntil(type.getSimpleName(), () -> {
            // Pages are looked up only while the shown fragment is the FragmentAddProjectWork
            // host. Its pager pages live in the host's child fragment manager.
            if (!(shown(main) instanceof FragmentAddProjectWork)) {
                return false;
            }
            for (Fragment f : shown(main).getChildFragmentManager().getFragments()) {
                // A page counts only once its view exists, so the view returned below is never
                // null.
                if (type.isInstance(f) && f.getView() != null) {
                    found[0] = f;
                    return true;
                }
            }
            return false;
        });
        return found[0].getView();
    }

    /** Adds a product line through the add dialog: product and package positions, quantity. */
    private static void addProductLine(View two, int product, int kg, String quantity) {
        two.findViewById(R.id.img_add).performClick();
        // The add-line dialog is taken as the most recent dialog Robolectric has recorded.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((Spinner) dialog.findViewById(R.id.spn_productt_name)).setSelection(product);
        ((Spinner) dialog.findViewById(R.id.spn_kgs)).setSelection(kg);
        // The quantity field is reached through the dialog's content view, because the typing
        // helper looks up views from a root View.
        type(dialog.findViewById(android.R.id.content), R.id.ed_quantity, quantity);
        dialog.findViewById(R.id.btn_add).performClick();
        // With a product, a package and a quantity all set, the dialog closes on Add. A refused
        // line would leave it showing.
        assertTrue(!dialog.isShowing());
    }

    private static String selectedName(View root, int spinnerId) {
        Spinner spinner = root.findViewById(spinnerId);
        // Builds the row view for the selected position and reads its tv_name, which is the text
        // the user sees in the closed spinner.
        return text(spinner.getAdapter().getView(spinner.getSelectedItemPosition(), null, spinner), R.id.tv_name);
    }
}
