/*
 * Seeds the StubServer store with dealers, a carpenter, orders and a project work, all dated
 * relative to today. It also provides helpers for reading list rows and waiting for report
 * screens, which ProjectWorkTest reuses. The single test signs in as rsm1 and ticks ASMs and then
 * SEs on the report screen. It then opens the orders, project-work and worksheet reports in turn
 * and checks totals, row texts and the detail dialogs.
 */
package com.org.euroapp;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.org.euroapp.Utility.Utils;
import com.org.euroapp.activities.MainActivity;
import com.org.euroapp.fragments.FragmentOrderCollectionsList;
import com.org.euroapp.fragments.FragmentProjectWorkList;
import com.org.euroapp.fragments.FragmentReport;
import com.org.euroapp.fragments.FragmentWorksheetList;

import java.time.LocalDate;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import stubserver.Store;
import stubserver.StubServer;

public class ReportTest extends AppTest {

    private static JsonObject json(String text) {
        // Single quotes are turned into double quotes so the seed JSON can be written in Java
        // literals without escaping. As a result, no seed value can contain an apostrophe.
        return JsonParser.parseString(text.replace('\'', '"')).getAsJsonObject();
    }

    /**
     * What the dealer, carpenter, order and project-work screens would have sent: se1 two cash
     * orders (today 25 kg Rs. 1500, two days ago 10 kg Rs. 300), se2 a cheque order today (10 kg
     * Rs. 2000), bde1 a project work today (3 x 20 kg of Wood Adhesive).
     */
    static void addWork() {
        Store store = StubServer.store();
        // Dates are computed from today, so the seeded rows land inside the report ranges whenever
        // the tests run.
        String today = LocalDate.now().toString();
        String before = LocalDate.now().minusDays(2).toString();
        store.dealers.add(json("{'dealer_id':101,'user_id':4,'dealer_name':'Sharma Hardware','owner_name':'Vikas Sharma',"
                + "'dealer_phone':'9811111111','dealer_address':'1 Market Road','dealer_city':'2','dealer_state':'1'}"));
        store.dealers.add(json("{'dealer_id':102,'user_id':6,'dealer_name':'Patel Timber','owner_name':'Jay Patel',"
                + "'dealer_phone':'9822222222','dealer_address':'4 Dock Road','dealer_city':'4','dealer_state':'2'}"));
        store.carpenters.add(json("{'carpenter_id':201,'user_id':5,'carpenter_name':'Ramesh','carpenter_lname':'Kumar',"
                + "'carpenter_phone':'9833333333','carpenter_address':'8 Mill Road','carpenter_city':'1','carpenter_state':'1'}"));
        // Worked example: order 301 has lines of 20 and 5, giving 25 kg for Rs. 1500.
        store.orders.add(json("{'order_id':301,'user_id':4,'order_date':'" + today + "','dealer':'101','lat':'0.0','long':'0.0',"
                + "'collectiontype':'cash','nc_remark':'','amount':'1500','add_order':'add_order','receipt_no':'R-11',"
                + "'product':[{'pro_qty':'20','product':'1'},{'pro_qty':'5','product':'2'}],'created_date':'" + today + " 10:00:00'}"));
        store.orders.add(json("{'order_id':302,'user_id':4,'order_date':'" + before + "','dealer':'101','lat':'0.0','long':'0.0',"
                + "'collectiontype':'cash','nc_remark':'','amount':'300','add_order':'add_order','receipt_no':'R-7',"
                + "'product':[{'pro_qty':'10','product':'1'}],'created_date':'" + before + " 10:00:00'}"));
        // The cheque order leaves amount empty. Its Rs. 2000 comes only from the cheque entry, and
        // the report total of Rs. 3800 depends on that.
        store.orders.add(json("{'order_id':303,'user_id':6,'order_date':'" + today + "','dealer':'102','lat':'0.0','long':'0.0',"
                + "'collectiontype':'cheque','nc_remark':'','amount':'','add_order':'add_order','receipt_no':'',"
                + "'product':[{'pro_qty':'10','product':'3'}],"
                + "'cheque':[{'chequeNo':'445566','bankname':'SBI','date':'" + today + "','amount':'2000'}],"
                + "'created_date':'" + today + " 11:00:00'}"));
        // The project work has one line of 3 × 20 kg, giving the total of 60 that the report
        // shows.
        store.project_works.add(json("{'project_id':401,'user_id':5,'order_date':'" + today + "','dealer':'101','carpenter':'201',"
                + "'remark':'Site visit','products':[{'product':'1','product_kg':'20','pro_qty':'3','total':'60'}],"
                + "'created_date':'" + today + " 12:00:00'}"));
    }

