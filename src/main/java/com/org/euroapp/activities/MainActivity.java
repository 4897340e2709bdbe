/*
 * Hosts every screen of the app in one fragment container under a left navigation drawer, with a
 * title bar whose top-left icon either toggles the drawer or acts as a back button. On create it
 * loads the stored user into the static Utils fields, and each later role check reads them: the
 * drawer labels, the fragment chosen for each drawer position, the user label and the alarm all
 * depend on user_type and user_subtype. GetUsersList fetches product, state and package reference
 * rows since the last sync date into the local database. On the first run, when no sync date is
 * stored, the drawer is built only after that fetch ends; otherwise it is built at once. The
 * static flags isPageOpenedFromMenu and isPeningOrder, and the field fromtoGo, decide what the
 * top-left icon does, and the methods that change them also swap its drawable.
 */
package com.org.euroapp.activities;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.org.euroapp.R;
import com.org.euroapp.Utility.APICall;
import com.org.euroapp.Utility.AppPreferences;
import com.org.euroapp.Utility.LogManager;
import com.org.euroapp.Utility.Utils;
import com.org.euroapp.customviews.customdialog.ACProgressFlower;
import com.org.euroapp.dbhelper.DBConstant;
import com.org.euroapp.dbhelper.DBQueries;
import com.org.euroapp.dtos.OrderCollectionDTO;
import com.org.euroapp.fragments.FragmentASMUsers;
import com.org.euroapp.fragments.FragmentAddCarpenter;
import com.org.euroapp.fragments.FragmentAddDealer;
import com.org.euroapp.fragments.FragmentAddOrderCollection;
import com.org.euroapp.fragments.FragmentAddProjectWork;
import com.org.euroapp.fragments.FragmentDashboardNew;
import com.org.euroapp.fragments.FragmentProfile;
import com.org.euroapp.fragments.FragmentRSMUsers;
import com.org.euroapp.fragments.FragmentReport;
import com.org.euroapp.fragments.FragmentSummary;
import com.org.euroapp.fragments.UserLoginFragment;
import com.org.euroapp.interfaces.DealerCarpenterChangeListener;
import com.org.euroapp.interfaces.OnTitleBarRightButtonClickListener;

import io.fabric.sdk.android.Fabric;

