/*
 * Exercises the dealer and carpenter screens: form checks that answer with toasts, state and city
 * spinners filled from StubServer, the success alert, and edits reached from the list. Each test
 * checks the saved record both in StubServer.store() and in the local database. The helpers wait
 * for asynchronous loads: formWithStates for the four-entry state list with no progress dialog,
 * pickStateAndCity for a new city adapter, waitForAlert for the alert it then confirms. The
 * package-visible helpers let other tests add a dealer or carpenter the same way.
 */
package com.org.euroapp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.org.euroapp.Utility.Utils;
import com.org.euroapp.activities.MainActivity;
import com.org.euroapp.customviews.customdialog.ACProgressFlower;
import com.org.euroapp.dtos.CarpenterDTO;
import com.org.euroapp.dtos.DealerDTO;
import com.org.euroapp.fragments.FragmentAddCarpenter;
import com.org.euroapp.fragments.FragmentAddDealer;
import com.org.euroapp.fragments.FragmentCarpentersList;
import com.org.euroapp.fragments.FragmentDealersList;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

public class DealerCarpenterTest extends AppTest {

    @Test
    public void addDealerValidatesSendsStoresAndClears() {
        MainActivity main = logIn("se1", "se123");
        openDrawerItem(main, "Dealers");
        View form = formWithStates(main, FragmentAddDealer.class);

        // An empty form is checked for the dealer name first.
        form.findViewById(R.id.btn_submit).performClick();
        assertEquals("Please enter dealer name.", ShadowToast.getTextOfLatestToast());
        type(form, R.id.ed_dealer_name, "Shree Hardware");
        type(form, R.id.ed_owner_name, "Ramesh");
        type(form, R.id.ed_ph_no, "9800000001");
        type(form, R.id.ed_address, "Ring Road");
        form.findViewById(R.id.btn_submit).performClick();
        // With every text field filled but the state left at position 0, the state check fails.
        assertEquals("Please select state.", ShadowToast.getTextOfLatestToast());

        // State 1 with city 2 is Gujarat and Surat, as the sent record shows.
        pickStateAndCity(form, 1, 2);
        form.findViewById(R.id.btn_submit).performClick();
        waitForAlert("Dealer added successfully");

        List<JsonObject> sent = StubServer.store().dealers;
        assertEquals(1, sent.size());
        assertEquals("Shree Hardware", sent.get(0).get("dealer_name").getAsString());
        assertEquals("Surat", sent.get(0).get("dealer_city").getAsString());
        assertEquals("Gujarat", sent.get(0).get("dealer_state").getAsString());
        // The record carries se1's user id 4.
        assertEquals(4, sent.get(0).get("user_id").getAsInt());

        List<DealerDTO> local = Utils.dbQueries.getDealers();
        assertEquals(1, local.size());
        // The local copy keeps the dealer_id the server assigned.
        assertEquals(sent.get(0).get("dealer_id").getAsString(), local.get(0).dealer_id);
        assertEquals("Shree Hardware", local.get(0).dealer_name);

        // After a successful add the fields are cleared and the state spinner returns to position
        // 0.
        assertEquals("", text(form, R.id.ed_dealer_name));
        assertEquals("", text(form, R.id.ed_ph_no));
        assertEquals(0, ((Spinner) form.findViewById(R.id.spn_state)).getSelectedItemPosition());
    }