    /** The texts of these views of a row (or dialog), joined with " | ". */
    static String texts(View row, int... ids) {
        StringBuilder text = new StringBuilder();
        for (int id : ids) {
            // The separator goes only between items, so three views give "a | b | c". Each id must
            // name a TextView, or the cast throws ClassCastException.
            text.append(text.length() == 0 ? "" : " | ").append(((TextView) row.findViewById(id)).getText());
        }
        return text.toString();
    }

    static View row(ListView list, int position) {
        // Passing no convertView makes the adapter inflate a fresh row, which is readable even
        // when the list was never laid out.
        return list.getAdapter().getView(position, null, list);
    }

    /** Waits until the screen of this class shows its list with this many rows. */
    static ListView waitForList(MainActivity main, Class<?> screen, int rows) {
        // Waits for four things: the right screen class, its view, a non-null adapter and an exact
        // row count. A smaller count while loading keeps it waiting, and a larger one never
        // matches.
        waitUntil(screen.getSimpleName() + " rows", () -> screen.isInstance(shown(main)) && shown(main).getView() != null
                && ((ListView) shown(main).getView().findViewById(R.id.lv_order_collection_detail)).getAdapter() != null
                && ((ListView) shown(main).getView().findViewById(R.id.lv_order_collection_detail)).getAdapter().getCount() == rows);
        return shown(main).getView().findViewById(R.id.lv_order_collection_detail);
    }

    static String label(ViewGroup list, int position) {
        // The child at position must hold a tv_value TextView.
        return ((TextView) list.getChildAt(position).findViewById(R.id.tv_value)).getText().toString();
    }

    static void waitForUserLists(int asms, int ses) {
        // The ASM and SE lists in Utils fill in after login, so their sizes are polled instead of
        // read once.
        waitUntil("the user lists", () -> Utils.asmUsersDTOs.size() == asms && Utils.seUsersDTOs.size() == ses);
    }