import java.util.ArrayList;
import java.util.concurrent.LinkedBlockingDeque;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity implements DBConstant {

    /**
     * Set by setBackPendingOrder; when it equals "fillOrderScreen" (any case), every tap on the
     * top-left icon ends by replacing the content with the dashboard.
     */
    public static String isPeningOrder = "";
    /**
     * True means the top-left icon shows the menu drawable and toggles the drawer; false means a
     * tap goes back. Only setMenuIconAsBack sets it false; hideBackButton, clearFragmentStack and
     * a back stack shrinking to one entry set it true.
     */
    public static boolean isPageOpenedFromMenu = true;
    public static final String LOG_TAG = "EURO_APP";

    private ImageView iv_menu, iv_option, btn_list;
    private TextView tv_user, tv_title;
    private ListView lv_navigation_menu;

    public DBQueries dbQueries;
    /**
     * Must be assigned before btn_list is tapped, because that button's click handler calls it
     * directly.
     */
    public static OnTitleBarRightButtonClickListener buttonClickListener;
    public static DealerCarpenterChangeListener dealerCarpenterChangeListener;
    private ACProgressFlower dialog;
    /**
     * Page tag passed to setMenuIconAsBack; read by the top-left icon handler only while
     * isPageOpenedFromMenu is false.
     */
    String fromtoGo;
    private Context mContext;
    /**
     * Drawer labels in display order; a row's position is the id handed to
     * onNavigationItemSelected, so the two methods must agree on order for each role.
     */
    private ArrayList<String> al_menu_option = new ArrayList<>();

    private String orderDate = "";
    /**
     * True when no last sync date was stored at start; the drawer build then waits for the first
     * GetUsersList run, which also shows the progress dialog.
     */
    private boolean shouldSetupNavigationMenu = true;
    private LinkedBlockingDeque<Fragment> fragmentStack = new LinkedBlockingDeque<>();

    public ArrayList<OrderCollectionDTO> orderCollectionDTOs = new ArrayList<>();
    public JSONArray order_summary = new JSONArray();
    public JSONArray collection_summary = new JSONArray();

    public String str_total_orders = "0";
    public String str_total_collection = "0";

    public String usr_type = "";

    /**
     * Feeds the drawer ListView straight from al_menu_option, one text row per label.
     */
    class NavigationListAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return al_menu_option.size();
        }

        @Override
        public String getItem(int position) {
            return al_menu_option.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0; the click handler uses the position instead.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // A row view is inflated only when the ListView has none to recycle; a recycled row
            // just gets its text replaced.
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_navigation_listview_row_item, parent, false);
            }

            ((TextView) convertView.findViewById(R.id.tv_menu_title)).setText(getItem(position));
            return convertView;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Crashlytics is started before any layout or database work so that crashes from the rest
        // of onCreate are reported.
        Fabric.with(this, new Crashlytics());
        setContentView(R.layout.activity_main);
        mContext = this;
        dbQueries = new DBQueries(mContext);

        // An "order_date" extra makes setupNevigationMenu open the order/collection screen with
        // that date instead of the dashboard.
        Bundle b = getIntent().getExtras();
        if (b != null) {
            if (b.containsKey("order_date")) {
                orderDate = b.getString("order_date");
            }
        }

        final DrawerLayout drawer = findViewById(R.id.drawer_layout);

        // The user row is copied into static Utils fields, and all role checks in this class read
        // them, so this must precede the label, menu and sync steps.
        Utils.userInfoDTO = dbQueries.getUser();
        Utils.userType = Utils.userInfoDTO.user_type;

        iv_menu = (ImageView) findViewById(R.id.iv_menu);
        iv_option = (ImageView) findViewById(R.id.iv_option);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_user = (TextView) findViewById(R.id.tv_user);
        lv_navigation_menu = (ListView) findViewById(R.id.lv_options);

        btn_list = (ImageView) findViewById(R.id.btn_list);

        // The top-left icon first toggles the drawer or goes back, then may restore the menu
        // drawable and may force the dashboard, in that order.
        iv_menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isPageOpenedFromMenu) {
                    if (drawer.isDrawerOpen(Gravity.LEFT)) {
                        drawer.closeDrawer(Gravity.LEFT);
                    } else {
                        drawer.openDrawer(Gravity.LEFT);
                    }
                } else {
                    // Back mode: "fillPendingToDash" performs no back step, and every other tag
                    // calls onBackPressed.
                    if (fromtoGo.equalsIgnoreCase("fillPendingToDash")) {
                        // no back navigation from this screen
                    } else if (fromtoGo.equalsIgnoreCase("addOrderToFillPending")) {
                        MainActivity.this.onBackPressed();
                    } else if (fromtoGo.equalsIgnoreCase("LeaveToFillPending")) {
                        MainActivity.this.onBackPressed();
                    } else {
                        MainActivity.this.onBackPressed();
                    }
                }

                // Once only the root screen remains on the back stack, the icon goes back to
                // drawer mode.
                if (getSupportFragmentManager().getBackStackEntryCount() == 1) {
                    iv_menu.setImageDrawable(getResources().getDrawable(R.drawable.menu));
                    isPageOpenedFromMenu = true;
                }

                // Runs after either branch above, so with "fillOrderScreen" even a drawer toggle
                // also loads the dashboard on top.
                if (isPeningOrder.equalsIgnoreCase("fillOrderScreen")) {
                    MainActivity.this.replaceFragment(new FragmentDashboardNew(), null);
                } else if (isPeningOrder.equalsIgnoreCase("addOrder")) {
                } else if (isPeningOrder.equalsIgnoreCase("addLeave")) {
                }
            }
        });

        // Example: a user of type "se" with subtype "0" is shown as the full name, a new line,
        // then "SE/BDE(SE)"; any other subtype gives "(BDE)"; type "rsm" gives the name then
        // "(rsm)".
        tv_user.setText(Utils.userInfoDTO.first_name + " " + Utils.userInfoDTO.last_name);
        if (Utils.userInfoDTO.user_type.equalsIgnoreCase("se")) {
            tv_user.append("\nSE/BDE");
            if (Utils.userInfoDTO.user_subtype.equals("0")){
                tv_user.append("(SE)");
            }else{
                tv_user.append("(BDE)");
            }
        }else if (Utils.userInfoDTO.user_type.equalsIgnoreCase("ASM")) {
            tv_user.append("\nASM/SR. SE");
        }else{
            tv_user.append("\n("+Utils.userInfoDTO.user_type+")");
        }

        lv_navigation_menu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                onNavigationItemSelected(i);
            }
        });

        // After notifying the listener the icon switches to back mode with an empty tag, so the
        // next icon tap calls onBackPressed.
        btn_list.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                buttonClickListener.onButtonClick();
                setMenuIconAsBack("");
            }
        });

        Log.e("EURO APP", "------------------->>>>>>>>> Utils.userInfoDTO.user_type:" + Utils.userInfoDTO.user_type);
        // An empty last_sync_date (initial state, or after clearUserdata) means the first sync has
        // not finished yet, so the drawer waits for it; otherwise the drawer is built now and the
        // sync runs without a progress dialog.
        String date = AppPreferences.getString(this, "last_sync_date", "");
        if (date.trim().equals("")) {
            shouldSetupNavigationMenu = true;
        } else {
            shouldSetupNavigationMenu = false;
            setupNevigationMenu();
        }
        // The sync runs on every create, whichever branch was taken above.
        new GetUsersList().execute();

        // The next-day alarm is set only for type "asm", or type "se" with subtype "0"; "rsm" and
        // other "se" subtypes skip it.
        if (!Utils.userInfoDTO.user_type.equalsIgnoreCase("rsm")) {
            if (Utils.userInfoDTO.user_type.equalsIgnoreCase("asm") ||
                    ((Utils.userInfoDTO.user_type.equalsIgnoreCase("se") &&
                            Utils.userInfoDTO.user_subtype.equalsIgnoreCase("0")))) {
                Utils.setAlarmForNextDay(mContext);
            }
        }
    }

    /**
     * Closes an open drawer first. With exactly one back-stack entry, the dashboard ends the
     * process and any other root screen is replaced by a fresh dashboard, so back from a drawer
     * screen always lands on the dashboard. With more entries it pops normally and restores the
     * menu icon once one entry is left.
     */
    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            Fragment myFragment = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
            FragmentManager fm = getSupportFragmentManager();
            if (fm.getBackStackEntryCount() == 1) {
                if (myFragment instanceof FragmentDashboardNew) {
                    System.exit(0);
                } else {
                    clearFragmentStack();
                    replaceFragment(new FragmentDashboardNew(), null);
                }
            } else {
                super.onBackPressed();
                // Read after the framework pop so the check sees the new depth.
                int cnt = fm.getBackStackEntryCount();
                if (cnt == 1) {
                    iv_menu.setImageDrawable(getResources().getDrawable(R.drawable.menu));
                    isPageOpenedFromMenu = true;
                }
            }
        }
    }

    /**
     * Shows or hides the title-bar list button whose taps reach buttonClickListener; only the
     * visibility argument is applied.
     */
    public void setListButtonVisibilityAndText(int visibility, String str) {
        btn_list.setVisibility(visibility);
    }

    /**
     * Resets the icon to drawer mode, swaps the container content and records one back-stack entry
     * under frgName (null is allowed). commitAllowingStateLoss lets it run from callbacks such as
     * onPostExecute even after the activity state has been saved.
     */
    public void replaceFragment(Fragment trans, String frgName) {
        hideBackButton();
        FragmentManager myFragmentManager = getSupportFragmentManager();
        FragmentTransaction myFragmentTransaction = myFragmentManager.beginTransaction();
        myFragmentTransaction.replace(R.id.fragment_container, trans);
        myFragmentTransaction.addToBackStack(frgName);
        myFragmentTransaction.commitAllowingStateLoss();
    }

    /**
     * Same swap and back-stack entry as replaceFragment, but leaves the icon and
     * isPageOpenedFromMenu as they are, so a back arrow set earlier stays in place.
     */
    public void addFragmentInEditModeFragment(Fragment newFragment, String frgName) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.fragment_container, newFragment);
        transaction.addToBackStack(frgName);
        transaction.commitAllowingStateLoss();
    }

    public void setViewTitle(String title) {
        tv_title.setText(title);
    }

    public void showProgressBar() {
        // Dismisses any dialog already referenced first, so repeated calls leave at most one
        // visible dialog tied to the dialog field.
        dismissProgressBar();
        dialog = new ACProgressFlower.Builder(this)
                .direction(100)
                .themeColor(Color.WHITE)
                .bgColor(getResources().getColor(R.color.colorPrimary))
                .bgAlpha(0.5f)
                .fadeColor(Color.DKGRAY).build();
        // Not cancelable, so the user cannot dismiss it with back while a sync runs; only
        // dismissProgressBar closes it.
        dialog.setCancelable(false);
        dialog.show();
    }

    public void dismissProgressBar() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * Appends the role's labels and then opens the first screen. It appends without clearing, so
     * it relies on being called once per activity; both callers clear shouldSetupNavigationMenu
     * before calling. Label counts: "rsm" 7, "asm" 10, other types 8 with subtype "0" and 7
     * otherwise, each ending with "Logout".
     */
    private void setupNevigationMenu() {
        if (Utils.userInfoDTO.user_type.equalsIgnoreCase("rsm")) {
            al_menu_option.add("Dashboard");
            al_menu_option.add("Users / Employees");
            al_menu_option.add("Users Login");
            al_menu_option.add("Report");
            al_menu_option.add("Summary");
            al_menu_option.add("Profile");
            al_menu_option.add("Logout");
        } else if (Utils.userInfoDTO.user_type.equalsIgnoreCase("asm")) {
            al_menu_option.add("Dashboard");
            al_menu_option.add("Users / Employees");
            al_menu_option.add("Dealers");
            al_menu_option.add("Carpenters");
            al_menu_option.add("Orders/Collections");
            al_menu_option.add("Project Work");
            al_menu_option.add("Report");
            al_menu_option.add("Summary");
            al_menu_option.add("Profile");
            al_menu_option.add("Logout");
        } else {
            if (Utils.userInfoDTO.user_subtype.equals("0")) {
                al_menu_option.add("Dashboard");
                al_menu_option.add("Dealers");
                al_menu_option.add("Carpenters");
                al_menu_option.add("Orders/Collections");
                al_menu_option.add("Project Work");
                // The summary label for these two roles comes from a string resource, unlike the
                // literal "Summary" used for "rsm" and "asm".
                al_menu_option.add(getString(R.string.lbl_summary));
                al_menu_option.add("Profile");
                al_menu_option.add("Logout");
            }else{
                al_menu_option.add("Dashboard");
                al_menu_option.add("Dealers");
                al_menu_option.add("Carpenters");
                al_menu_option.add("Project Work");
                al_menu_option.add(getString(R.string.lbl_summary));
                al_menu_option.add("Profile");
                al_menu_option.add("Logout");
            }
        }

        lv_navigation_menu.setAdapter(new NavigationListAdapter());
        // A non-empty order_date from the launching intent opens the order/collection screen with
        // that date; otherwise the dashboard is the first screen.
        if (orderDate != null && orderDate.length() > 0) {
            LogManager.LogError(LOG_TAG, "orderDate: " + orderDate);
            Bundle bundle = new Bundle();
            bundle.putString("order_date", orderDate);
            Fragment f = new FragmentAddOrderCollection();
            f.setArguments(bundle);
            replaceFragment(f, null);
        } else {
            replaceFragment(new FragmentDashboardNew(), null);
        }
    }

    /**
     * Maps a drawer position to a screen using the same role branches, in the same order, as
     * setupNevigationMenu. Example: position 4 for "asm" and position 3 for subtype "0" both hit
     * "Orders/Collections" and open the order/collection screen with an empty order_date. Most
     * entries clear the back stack first, so the new screen is the single root entry that
     * onBackPressed sends back to the dashboard.
     */
    public void onNavigationItemSelected(int id) {
        Log.e("EURO APP", "------------------->>>>>>>>> Utils.userInfoDTO.user_type:" + Utils.userInfoDTO.user_type + " ----- " + id);
        Bundle bundle = new Bundle();

        if (Utils.userInfoDTO.user_type.equalsIgnoreCase("rsm")) {
            if (id == 0) {
                clearFragmentStack();
                replaceFragment(new FragmentDashboardNew(), null);
            } else if (id == 1) {
                clearFragmentStack();
                replaceFragment(new FragmentRSMUsers(), null);
            } else if (id == 2) {
                clearFragmentStack();
                replaceFragment(new UserLoginFragment(), null);
            } else if (id == 3) {
                clearFragmentStack();
                bundle = new Bundle();
                bundle.putString("type", "rsm");
                Fragment frg = new FragmentReport();
                frg.setArguments(bundle);
                clearFragmentStack();
                replaceFragment(frg, null);
            } else if (id == 4) {
                clearFragmentStack();
                bundle = new Bundle();
                bundle.putString("type", "rsm");
                Fragment frg = new FragmentSummary();
                frg.setArguments(bundle);
                clearFragmentStack();
                replaceFragment(frg, null);
            } else if (id == 5) {
                // Profile for "rsm" keeps the existing back stack, so back from it returns to the
                // previous screen instead of the dashboard.
                replaceFragment(new FragmentProfile(), null);
            } else {
                // Any "rsm" position above 5 logs out; the switches below do nothing for unmatched
                // positions apart from closing the drawer.
                logoutUser();
            }
        } else if (Utils.userInfoDTO.user_type.equalsIgnoreCase("asm")) {
            switch (id) {
                case 0:
                    clearFragmentStack();
                    replaceFragment(new FragmentDashboardNew(), null);
                    break;
                case 1:
                    bundle = new Bundle();
                    // The users screen for "asm" receives the logged-in user's id, type id and a
                    // title built from the first name, for example "ASM/SR. SE(Ravi) -> SE".
                    bundle.putString("usr_id", "" + Utils.userInfoDTO.user_id);
                    bundle.putString("usr_type_id", "" + Utils.userInfoDTO.user_type_id);
                    bundle.putString("title", "ASM/SR. SE(" + Utils.userInfoDTO.first_name + ") -> SE");
                    Fragment frg1 = new FragmentASMUsers();
                    frg1.setArguments(bundle);
                    clearFragmentStack();
                    replaceFragment(frg1, null);
                    break;
                case 2:
                    clearFragmentStack();
                    replaceFragment(new FragmentAddDealer(), null);
                    break;
                case 3:
                    clearFragmentStack();
                    replaceFragment(new FragmentAddCarpenter(), null);
                    break;
                case 4:
                    bundle = new Bundle();
                    bundle.putString("order_date", "");
                    Fragment fragment = new FragmentAddOrderCollection();
                    fragment.setArguments(bundle);
                    clearFragmentStack();
                    replaceFragment(fragment, null);
                    break;
                case 5:
                    clearFragmentStack();
                    replaceFragment(new FragmentAddProjectWork(), null);
                    break;
                case 6:
                    bundle = new Bundle();
                    bundle.putString("type", "asm");
                    Fragment frg = new FragmentReport();
                    frg.setArguments(bundle);
                    clearFragmentStack();
                    replaceFragment(frg, null);
                    break;
                case 7:
                    clearFragmentStack();
                    bundle = new Bundle();
                    bundle.putString("type", "asm");
                    Fragment f = new FragmentSummary();
                    f.setArguments(bundle);
                    clearFragmentStack();
                    replaceFragment(f, null);
                    break;
                case 8:
                    clearFragmentStack();
                    replaceFragment(new FragmentProfile(), null);
                    break;
                case 9:
                    logoutUser();
                    break;
            }
        } else if (Utils.userInfoDTO.user_subtype.equals("0")) {
            switch (id) {
                case 0:
                    clearFragmentStack();
                    replaceFragment(new FragmentDashboardNew(), null);
                    break;
                case 1:
                    clearFragmentStack();
                    replaceFragment(new FragmentAddDealer(), null);
                    break;
                case 2:
                    clearFragmentStack();
                    replaceFragment(new FragmentAddCarpenter(), null);
                    break;
                case 3:
                    // Reuses the Bundle created at the top of the method rather than a new one.
                    bundle.putString("order_date", "");
                    Fragment fragment = new FragmentAddOrderCollection();
                    fragment.setArguments(bundle);
                    clearFragmentStack();
                    replaceFragment(fragment, null);
                    break;
                case 4:
                    clearFragmentStack();
                    replaceFragment(new FragmentAddProjectWork(), null);
                    break;
                case 5:
                    clearFragmentStack();
                    bundle = new Bundle();
                    bundle.putString("type", "SE");
                    Fragment f = new FragmentSummary();
                    f.setArguments(bundle);
                    clearFragmentStack();
                    replaceFragment(f, null);
                    break;
                case 6:
                    clearFragmentStack();
                    replaceFragment(new FragmentProfile(), null);
                    break;
                case 7:
                    logoutUser();
                    break;
            }
        } else {
            switch (id) {
                case 0:
                    clearFragmentStack();
                    replaceFragment(new FragmentDashboardNew(), null);
                    break;
                case 1:
                    clearFragmentStack();
                    replaceFragment(new FragmentAddDealer(), null);
                    break;
                case 2:
                    clearFragmentStack();
                    replaceFragment(new FragmentAddCarpenter(), null);
                    break;
                case 3:
                    clearFragmentStack();
                    replaceFragment(new FragmentAddProjectWork(), null);
                    break;
                case 4:
                    clearFragmentStack();
                    bundle = new Bundle();
                    bundle.putString("type", "bde");
                    Fragment fr = new FragmentSummary();
                    fr.setArguments(bundle);
                    clearFragmentStack();
                    replaceFragment(fr, null);
                    break;
                case 5:
                    clearFragmentStack();
                    replaceFragment(new FragmentProfile(), null);
                    break;
                case 6:
                    logoutUser();
                    break;
            }
        }
        // The drawer closes after every selection, logout included.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
    }

    /**
     * Wipes local data and sync state, opens the login screen and finishes this activity so back
     * cannot return to it.
     */
    private void logoutUser() {
        clearUserdata();
        Intent intent = new Intent(this, LoginActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * Re-runs the reference-data sync from the stored last sync date; the drawer is not rebuilt
     * unless it never was.
     */
    public void getUserLoginData() {
        new GetUsersList().execute();
    }

    /**
     * Background sync: onPreExecute may show the progress dialog, doInBackground fetches and
     * inserts reference data and stores the server date, and onPostExecute builds the drawer if
     * still pending and starts the role's user-list fetch.
     */
    class GetUsersList extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (shouldSetupNavigationMenu) {
                showProgressBar();
            }
        }

        @Override
        protected Void doInBackground(Void... voids) {
            String is_user_date_api_called = AppPreferences.getString(mContext, "is_user_date_api_called", "false");
            if (is_user_date_api_called.equalsIgnoreCase("false")) {
            }

            // fromdate is the stored last sync date, empty on the first run or after logout, so
            // each run asks only for data since the previous successful sync.
            String url = "https://www.orderdesk.example/api.php?request=request_userdate&user_id=" + Utils.userInfoDTO.user_id + "&fromdate="
                    + AppPreferences.getString(MainActivity.this, "last_sync_date", "");

            // Blocking network call, allowed here because doInBackground runs off the main thread.
            String response = APICall.getResponse(url);
            Log.e("EURO APP ", "GET USER_DATE RESPONSE: " + response);
            Utils.writeToLogFile("userdate", response);
            try {
                JSONObject temp = new JSONObject(response);
                String is_return_data = "";
                // Rows are read from "msg" only when "data" is the string "1"; any other value
                // skips the inserts but still stores current_date below.
                if (temp.has("data")) {
                    is_return_data = temp.getString("data");
                    if (is_return_data.equals("1")) {
                        JSONObject data = temp.getJSONObject("msg");
                        JSONArray products = data.getJSONArray("products");

                        for (int i = 0; i < products.length(); i++) {
                            // Each product is parsed in its own try, so a malformed row is skipped
                            // and the remaining rows are still inserted.
                            try {
                                JSONObject product = products.getJSONObject(i);

                                ContentValues values = new ContentValues();
                                values.put("product_id", product.getString("product_id"));
                                values.put("product_name", product.getString("product_name"));
                                values.put("product_desc", product.getString("product_desc"));
                                Log.e(LOG_TAG, "Product Insert Result: " + dbQueries.insertIntoDB("table_product_master", values));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        JSONArray states = data.getJSONArray("states");
                        for (int i = 0; i < states.length(); i++) {
                            try {
                                JSONObject state = states.getJSONObject(i);

                                ContentValues values = new ContentValues();
                                values.put("state_id", state.getString("state_id"));
                                values.put("state_name", state.getString("state_name"));
                                Log.e(LOG_TAG, "STATE Insert Result: " + dbQueries.insertIntoDB("table_state_master", values));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        JSONArray package_ranges = data.getJSONArray("package_ranges");
                        for (int i = 0; i < package_ranges.length(); i++) {
                            // Package rows have no per-row try: a malformed row throws to the
                            // outer catch, which skips the remaining rows and the current_date
                            // save.
                            JSONObject packageRange = package_ranges.getJSONObject(i);

                            ContentValues values = new ContentValues();
                            values.put("package_id", packageRange.getString("package_id"));
                            values.put("package_range", packageRange.getString("package_range"));
                            values.put("package_desc", packageRange.getString("package_desc"));
                            Log.e(LOG_TAG, "PACKAGE Insert Result: " + dbQueries.insertIntoDB("table_package_range", values));
                        }
                    }
                }
                // A missing current_date throws JSONException, leaving last_sync_date unchanged,
                // so the next run asks again from the older date.
                String current_date = temp.getString("current_date");
                AppPreferences.setStringSetting(MainActivity.this, "last_sync_date", current_date);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void response) {
            super.onPostExecute(response);
            // Dismissed unconditionally; dismissProgressBar ignores the case where no dialog was
            // created.
            dismissProgressBar();

            if (shouldSetupNavigationMenu) {
                // Cleared before the build so a later GetUsersList run from getUserLoginData
                // cannot build the drawer a second time.
                shouldSetupNavigationMenu = false;
                setupNevigationMenu();
            }


            // "rsm" reloads the ASM list and "asm" reloads the SE list for its own id and type id;
            // other roles load no user list here.
            if (Utils.userInfoDTO.user_type.equalsIgnoreCase("rsm")) {
                Utils.asmUsersDTOs.clear();
                new Utils.GetASMUsers().execute();
            } else if (Utils.userInfoDTO.user_type.equalsIgnoreCase("asm")) {
                Utils.seUsersDTOs.clear();
                new Utils.GetSEUsers().execute("" + Utils.userInfoDTO.user_id, "" + Utils.userInfoDTO.user_type_id);
            }
        }
    }

    /**
     * Deletes the rows of each local master table with a null selection, then resets login_status
     * to 0 and last_sync_date to empty, so the next start runs a full first sync and builds the
     * drawer only after it finishes.
     */
    public void clearUserdata() {
        dbQueries.deleteRow("table_user_master", null);
        dbQueries.deleteRow("table_dealer_master", null);
        dbQueries.deleteRow("table_crapenter_master", null);
        dbQueries.deleteRow("table_product_master", null);
        dbQueries.deleteRow("table_area_master", null);
        dbQueries.deleteRow("table_state_master", null);
        dbQueries.deleteRow("table_city_master", null);
        dbQueries.deleteRow("table_package_range", null);

        AppPreferences.setIntSetting(this, "login_status", 0);
        AppPreferences.setStringSetting(this, "last_sync_date", "");

    }

    /**
     * Modal message dialog: touches outside do not close it, and with type 1 pressing OK also runs
     * onBackPressed to leave the current screen.
     */
    public void showAlertMessage(String msg, final int type) {
        final Dialog dialog_alert = new Dialog(this, R.style.DialogTheme);
        dialog_alert.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog_alert.setContentView(R.layout.alert_message_dialog);
        dialog_alert.setCanceledOnTouchOutside(false);
        TextView tv_msg = dialog_alert.findViewById(R.id.text_message);
        Button btn_ok = dialog_alert.findViewById(R.id.confirm_button);
        tv_msg.setText(msg);

        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog_alert.cancel();
                if (type == 1) {
                    MainActivity.this.onBackPressed();
                }
            }
        });
        dialog_alert.show();
    }

    /**
     * popBackStack only queues each pop, so the count and getBackStackEntryAt still see the full
     * stack throughout the loop; a replaceFragment called right after is queued behind the pops
     * and ends up as the only entry. Any exception is printed and the icon reset is skipped.
     */
    public void clearFragmentStack() {
        try {
            FragmentManager fm = getSupportFragmentManager();
            int count = fm.getBackStackEntryCount();
            for (int i = 0; i < count; i++) {
                fm.popBackStack(getSupportFragmentManager().getBackStackEntryAt(i).getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
            }
            isPageOpenedFromMenu = true;
            iv_menu.setImageDrawable(getResources().getDrawable(R.drawable.menu));
        } catch (Exception ie) {
            ie.printStackTrace();
        }
    }

    /**
     * Puts the icon in back mode and stores the page tag; for example "fillPendingToDash" makes
     * the next tap skip the back step.
     */
    public void setMenuIconAsBack(String fromPage) {
        iv_menu.setImageDrawable(getResources().getDrawable(R.drawable.icn_backarrow));
        isPageOpenedFromMenu = false;
        fromtoGo = fromPage;
    }

    /**
     * Shows the back arrow but leaves isPageOpenedFromMenu unchanged, so while it is true a tap
     * still toggles the drawer and then applies the isPeningOrder check.
     */
    public void setBackPendingOrder(String str) {
        iv_menu.setImageDrawable(getResources().getDrawable(R.drawable.icn_backarrow));
        isPeningOrder = str;
    }

    /**
     * Puts the icon in drawer mode and makes it visible again; replaceFragment calls this on every
     * screen change.
     */
    public void hideBackButton() {
        isPageOpenedFromMenu = true;
        iv_menu.setVisibility(View.VISIBLE);
        iv_menu.setImageDrawable(getResources().getDrawable(R.drawable.menu));
    }

    /**
     * INVISIBLE keeps the icon's layout space; the next replaceFragment makes it visible again.
     */
    public void hildeMenuButton() {
        iv_menu.setVisibility(View.INVISIBLE);
    }

    public void openDialog(DialogFragment dialog, String ttag) {
    }
}
