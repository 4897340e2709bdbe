/*
 * Records one order and its collection payment for a chosen dealer and date, and sends them to the
 * server as JSON. A two-page pager holds an order page and a collection page. The submit button
 * first moves to the collection page. From there it checks collectionMap and chequeList, builds
 * the request from them plus productForOrderDTOs, orderDate, mDealer and the GPS position, and
 * runs AddOrder. Dealers load in the background into the list behind the spinner and the picker
 * dialog. After the server answers, a query for pending order dates decides whether the user goes
 * on to fill pending orders or returns to the dashboard.
 */
package com.org.euroapp.fragments;

import android.Manifest;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerTabStrip;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.org.euroapp.Dialog.DealerListDialog;
import com.org.euroapp.R;
import com.org.euroapp.Utility.APICall;
import com.org.euroapp.Utility.LogManager;
import com.org.euroapp.Utility.Utils;
import com.org.euroapp.activities.MainActivity;
import com.org.euroapp.dtos.AddProductForOrderDTO;
import com.org.euroapp.dtos.DealerDTO;
import com.org.euroapp.interfaces.DealerCarpenterChangeListener;
import com.org.euroapp.interfaces.OnTitleBarRightButtonClickListener;
import com.org.euroapp.listener.iSelectedDealerName;
import com.org.euroapp.model.ChequeModel;
import com.org.euroapp.model.GPSTracker;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener for the submit, add-dealer and add-date views. It gets the chosen
 * dealer from DealerListDialog through onSelectDealer. While resumed, it also gets the activity's
 * title-bar button and dealer-change callbacks.
 */
public class FragmentAddOrderCollection extends BaseFragment implements iSelectedDealerName, DealerCarpenterChangeListener, OnTitleBarRightButtonClickListener {


    private ViewPager order_pager;
    private EditText ed_date;
    private Spinner spn_dealer;
    private PagerTabStrip pager_tab;
    private Button btn_submit;
    private LinearLayout llDealers;
    private TextView txt_dealers;
    ImageView img_add_date;
    private static final int LOCATION_PERMISSION_CODE = 1;

    /**
     * Keys into collectionMap. COLLECTION_TYPE, COLLECTION_AMOUNT, COLLECTION_RECEIPT_NO, LATITUDE
     * and LONGITUDE are also property names in the submitted JSON, so changing their text changes
     * the request.
     */
    static final String COLLECTION_TYPE = "collectiontype", COLLECTION_AMOUNT = "amount",
            COLLECTION_CHEQUE_NO = "chequenumber",
            COLLECTION_BANK_NAME = "bankname",
            COLLECTION_CHEQUE_DATE = "cheque_date",
            COLLECTION_ADD_REMARK = "add_remark",
            TOKEN_RECEIPT_NO = "token_receipt_no",
            TOKEN_AMOUNT = "token_amount",
            LATITUDE = "lat", LONGITUDE = "long",
            COLLECTION_RECEIPT_NO = "receipt_no";
    String amount;
    /**
     * Read only at submit, where entries whose product_kg parses to zero or less are left out.
     * Nothing in this class adds to it; it is cleared after a successful save or when the pending
     * alert resets the form.
     */
    ArrayList<AddProductForOrderDTO> productForOrderDTOs = new ArrayList<>();
    /**
     * Collection values keyed by the COLLECTION_* and TOKEN_* constants. Submit only fills in a
     * missing type, and the map is cleared after a save so the next entry starts empty.
     */
    HashMap<String, String> collectionMap = new HashMap<>();
    /**
     * Both pages are created once per fragment instance and returned by OrderViewPagerAdapter.
     * This lets the reset code call setProductListAdapter and resetValues on the very instances
     * the adapter hands out.
     */
    OrderFragment orderFragment = new OrderFragment();
    CollectionFragment collectionFragment = new CollectionFragment();
    /**
     * Must hold at least one cheque when the type is "cheque". Each entry becomes one object of
     * the "cheque" JSON array.
     */
    List<ChequeModel> chequeList;