    @Test
    public void dealersListShowsAddedDealerAndEditUpdatesIt() {
        MainActivity main = logIn("se1", "se123");
        openDrawerItem(main, "Dealers");
        addDealerOnForm(main, "Shree Hardware");

        ListView list = openList(main, FragmentDealersList.class);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Shree Hardware", text(row, R.id.tv_name));
        // The list shows the address, city and state joined with commas.
        assertEquals("Ring Road, Mumbai, Maharashtra", text(row, R.id.tv_address));

        row.findViewById(R.id.tv_edit).performClick();
        View edit = formWithStates(main, FragmentAddDealer.class);
        Spinner city = edit.findViewById(R.id.spn_city);
        // The edit form restores the dealer's city, Mumbai at position 1, only after its cities
        // load. settle then drains the second load so it cannot overwrite the form.
        waitUntil("the dealer's city", () -> city.getSelectedItemPosition() == 1);
        settle();
        assertEquals("Shree Hardware", text(edit, R.id.ed_dealer_name));
        type(edit, R.id.ed_dealer_name, "Shree Traders");
        type(edit, R.id.ed_ph_no, "9800000009");
        edit.findViewById(R.id.btn_submit).performClick();
        waitForAlert("Dealer updated successfully");

        // The edit changes the server's first dealer in place; the city stays Mumbai.
        JsonObject stored = StubServer.store().dealers.get(0);
        assertEquals("Shree Traders", stored.get("dealer_name").getAsString());
        assertEquals("Mumbai", stored.get("dealer_city").getAsString());
        assertEquals("Shree Traders", Utils.dbQueries.getDealers().get(0).dealer_name);

        // shownList waits for exactly one row, so an update that added a second dealer would fail
        // here.
        ListView again = shownList(main, FragmentDealersList.class);
        View updated = again.getAdapter().getView(0, null, again);
        assertEquals("Shree Traders", text(updated, R.id.tv_name));
        assertEquals("9800000009", text(updated, R.id.tv_phone));
    }

    @Test
    public void addCarpenterValidatesSendsStoresAndClears() {
        MainActivity main = logIn("se1", "se123");
        openDrawerItem(main, "Carpenters");
        View form = formWithStates(main, FragmentAddCarpenter.class);

        type(form, R.id.ed_first_name, "Suresh");
        form.findViewById(R.id.btn_submit).performClick();
        // A carpenter form with only a first name is refused for its last name.
        assertEquals("Please enter last name.", ShadowToast.getTextOfLatestToast());
        type(form, R.id.ed_last_name, "Patel");
        type(form, R.id.ed_ph_no, "9800000002");
        type(form, R.id.ed_address, "New site");
        // City position 0 does not count as a city, so the form is refused for the city.
        pickStateAndCity(form, 1, 0);
        form.findViewById(R.id.btn_submit).performClick();
        assertEquals("Please select city.", ShadowToast.getTextOfLatestToast());

        // State 2 with city 3 is Navi Mumbai.
        pickStateAndCity(form, 2, 3);
        form.findViewById(R.id.btn_submit).performClick();
        waitForAlert("Carpenter added successfully");

        List<JsonObject> sent = StubServer.store().carpenters;
        assertEquals(1, sent.size());
        assertEquals("Suresh", sent.get(0).get("carpenter_name").getAsString());
        assertEquals("Patel", sent.get(0).get("carpenter_lname").getAsString());
        assertEquals("Navi Mumbai", sent.get(0).get("carpenter_city").getAsString());
        assertEquals(4, sent.get(0).get("user_id").getAsInt());

        List<CarpenterDTO> local = Utils.dbQueries.getCarpenters();
        assertEquals(1, local.size());
        assertEquals(sent.get(0).get("carpenter_id").getAsString(), local.get(0).carpenter_id);
        assertEquals("9800000002", local.get(0).carpenter_phone);

        assertEquals("", text(form, R.id.ed_first_name));
        assertEquals("", text(form, R.id.ed_ph_no));
        assertEquals(0, ((Spinner) form.findViewById(R.id.spn_state)).getSelectedItemPosition());
    }

    @Test
    public void carpentersListShowsAddedCarpenterAndEditUpdatesIt() {
        // asm1 adds a carpenter too, through the same form.
        MainActivity main = logIn("asm1", "asm123");
        openDrawerItem(main, "Carpenters");
        addCarpenterOnForm(main, "Suresh", "Patel");

        ListView list = openList(main, FragmentCarpentersList.class);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Suresh Patel", text(row, R.id.tv_name));
        assertEquals("New site, Udaipur, Rajasthan", text(row, R.id.tv_address));

        row.findViewById(R.id.tv_edit).performClick();
        View edit = formWithStates(main, FragmentAddCarpenter.class);
        Spinner city = edit.findViewById(R.id.spn_city);
        waitUntil("the carpenter's city", () -> city.getSelectedItemPosition() == 2);
        settle();
        assertEquals("Patel", text(edit, R.id.ed_last_name));
        type(edit, R.id.ed_last_name, "Mehta");
        type(edit, R.id.ed_address, "Old site");
        edit.findViewById(R.id.btn_submit).performClick();
        waitForAlert("Carpenter updated successfully");

        JsonObject stored = StubServer.store().carpenters.get(0);
        assertEquals("Mehta", stored.get("carpenter_lname").getAsString());
        assertEquals("Udaipur", stored.get("carpenter_city").getAsString());
        // The local table stores the name as first-last, while the list shows first and last names
        // with a space.
        assertEquals("Suresh-Mehta", Utils.dbQueries.getCarpenters().get(0).carpenter_name);

        ListView again = shownList(main, FragmentCarpentersList.class);
        View updated = again.getAdapter().getView(0, null, again);
        assertEquals("Suresh Mehta", text(updated, R.id.tv_name));
        assertEquals("Old site, Udaipur, Rajasthan", text(updated, R.id.tv_address));
    }