    @Test
    public void reportListsOrdersProjectWorkAndWorksheetsOfTheTickedUsers() {
        addWork();
        MainActivity main = logIn("rsm1", "rsm123");
        waitForUserLists(2, 6);
        openDrawerItem(main, "Report");
        View report = shown(main).getView();
        ViewGroup asms = report.findViewById(R.id.ll_asm_list);
        ViewGroup ses = report.findViewById(R.id.ll_se_list);
        report.findViewById(R.id.img_select_asm).performClick();
        // Opening the ASM selector lists both ASMs.
        assertEquals(2, asms.getChildCount());

        // The SE list follows the ticked ASMs.
        asms.getChildAt(0).performClick();
        // Ticking the first ASM narrows the SE list to three, with se1 first.
        assertEquals(3, ses.getChildCount());
        assertEquals("se1", label(ses, 0));
        ses.getChildAt(0).performClick();
        // Ticking a second ASM widens the SE list to six and resets the SE field to "Select SE",
        // so SEs are ticked again afterwards.
        asms.getChildAt(1).performClick();
        assertEquals("Select SE", ((EditText) report.findViewById(R.id.ed_se)).getText().toString());
        assertEquals(6, ses.getChildCount());
        assertEquals("se2", label(ses, 3));
        assertEquals("2 ASM/SR. SE selected", ((EditText) report.findViewById(R.id.ed_asm)).getText().toString());
        ses.getChildAt(0).performClick();
        ses.getChildAt(1).performClick();
        ses.getChildAt(3).performClick();
        assertEquals("3 SE selected", ((EditText) report.findViewById(R.id.ed_se)).getText().toString());
        // The from date is moved back two days so that order 302 falls inside the range.
        pickDate(report.findViewById(R.id.img_from_date), LocalDate.now().minusDays(2));

        // Orders of se1, bde1 and se2.
        report.findViewById(R.id.btn_orders).performClick();
        ListView orders = waitForList(main, FragmentOrderCollectionsList.class, 3);
        View screen = shown(main).getView();
        // Worked example: 25 + 10 + 10 = 45 kg and 1500 + 300 + 2000 = Rs. 3800. The expected text
        // keeps the two spaces before "Rs.".
        assertEquals("45 kg. |  Rs. 3800", texts(screen, R.id.tv_total_orders, R.id.tv_total_collections));
        // Row 0 is the order from two days ago, and row 2 is the cheque order from the other SE.
        assertEquals("Kiran Desai (SE) | Dealer: Sharma Hardware | Total kg: 10 | Total Amount Rs.: 300",
                texts(row(orders, 0), R.id.tv_user_name, R.id.tv_dealer_name, R.id.tv_total_kg, R.id.tv_total_amount));
        assertEquals("Rahul Kulkarni (SE) | Dealer: Patel Timber | Total kg: 10 | Total Amount Rs.: 2000",
                texts(row(orders, 2), R.id.tv_user_name, R.id.tv_dealer_name, R.id.tv_total_kg, R.id.tv_total_amount));

        // Project work: the row, the summary dialog and the row's detail dialog.
        main.findViewById(R.id.iv_menu).performClick();
        waitUntil("the report screen", () -> shown(main) instanceof FragmentReport);
        report.findViewById(R.id.btn_project_work).performClick();
        ListView works = waitForList(main, FragmentProjectWorkList.class, 1);
        assertEquals("Meena Joshi(BDE) | Carpenter: Ramesh Kumar | Dealer: Sharma Hardware | Total KG: 60",
                texts(row(works, 0), R.id.tv_user_name, R.id.tv_carpenter_name, R.id.tv_dealer_name, R.id.tv_total_kg));
        TextView total = shown(main).getView().findViewById(R.id.tv_total_orders);
        assertEquals("60 kg.", total.getText().toString());
        // Tapping the kg total opens the summary dialog. Its line repeats the seeded 20 kg × 3 =
        // 60.
        total.performClick();
        Dialog summary = ShadowDialog.getLatestDialog();
        assertEquals("ProjectWork Summary", ((TextView) summary.findViewById(R.id.tv_title)).getText().toString());
        ListView lines = summary.findViewById(R.id.lst_products);
        assertEquals("Wood Adhesive | 20 | 3 | 60", texts(row(lines, 0), R.id.tv_product_name, R.id.tv_product_kg,
                R.id.tv_quantity, R.id.tv_total));
        summary.findViewById(R.id.btn_close).performClick();
        // The row's more icon opens a detail dialog showing the same product line.
        row(works, 0).findViewById(R.id.iv_more).performClick();
        lines = ShadowDialog.getLatestDialog().findViewById(R.id.lst_products);
        assertEquals("Wood Adhesive | 20 | 3 | 60", texts(row(lines, 0), R.id.tv_product_name, R.id.tv_product_kg,
                R.id.tv_quantity, R.id.tv_total));

        // Worksheets of the seed: se1 today and yesterday, bde1 yesterday, se2 two days ago.
        main.onBackPressed();
        // The dialog still showing after the back press is dismissed, so it cannot cover the
        // report screen.
        ShadowDialog.getLatestDialog().dismiss();
        main.findViewById(R.id.iv_menu).performClick();
        waitUntil("the report screen", () -> shown(main) instanceof FragmentReport);
        report.findViewById(R.id.btn_worksheet).performClick();
        // These four worksheet rows come from seed data that addWork does not add.
        ListView sheets = waitForList(main, FragmentWorksheetList.class, 4);
        assertEquals("Rs. 5260", ((TextView) shown(main).getView().findViewById(R.id.tv_total_orders)).getText().toString());
        View sheet = row(sheets, 3);
        assertEquals("Kiran Desai (SE) | Rs. 520", texts(sheet, R.id.tv_user_name, R.id.tv_total));
        sheet.findViewById(R.id.iv_more).performClick();
        Dialog detail = ShadowDialog.getLatestDialog();
        // A Dialog is not a View, so its fields are read through the window's decor view.
        assertEquals("Bus | Rs. 200 | Rs. 150 | Rs. 0 | Total: Rs. 520", texts(detail.getWindow().getDecorView(), R.id.tv_travel_mode,
                R.id.tv_work_da, R.id.tv_work_fare, R.id.tv_hotel_expense, R.id.tv_total));
    }
}