    /**
     * Sent as order_date and parsed with Utils.sdf1 at submit. The picker and the default-date
     * code build it as year-month-day with no zero padding.
     */
    private String orderDate = "";
    /**
     * Comes from the "Pending_order_date" argument. When non-null it fixes the order date and
     * disables the date button, and showAlert uses it to choose between the same-date question and
     * a plain pending check.
     */
    private String pendingOrderDate = "";
    /**
     * Index 0 always holds the "Select Dealer" placeholder added in init; GetDealers appends the
     * fetched dealers after it.
     */
    private ArrayList<DealerDTO> dealers;
    /**
     * Id of the dealer picked in the dialog, sent as "dealer"; it stays empty until onSelectDealer
     * runs.
     */
    private String mDealer = "";
    /**
     * Filled by Utils.getDates and read under the keys "from" and "to" in onButtonClick.
     */
    private HashMap<String, String> datesMap = new HashMap<>();
    private View mView;
    /**
     * Stay 0.0 when no location fix was obtained in onCreate, and are then sent as "0.0".
     */
    private double latitude = 0.0;
    private double longitude = 0.0;
    private int count = 0;
    private List<String> dateList;
    /**
     * Set by AddOrder only when the server answers with data other than "1".
     */
    JSONArray pendingOrderJsonArray;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        chequeList = new ArrayList<>();
        Bundle args = getArguments();
        if (args != null) {
            // Read before pendingOrderDate, which can replace it in init.
            orderDate = args.getString("order_date");
            Log.d("pending date orderDate",":::"+ pendingOrderDate);

        }
        if (args != null) {
            // getString returns null when the key is absent, and that null is what lets init take
            // the default-date branch. A present value is converted from sdf2 form to sdf1 form to
            // match how orderDate is parsed at submit; if it doesn't parse, the received text is
            // kept.
            pendingOrderDate = args.getString("Pending_order_date");
            if (pendingOrderDate != null) {
                try {
                    pendingOrderDate = Utils.sdf1.format(Utils.sdf2.parse(pendingOrderDate));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                Log.d("pending date",":::"+ pendingOrderDate);
            }
        }

        // Location is read once here, before onCreateView checks the permission. The fields change
        // only when the tracker says it can get a location and actually returns one.
        GPSTracker gpsTracker = new GPSTracker(getActivity());
        Location mLocation = gpsTracker.getLocation();

        if (gpsTracker.canGetLocation()) {
            if (mLocation != null) {
                latitude = mLocation.getLatitude();
                longitude = mLocation.getLongitude();
                Log.d("current lat long:::::" ,mLocation.getLatitude()+"..."+mLocation.getLongitude()+"..."+mLocation);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // init looks up every view through mView, so mView must be assigned first.
        mView = inflater.inflate(R.layout.fragment_order_collections, container, false);
        init();
        // Asks for both location permissions if either one is missing.
        isReadLocationAllowed();
        return mView;
    }

    @Override
    public void onResume() {
        super.onResume();
        parentActivity.setViewTitle("Orders / Collections ");
        // The activity keeps these listeners in static fields. Setting them on every resume makes
        // this fragment the target of the title-bar button and dealer-change callbacks while it is
        // on screen.
        MainActivity.dealerCarpenterChangeListener = this;
        MainActivity.buttonClickListener = this;
        parentActivity.setListButtonVisibilityAndText(View.VISIBLE, "Orders");
    }

    private void init() {
        dealers = new ArrayList<>();
        DealerDTO dealer = new DealerDTO();
        dealer.dealer_name = "Select Dealer";
        dealers.add(0, dealer);
        // Runs in the background and appends to the same list object that the spinner adapter and
        // the dealer dialog read.
        new GetDealers().execute();
        dateList = new ArrayList<>();

        order_pager = (ViewPager) mView.findViewById(R.id.order_pager);
        ed_date = (EditText) mView.findViewById(R.id.ed_date);
        spn_dealer = (Spinner) mView.findViewById(R.id.spn_dealers);
        pager_tab = (PagerTabStrip) mView.findViewById(R.id.pager_tab);
        btn_submit = (Button) mView.findViewById(R.id.btn_submit);
        llDealers = (LinearLayout) mView.findViewById(R.id.llDealers);
        txt_dealers = (TextView) mView.findViewById(R.id.txt_dealers);
        img_add_date = (ImageView) mView.findViewById(R.id.img_add_date);
        btn_submit.setOnClickListener(FragmentAddOrderCollection.this);
        mView.findViewById(R.id.img_add_dealer).setOnClickListener(FragmentAddOrderCollection.this);
        mView.findViewById(R.id.img_add_date).setOnClickListener(FragmentAddOrderCollection.this);


        // Runs for any non-null pendingOrderDate, including the empty initial value kept when the
        // fragment has no arguments. The date is then locked, and the menu icon becomes a back
        // icon for the fill-pending flow.
        if (pendingOrderDate != null) {
            img_add_date.setEnabled(false);
            ed_date.setText(pendingOrderDate);
            orderDate = pendingOrderDate;
            ed_date.setTextColor(Color.BLACK);
            parentActivity.setMenuIconAsBack("addOrderToFillPending");
        } else if (orderDate == null || orderDate.length() == 0) {
            Calendar cal = Calendar.getInstance();
            int Month = cal.get(Calendar.MONTH) + 1;
            int Date = cal.get(Calendar.DATE);
            int Year = cal.get(Calendar.YEAR);
            String dat = Date + "-" + Month + "-" + Year;
            orderDate = Year + "-" + Month + "-" + Date;
            ed_date.setText(dat);
        }
        pager_tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);

        setDealerSpinner();
        // Opens DealerListDialog over the current dealers list; the choice comes back through
        // onSelectDealer.
        llDealers.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DealerListDialog dealerListDialog = DealerListDialog.newInstance(FragmentAddOrderCollection.this, dealers);
                dealerListDialog.show(getActivity().getSupportFragmentManager(), DealerListDialog.class.getSimpleName());
            }
        });
        order_pager.setAdapter(new OrderViewPagerAdapter(getChildFragmentManager()));
        order_pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
            }

            @Override
            public void onPageSelected(int i) {
                // Page 0 is the order page, where the button reads Next. Page 1 is the collection
                // page, where it reads Submit. This matches the two-step handling in onClick.
                if (i == 0)
                    btn_submit.setText(R.string.lbl_next);
                else
                    btn_submit.setText(R.string.lbl_submit);
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });

        // Shows any non-empty orderDate in sdf2 form by parsing it with sdf1. If parsing fails,
        // the text set above stays.
        if (orderDate != null && orderDate.length() > 0) {
            try {
                ed_date.setText(Utils.sdf2.format(Utils.sdf1.parse(orderDate)));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds a new adapter over the dealers list each time it is called; onDealerDataChanged calls
     * it again to refresh the spinner.
     */
    private void setDealerSpinner() {
        spn_dealer.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return dealers.size();
            }

            @Override
            public DealerDTO getItem(int position) {
                return dealers.get(position);
            }

            @Override
            public long getItemId(int id) {
                return 0;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Reuses the recycled row view when one is given and inflates a new row only
                // otherwise.
                convertView = convertView != null ? convertView : LayoutInflater.from(parent.getContext()).inflate(R.layout.row_item_city_state, parent, false);
                ((TextView) convertView.findViewById(R.id.tv_name)).setText(getItem(position).dealer_name);
                return convertView;
            }
        });
    }

    /**
     * Opens the orders/collections list for the date range that Utils.getDates writes into
     * datesMap. It passes the user ids from Utils.userInfoDTO and marks the caller as "AddOrder".
     */
    @Override
    public void onButtonClick() {
        Utils.getDates(datesMap);

        Bundle bundle = new Bundle();
        bundle.putString("user_id", "" + Utils.userInfoDTO.user_id);
        bundle.putString("user_type_id", "" + Utils.userInfoDTO.user_type_id);
        bundle.putString("from_date", datesMap.get("from"));
        bundle.putString("to_date", datesMap.get("to"));
        bundle.putString("from", "AddOrder");

        FragmentOrderCollectionsList collectionsListFragment = new FragmentOrderCollectionsList();
        collectionsListFragment.setArguments(bundle);
        parentActivity.replaceFragment(collectionsListFragment, "Order_Collection");
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_submit:
                // On the order page the button only moves to the collection page; checks and
                // sending happen only from the collection page.
                if (order_pager.getCurrentItem() == 0) {
                    order_pager.setCurrentItem(1);
                } else {
                    // An empty dealer label means no dealer was chosen, because onSelectDealer is
                    // the only code here that fills it.
                    if (txt_dealers.getText().toString().isEmpty()) {
                        Utils.showToast(parentActivity, "Please select dealer.");
                        return;
                    }
                    Calendar start = Calendar.getInstance();
                    Calendar end = Calendar.getInstance();
                    try {
                        start.setTime(Utils.sdf1.parse(orderDate));

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    long diffInDays = end.get(Calendar.DATE) - start.get(Calendar.DATE);

                    Log.e("EURO_APP", "Date Diff: " + diffInDays);


                    if (txt_dealers.getText().toString().isEmpty()) {
                        Utils.showToast(parentActivity, "Please select dealer.");
                        return;
                    }

                    // A missing type is stored as "No Collection". From here on type is non-null,
                    // and none of the type-specific checks below apply to that value.
                    if (collectionMap.get(COLLECTION_TYPE) == null) {
                        collectionMap.put(COLLECTION_TYPE, "No Collection");
                    }


                    String type = collectionMap.get(COLLECTION_TYPE);
                   Log.d("type",":::"+type);

                    LogManager.LogError("EURO_APP", "collectionType: " + type);
                      amount = collectionMap.get(COLLECTION_AMOUNT);

                    // Cash needs a non-blank amount.
                    if (type != null && type.equalsIgnoreCase("cash")) {
                        LogManager.LogError("EURO_APP", "Cheque Amount: " + amount);
                        if (amount == null || amount.trim().length() == 0) {
                            Utils.showToast(parentActivity, "Please enter cash amount.");
                            return;
                        }
                    }


                    // A positive amount needs a cheque date, and the list must hold at least one
                    // cheque. The amount is read with Integer.parseInt, so it has to be a whole
                    // number.
                    if (type != null && type.equalsIgnoreCase("cheque")) {
                        String cheque_date = collectionMap.get(COLLECTION_CHEQUE_DATE);
                        LogManager.LogError("EURO_APP", "Cheque Date: " + cheque_date);
                        if ((amount != null && amount.length() > 0) && (Integer.parseInt(amount) > 0) && (cheque_date == null || cheque_date.trim().length() == 0)) {
                            Utils.showToast(parentActivity, "Please select collection cheque date.");
                            return;
                        }
                        if (chequeList.size() == 0) {
                            Utils.showToast(parentActivity, "Please add one cheque in list.");
                            return;
                        }
                    }
                    // Checked in order: a cheque date for a positive amount, then the amount, the
                    // token receipt number and the token amount. The first missing value is the
                    // one reported.
                    if (type != null && type.equalsIgnoreCase("cheque/token")) {
                        String cheque_date = collectionMap.get(COLLECTION_CHEQUE_DATE);
                        LogManager.LogError("EURO_APP", "Cheque Date: " + cheque_date);
                        if ((amount != null && amount.length() > 0) && (Integer.parseInt(amount) > 0) && (cheque_date == null || cheque_date.trim().length() == 0)) {
                            Utils.showToast(parentActivity, "Please select collection cheque date.");
                            return;
                        }
                        LogManager.LogError("EURO_APP", "Cheque Amount: " + amount);
                        if (amount == null || amount.trim().length() == 0) {
                            Utils.showToast(parentActivity, "Please enter cheque amount.");
                            return;
                        }

                        String receiptNo = collectionMap.get(TOKEN_RECEIPT_NO);
                        if (receiptNo == null || receiptNo.trim().length() == 0) {
                            Utils.showToast(parentActivity, "Please enter token receipt no.");
                            return;
                        }

                        String token_amount = collectionMap.get(TOKEN_AMOUNT);
                        if (token_amount == null || token_amount.trim().length() == 0) {
                            Utils.showToast(parentActivity, "Please enter token amount.");
                            return;
                        }
                    }
                    // Cash/token needs both the token receipt number and the token amount, but no
                    // separate amount check.
                    if (type != null && type.equalsIgnoreCase("cash/token")) {

                        String receiptNo = collectionMap.get(TOKEN_RECEIPT_NO);
                        if (receiptNo == null || receiptNo.trim().length() == 0) {
                            Utils.showToast(parentActivity, "Please enter token receipt no.");
                            return;
                        }

                        String token_amount = collectionMap.get(TOKEN_AMOUNT);
                        if (token_amount == null || token_amount.trim().length() == 0) {
                            Utils.showToast(parentActivity, "Please enter token amount.");
                            return;
                        }
                    }


                    ArrayList<String> productList = new ArrayList<>();

                    Log.d("cheque","cheque list:::"+chequeList);


                    // Fixed fields first. The remark goes under "nc_remark", and "add_order" is a
                    // constant marker value. Amount and receipt number are copied raw from
                    // collectionMap, so a missing key becomes JSON null through Gson.
                    JsonObject jsonobject = new JsonObject();
                    jsonobject.addProperty("order_date", orderDate);
                    jsonobject.addProperty("dealer", mDealer);
                    jsonobject.addProperty(LATITUDE, String.valueOf(latitude));
                    jsonobject.addProperty(LONGITUDE, String.valueOf(longitude));
                    jsonobject.addProperty(COLLECTION_TYPE, type);
                    jsonobject.addProperty("nc_remark",collectionMap.get(COLLECTION_ADD_REMARK));
                    jsonobject.addProperty(COLLECTION_AMOUNT, collectionMap.get(COLLECTION_AMOUNT));
                    jsonobject.addProperty("add_order", "add_order");
                    jsonobject.addProperty(COLLECTION_RECEIPT_NO, collectionMap.get(COLLECTION_RECEIPT_NO));



                    JsonArray jsonArray1 = new JsonArray();
                    // Only products whose product_kg parses to an integer above zero are sent. For
                    // example, quantities 0, 5 and 2 give a product array of two items.
                    for (int j = 0; j < productForOrderDTOs.size(); j++) {

                        AddProductForOrderDTO addProductForOrderDTO = productForOrderDTOs.get(j);
                        if(Integer.parseInt(addProductForOrderDTO.product_kg)>0) {
                            JsonObject jsonObject1 = new JsonObject();
                            jsonObject1.addProperty("pro_qty", addProductForOrderDTO.product_kg);
                            jsonObject1.addProperty("product", addProductForOrderDTO.product_id);
                            jsonArray1.add(jsonObject1);
                        }
                    }
                    jsonobject.add("product", jsonArray1);



                    // The cheque array is added only for the plain "cheque" type; "cheque/token"
                    // sends no cheque list.
                    if (type.equalsIgnoreCase("cheque")) {
                        JsonArray jsonCheques = new JsonArray();


                        for (int i = 0; i < chequeList.size(); i++) {

                            JsonObject jsonCheque = new JsonObject();
                            jsonCheque.addProperty("chequeNo",chequeList.get(i).getChequeNo());
                            jsonCheque.addProperty("bankname",chequeList.get(i).getBankName());
                            jsonCheque.addProperty("date",chequeList.get(i).getDate());
                            jsonCheque.addProperty("amount",chequeList.get(i).getAmount());
                            jsonCheques.add(jsonCheque);

                        }
                        jsonobject.add("cheque", jsonCheques);

                    }

                    Log.d("add order collection::::::::::",""+jsonobject);
                    // The JSON is turned into text and posted by AddOrder off the main thread.
                    new AddOrder().execute(String.valueOf(jsonobject));
                }
                break;
            case R.id.img_add_date:
                showDatePickerDialog();
                break;
            case R.id.img_add_dealer:
                // Replaces this screen with the add-dealer form and resets the menu icon.
                parentActivity.replaceFragment(new FragmentAddDealer(), "Order_Collection");

                parentActivity.setMenuIconAsBack("");
                break;
        }
    }

    public void showDatePickerDialog() {
        final Calendar cal = Calendar.getInstance();
        int year = cal.get(Calendar.YEAR);
        int month = cal.get(Calendar.MONTH);
        int day = cal.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog datePickerDialog = new DatePickerDialog(parentActivity,
                mDateSetListener, year, month, day);

        // The minimum is the current time, so the picker only allows today and later.
        datePickerDialog.getDatePicker().setMinDate(System.currentTimeMillis());

        datePickerDialog.show();
    }

    private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int month, int day) {

            // DatePicker months are zero-based. After adding one, day 9 of month index 11 gives
            // orderDate "year-12-9" and the display "9-12-year".
            month = month + 1;
            orderDate = year + "-" + month + "-" + day;

            String date = day + "-" + month + "-" + year;
            ed_date.setText(date);
        }
    };

    @Override
    public void onDealerDataChanged() {
        Log.e("EURO_APP", "delaer size: " + dealers.size());
        setDealerSpinner();
    }

    @Override
    public void onCarpenterDataChanged() {

    }

    @Override
    public void onSelectCarpenter(String item, String carpenterId) {

    }

    /**
     * Builds comma-separated key:value text: the order header, then "&", then the collection
     * entries. An empty collectionMap is first filled with type "Cash" and amount "0", which
     * changes the map that submit reads later.
     */
    public String createQueryString() {

        int count = 0;
        StringBuilder stringBuilder = null;

        try {
            stringBuilder = new StringBuilder();
            stringBuilder.append("order_date:" + orderDate);
            stringBuilder.append(",");
            stringBuilder.append("dealer:" + mDealer);
            stringBuilder.append(",");
            stringBuilder.append("lat" + latitude);
            stringBuilder.append(",");
            stringBuilder.append("long" + longitude);
            stringBuilder.append(",");
            stringBuilder.append("product:[{}]");
            stringBuilder.append("&");

            // The entry order follows HashMap iteration, which is unspecified. The local count
            // puts a comma before every entry after the first, so two entries give "k1:v1,k2:v2".
            if (collectionMap.size() == 0) {
                collectionMap.put(COLLECTION_TYPE, "Cash");
                collectionMap.put(COLLECTION_AMOUNT, "0");
            }
            for (String key : collectionMap.keySet()) {

                if (count > 0)
                    stringBuilder.append(",");

                try {
                    stringBuilder.append(key);
                    stringBuilder.append(":");
                    stringBuilder.append(collectionMap.get(key));
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                count++;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        Log.e("EURO_APP", "stringBuilder: " + stringBuilder.toString());
        return stringBuilder.toString();
    }

    @Override
    public void onSelectDealer(String item, String dealerid) {
        mDealer = dealerid;
        Log.d("selected","dealer_name....."+item);
        txt_dealers.setText(item);
    }

    /**
     * Shows the server's message after a submit, or "Server error" when the message is empty. On
     * confirm it goes on to the pending-order check.
     */
    public void showAlert(String msg, int isCancelable) {

        final Dialog dialog = new Dialog(getContext(), R.style.DialogTheme);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.alert_message_dialog);
        dialog.setCanceledOnTouchOutside(false);

        TextView text_message = (TextView) dialog.findViewById(R.id.text_message);
        final Button confirm_button = (Button) dialog.findViewById(R.id.confirm_button);
        if (!msg.equalsIgnoreCase(""))
            text_message.setText(msg);
        else
            text_message.setText("Server error");

        confirm_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                dialog.cancel();
                // With no pendingOrderDate, the check runs with the task's default date and shows
                // its own alert first. Otherwise the user is asked whether to report for the same
                // date.
                if (pendingOrderDate == null) {
                    new GetPendingOrderData("",true).execute();
                } else {
                    AlertForSameDateReport(getString(R.string.add_report_for_same_date));
                }
            }
        });
        dialog.show();
    }

    /**
     * Yes queries pending orders for pendingOrderDate; No queries with the default date. Both skip
     * the intermediate alert and go straight to the fill-pending screen or the dashboard,
     * depending on the result.
     */
    public void AlertForSameDateReport(String msg) {

        final Dialog dialog = new Dialog(getContext(), R.style.DialogTheme);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.alert_ok_cancel);
        dialog.setCanceledOnTouchOutside(false);

        TextView contentText = (TextView) dialog.findViewById(R.id.content_text);
        final Button confirm_button = (Button) dialog.findViewById(R.id.confirm_button);
        confirm_button.setText("Yes");
        final Button cancel_button = (Button) dialog.findViewById(R.id.cancel_button);
        cancel_button.setText("No");

        contentText.setText(msg);

        confirm_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                dialog.cancel();
                new GetPendingOrderData(pendingOrderDate,false).execute();
            }
        });

        cancel_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                dialog.cancel();
                new GetPendingOrderData("",false).execute();
            }
        });
        dialog.show();
    }

    /**
     * Fetches the user's dealers and appends them to dealers on the background thread. A response
     * whose data isn't "1" adds nothing and shows no error. Any exception, such as a network or
     * JSON error or a non-numeric created_by, sets failed, and the connection toast appears after
     * the progress bar closes.
     */
    class GetDealers extends AsyncTask<Void, Void, Void> {
        boolean failed;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            parentActivity.showProgressBar();
        }

        @Override
        protected Void doInBackground(Void... voids) {

            try {
                String strUrl = String.format("https://www.orders-api.example/api.php?request=request_dealers&user_id=%1$s&user_type_id=%2$s", Utils.userInfoDTO.user_id, Utils.userInfoDTO.user_type_id);

                String response = APICall.getResponse(strUrl);
                Log.e("EURO_APP", "Get dealer API Response: " + response);

                JSONObject responseObject = new JSONObject(response);
                if (responseObject.has("data") && responseObject.getString("data").equals("1")) {
                    JSONArray jsonArray = responseObject.getJSONArray("msg");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject object = jsonArray.getJSONObject(i);

                        DealerDTO dealer = new DealerDTO();
                        dealer.dealer_id = object.getString("dealer_id");
                        // The shown name joins the dealer name and owner name with "-".
                        dealer.dealer_name = object.getString("dealer_name") + "-" + object.getString("owner_name");
                        dealer.owner_name = object.getString("owner_name");
                        dealer.dealer_address = object.getString("dealer_address");
                        dealer.dealer_state = object.getString("dealer_state");
                        dealer.dealer_city = object.getString("dealer_city");
                        dealer.dealer_phone = object.getString("dealer_phone");
                        dealer.dealer_created_by = Integer.parseInt(object.getString("created_by"));

                        dealers.add(dealer);
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                failed = true;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void response) {
            super.onPostExecute(response);
            parentActivity.dismissProgressBar();
            if (failed)
                Utils.showToast(parentActivity, getString(R.string.error_check_internet));
        }
    }

    /**
     * Always exactly two pages, backed by the two fragment fields. The pages therefore keep their
     * entered data for as long as this fragment lives.
     */
    class OrderViewPagerAdapter extends FragmentPagerAdapter {

        public OrderViewPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int i) {
            return i == 0 ? orderFragment : collectionFragment;
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return position == 0 ? "Order" : "Collection";
        }
    }

    /**
     * Queries pending order dates, using orderDate as re_submit_date. Its orderDate field hides
     * the fragment's field of the same name, so the fragment's order date is not touched.
     */
    class GetPendingOrderData extends AsyncTask<Void, Void, Void> {

        String pendingOrderMsg = "";
        int resultCode = -1;
        String orderDate = "0";
        boolean showAlert = true;
        public GetPendingOrderData(String orderDate, boolean showAlert) {
            // An empty argument keeps the default "0".
            if (!orderDate.isEmpty())
            this.orderDate = orderDate;
            this.showAlert = showAlert;
        }

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            parentActivity.showProgressBar();


        }

        @Override
        protected Void doInBackground(Void... voids) {

            try {
                String strUrl = String.format("https://www.orders-api.example/api.php?request=getpendingorder&user_id=%1$s&re_submit_date=%2$s", Utils.userInfoDTO.user_id,orderDate);
                String response = APICall.getResponse(strUrl);
                Utils.writeToLogFile("pending order::::",response);
                Log.e("EURO_APP", "pending order Response: " + response);

                JSONObject responseObject = new JSONObject(response);
                // On data "1", dateList is rebuilt with a select-date prompt first. Each pending
                // date follows, converted from sdf1 form to sdf2 form for display.
                if (responseObject.getString("data").equals("1")) {
                    resultCode = 1;
                    pendingOrderMsg = String.valueOf(responseObject.get("msg"));
                    Log.d("date list",":::"+responseObject.get("pending_dates"));
                    JSONArray jsonArray = responseObject.getJSONArray("pending_dates");
                    Log.d("klmkmmkmkmkxassxa",":::"+jsonArray.length());
                    dateList = new ArrayList<>();
                    dateList.add(getResources().getString(R.string.select_date));
                    for (int i = 0; i < jsonArray.length() ; i++) {
                       dateList.add(Utils.sdf2.format(Utils.sdf1.parse(String.valueOf(jsonArray.get(i)))));
                    }
                } else {
                    resultCode = 0;
                    pendingOrderMsg = String.valueOf(responseObject.get("msg"));
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return null;
        }

        @Override

        protected void onPostExecute(Void response) {
            super.onPostExecute(response);
            parentActivity.dismissProgressBar();

            // Only result 1 leads to the pending-order flow. Result 0, and -1 from an exception
            // before any result, both clear the stack and open the dashboard.
            if (resultCode == 1) {
                if (showAlert) {
                    showPendingOrderAlert(pendingOrderMsg, resultCode);
                } else {
                    // Without the alert step, the fill-pending screen opens at once with the dates
                    // just loaded.
                    parentActivity.clearFragmentStack();
                    fragmentChange(FragmentFillPendingOrder.newInstance(dateList,"AddOrder"));
                }
            }
            else {
                parentActivity.clearFragmentStack();
                fragmentChange(new FragmentDashboardNew());
                Log.d("pending order :", "::::" + pendingOrderMsg);
            }
        }
    }

    /**
     * Replaces the content of fragment_container and puts the change on the back stack, named
     * after the new fragment's class.
     */
    void fragmentChange(Fragment fragment) {
        FragmentManager fm = getActivity().getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.replace(R.id.fragment_container, fragment);
        ft.addToBackStack(fragment.getClass().getSimpleName());
        ft.commit();
    }

    /**
     * Posts the order JSON as UTF-8 and reads the whole response. resultCode stays -1 unless the
     * body parses and has a data key. It becomes 1 on data "1" and 0 otherwise; in the 0 case the
     * server's pending_dates are kept in pendingOrderJsonArray.
     */
    class AddOrder extends AsyncTask<String, Void, Void> {

        int resultCode = -1;
        String result = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            parentActivity.showProgressBar();
        }

        @Override
        protected Void doInBackground(String... params) {
            String jsonData = params[0];
            Log.d("tester data:::",""+jsonData);


            HttpURLConnection conn = null;
            BufferedReader reader = null;
            try {
                URL url = new URL("https://www.orders-api.example/api.php?request=addorderdata&user_id=" + Utils.userInfoDTO.user_id);

                Log.d("MyTag", "::" + url);
                Log.d("MyTag", "::" + Arrays.toString(params));
                conn = (HttpURLConnection) url.openConnection();
                conn.setDoOutput(true);
                conn.setRequestMethod("POST");
                conn.setRequestProperty("Content-Type", "application/json");
                conn.setRequestProperty("Accept", "application/json");

                // The body must be fully written and the writer closed before getInputStream,
                // which sends the request and waits for the reply.
                Writer writer = new BufferedWriter(new OutputStreamWriter(conn.getOutputStream(), "UTF-8"));
                writer.write(jsonData);
                writer.close();
                InputStream inputStream = conn.getInputStream();
                StringBuffer buffer = new StringBuffer();
                // Returning here, or on an empty body below, leaves resultCode at -1, so
                // onPostExecute shows the connection error.
                if (inputStream == null) {
                    // Nothing to do.
                    return null;
                }
                Log.e("EURO_APP", "Add ORDER API Call Response: " + buffer);
                reader = new BufferedReader(new InputStreamReader(inputStream));
                String.valueOf(Utils.userInfoDTO.user_id);
                String inputLine;
                while ((inputLine = reader.readLine()) != null) {
                    buffer.append(inputLine + "\n");
                }
                if (buffer.length() == 0) {
                    return null;
                }
                String jsonString = buffer.toString();


                JSONObject responseObject = null;
                try {
                    responseObject = new JSONObject(jsonString);
                    if (responseObject.has("data")) {
                        if (String.valueOf(responseObject.get("data")).equals("1")) {
                            resultCode = 1;
                            result = String.valueOf(responseObject.get("msg"));
                        } else {
                            resultCode = 0;
                            result = String.valueOf(responseObject.get("msg"));
                            Log.d("date list",":::"+responseObject.get("pending_dates"));
                            pendingOrderJsonArray = responseObject.getJSONArray("pending_dates");
                            Log.d("klmkmmkmkmk",":::"+ pendingOrderJsonArray.length());
                        }
                    } else
                        resultCode = -1;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Log.i("MyTag", jsonString);

            } catch (IOException e) {
                e.printStackTrace();
            } finally {

                // Runs on every path, including the early returns, so the connection is
                // disconnected and any opened reader is closed.
                if (conn != null) {
                    conn.disconnect();
                }
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (final IOException e) {
                        Log.e("MyTag", "Error closing stream", e);
                    }
                }
            }
            return null;
        }

        @Override

        protected void onPostExecute(Void response) {
            super.onPostExecute(response);
            parentActivity.dismissProgressBar();

            // -1 means no usable answer. 1 shows the message and resets every input so the form is
            // ready for a new order; 0 shows the message without resetting. Either alert goes on
            // to the pending-order check when confirmed.
            if (resultCode > -1) {

                if (resultCode == 1) {

                    showAlert(result, 0);

                    //clear data
                    img_add_date.setEnabled(true);
                    ed_date.setText("");
                    txt_dealers.setText("");
                    spn_dealer.setSelection(0);
                    productForOrderDTOs.clear();
                    collectionMap.clear();
                    chequeList.clear();
                    order_pager.setCurrentItem(0);
                    orderFragment.setProductListAdapter();
                    collectionFragment.resetValues();
                }
                else if (resultCode == 0)
                    showAlert(result, 0);

            } else {
                parentActivity.showAlertMessage(getString(R.string.error_check_internet), 0);
            }
        }
    }
    /**
     * Shows the pending-order message. On confirm, code 1 clears the stack and opens
     * FragmentFillPendingOrder with dateList; any other code resets the form and opens the
     * dashboard.
     */
    public void showPendingOrderAlert(String msg, final int resultCode) {

        final Dialog dialog = new Dialog(getContext(), R.style.DialogTheme);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.alert_message_dialog);
        dialog.setCanceledOnTouchOutside(false);

        TextView text_message = (TextView) dialog.findViewById(R.id.text_message);
        final Button confirm_button = (Button) dialog.findViewById(R.id.confirm_button);
        text_message.setText(msg);
        confirm_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {

                if (resultCode == 1) {
                    dialog.cancel();
                    parentActivity.clearFragmentStack();
                    fragmentChange(FragmentFillPendingOrder.newInstance(dateList,"AddOrder"));
                } else {
                    dialog.cancel();
                    //clear data
                    img_add_date.setEnabled(true);
                    ed_date.setText("");
                    txt_dealers.setText("");
                    spn_dealer.setSelection(0);
                    productForOrderDTOs.clear();
                    collectionMap.clear();
                    order_pager.setCurrentItem(0);
                    orderFragment.setProductListAdapter();
                    collectionFragment.resetValues();
                    parentActivity.clearFragmentStack();
                    fragmentChange(new FragmentDashboardNew());
                }
            }
        });
        dialog.show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Matches the request made in isReadLocationAllowed, whose results come in request order,
        // fine then coarse. A grant needs both, and it triggers nothing here, so the position read
        // in onCreate is not refreshed.
        if (requestCode == LOCATION_PERMISSION_CODE) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {

            } else {
                // Denied: not asked again at once (that would loop); the screen asks again when it next opens.
                Utils.showToast(parentActivity, "Location permission denied.");
            }
        }
    }

    /**
     * Returns true only when both fine and coarse location are granted. Otherwise it requests both
     * at once under LOCATION_PERMISSION_CODE and returns false; the answer arrives in
     * onRequestPermissionsResult.
     */
    private boolean isReadLocationAllowed() {
        int result = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION);
        int result1 = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION);

        if (result == PackageManager.PERMISSION_GRANTED && result1 == PackageManager.PERMISSION_GRANTED) {
            Log.d("Location::::::", "allow location");
            //If permission is granted returning true
            return true;
        }
        Log.d("Location::::::", "deny location");
        //If permission is not granted, request it and return false
        requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, LOCATION_PERMISSION_CODE);
        return false;
    }
}