    @Test
    public void stateWithoutCitiesIsRefusedAndTheDealersEmailIsKept() {
        // Rajasthan has no cities: its city list comes back empty, so no city can be selected.
        StubServer.store().cities.removeIf(c -> c.get("state_id").getAsInt() == 3);
        MainActivity main = logIn("se1", "se123");
        openDrawerItem(main, "Dealers");
        View form = formWithStates(main, FragmentAddDealer.class);
        type(form, R.id.ed_dealer_name, "Shree Hardware");
        type(form, R.id.ed_owner_name, "Ramesh");
        type(form, R.id.ed_email_id, "ramesh@shree.example");
        type(form, R.id.ed_ph_no, "9800000001");
        type(form, R.id.ed_address, "Ring Road");
        // Rajasthan, with no cities, leaves the city spinner empty, so submitting asks for a city.
        pickStateWithoutCities(form);
        form.findViewById(R.id.btn_submit).performClick();
        assertEquals("Please select city.", ShadowToast.getTextOfLatestToast());

        // Switching to Maharashtra and Mumbai lets the add go through, and the e-mail is then
        // checked on the server, locally and in the edit form.
        pickStateAndCity(form, 2, 1);
        form.findViewById(R.id.btn_submit).performClick();
        waitForAlert("Dealer added successfully");
        assertEquals("ramesh@shree.example", StubServer.store().dealers.get(0).get("dealer_email").getAsString());
        assertEquals("ramesh@shree.example", Utils.dbQueries.getDealers().get(0).dealer_email);
        ListView list = openList(main, FragmentDealersList.class);
        list.getAdapter().getView(0, null, list).findViewById(R.id.tv_edit).performClick();
        assertEquals("ramesh@shree.example", text(formWithStates(main, FragmentAddDealer.class), R.id.ed_email_id));

        // The carpenter form refuses it too, rather than sending no city.
        main.onBackPressed();
        openDrawerItem(main, "Carpenters");
        View carpenter = formWithStates(main, FragmentAddCarpenter.class);
        type(carpenter, R.id.ed_first_name, "Suresh");
        type(carpenter, R.id.ed_last_name, "Patel");
        type(carpenter, R.id.ed_ph_no, "9800000002");
        type(carpenter, R.id.ed_address, "New site");
        pickStateWithoutCities(carpenter);
        // Clearing the toasts makes sure the check reads the carpenter form's own toast, not the
        // one the dealer form showed earlier.
        ShadowToast.reset();
        carpenter.findViewById(R.id.btn_submit).performClick();
        assertEquals("Please select city.", ShadowToast.getTextOfLatestToast());
    }

    private static void pickStateWithoutCities(View form) {
        Spinner city = form.findViewById(R.id.spn_city);
        ((Spinner) form.findViewById(R.id.spn_state)).setSelection(3, false);
        // Position 3 has no cities, so this waits for an empty city adapter and for the progress
        // dialog to close.
        waitUntil("the empty city list", () -> city.getAdapter() != null && city.getAdapter().getCount() == 0
                && !progressShown());
    }

    /** Fills the shown add-dealer form (Ring Road, Mumbai, Maharashtra) and sends it. */
    static void addDealerOnForm(MainActivity main, String name) {
        View form = formWithStates(main, FragmentAddDealer.class);
        type(form, R.id.ed_dealer_name, name);
        type(form, R.id.ed_owner_name, "Ramesh");
        type(form, R.id.ed_ph_no, "9800000001");
        type(form, R.id.ed_address, "Ring Road");
        pickStateAndCity(form, 2, 1);
        form.findViewById(R.id.btn_submit).performClick();
        waitForAlert("Dealer added successfully");
    }

    /** Fills the shown add-carpenter form (New site, Udaipur, Rajasthan) and sends it. */
    static void addCarpenterOnForm(MainActivity main, String firstName, String lastName) {
        View form = formWithStates(main, FragmentAddCarpenter.class);
        type(form, R.id.ed_first_name, firstName);
        type(form, R.id.ed_last_name, lastName);
        type(form, R.id.ed_ph_no, "9800000002");
        type(form, R.id.ed_address, "New site");
        pickStateAndCity(form, 3, 2);
        form.findViewById(R.id.btn_submit).performClick();
        waitForAlert("Carpenter added successfully");
    }

    /** The shown add/edit form of this type, once its states have come from the stand-in. */
    static View formWithStates(MainActivity main, Class<?> type) {
        // The form is awaited by type because the fragment swap and its view creation happen after
        // the click.
        waitUntil(type.getSimpleName(), () -> type.isInstance(shown(main)) && shown(main).getView() != null);
        View form = shown(main).getView();
        Spinner state = form.findViewById(R.id.spn_state);
        // Four state entries must be loaded; position 0 is refused as no state, and positions 1 to
        // 3 are the choices the tests use.
        waitUntil("the states", () -> state.getAdapter() != null && state.getAdapter().getCount() == 4
                && !progressShown());
        return form;
    }

    /**
     * Lets the app's queued AsyncTask work and its results finish (under Robolectric the edit
     * form's setSelection(int) loads the cities twice).
     */
    private static void settle() {
        AtomicBoolean done = new AtomicBoolean();
        // SERIAL_EXECUTOR runs tasks one after another, so this marker only runs after every task
        // queued before it. Idling the looper afterwards delivers their results.
        AsyncTask.SERIAL_EXECUTOR.execute(() -> done.set(true));
        waitUntil("the app's background work", done::get);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Whether the app's progress dialog is up (the list is filled before it goes). */
    private static boolean progressShown() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // Only ACProgressFlower dialogs that are still showing count.
            if (dialog instanceof ACProgressFlower && dialog.isShowing()) {
                return true;
            }
        }
        return false;
    }

    /** Picks the state, waits for its cities from the stand-in, then picks the city. */
    static void pickStateAndCity(View form, int statePosition, int cityPosition) {
        Spinner state = form.findViewById(R.id.spn_state);
        Spinner city = form.findViewById(R.id.spn_city);
        // The old adapter is kept, because the state's cities install a new one and waiting for
        // any adapter would pass at once.
        Object before = city.getAdapter();
        // The two-argument form: Robolectric's setSelection(int) also calls the listener itself.
        state.setSelection(statePosition, false);
        // More than one entry is needed because city position 0 is not a city.
        waitUntil("the cities", () -> city.getAdapter() != before && city.getAdapter().getCount() > 1);
        city.setSelection(cityPosition);
        // The selection is awaited because the listener runs through the looper.
        waitUntil("the city", () -> city.getSelectedItemPosition() == cityPosition);
    }

    /** Taps the title bar's list button and waits for the list's rows. */
    private static ListView openList(MainActivity main, Class<?> type) {
        // btn_list opens the list for whichever form is shown.
        main.findViewById(R.id.btn_list).performClick();
        return shownList(main, type);
    }

    private static ListView shownList(MainActivity main, Class<?> type) {
        waitUntil(type.getSimpleName(), () -> type.isInstance(shown(main)) && shown(main).getView() != null);
        ListView list = shown(main).getView().findViewById(R.id.lv_users);
        // Every test here adds exactly one record, so one row means the list has loaded.
        waitUntil("the list rows", () -> list.getAdapter().getCount() == 1);
        return list;
    }

    /** Waits for the app's alert with this message and taps its OK. */
    static void waitForAlert(String message) {
        // A one-element array carries the found dialog out of the lambda.
        Dialog[] alert = new Dialog[1];
        waitUntil("the message " + message, () -> {
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                TextView text = dialog.findViewById(R.id.text_message);
                // Only a showing dialog whose text_message matches exactly counts, so an older
                // alert with other text is passed over.
                if (dialog.isShowing() && text != null && message.equals(text.getText().toString())) {
                    alert[0] = dialog;
                    return true;
                }
            }
            return false;
        });
        // Tapping confirm closes the alert so later steps and alerts are not blocked.
        alert[0].findViewById(R.id.confirm_button).performClick();
    }
}
