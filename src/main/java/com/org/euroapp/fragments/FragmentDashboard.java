/*
 * Shows the signed-in user's order and collection dashboard. On the first view creation it binds
 * the widgets, picks the summary label by user type, and starts GetDashBoardData. That task
 * fetches the report on a background thread and stores the rows, totals and summary arrays on the
 * parent activity, where DetailListAdapter and the summary dialogs read them. When it finishes, it
 * fills the list, turns the total click handlers on or off, and starts GetPendingOrderData, which
 * may show an alert that replaces this fragment with FragmentFillPendingOrder. Each detail dialog
 * reuses one layout, hides or relabels parts of it, and shows a JSON array through an anonymous
 * BaseAdapter.
 */
package com.org.euroapp.fragments;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.org.euroapp.R;
import com.org.euroapp.Utility.APICall;
import com.org.euroapp.Utility.Utils;
import com.org.euroapp.activities.MainActivity;
import com.org.euroapp.dtos.OrderCollectionDTO;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The fragment is its own click listener for the two total views. init attaches the listeners, and
 * GetDashBoardData.onPostExecute removes or reattaches them depending on whether any rows came
 * back.
 */
public class FragmentDashboard extends BaseFragment implements View.OnClickListener {

    /**
     * The root view is kept in a field, so inflation, init and the dashboard request run only the
     * first time onCreateView runs on this instance. A later call, such as returning from the back
     * stack, returns the same view without reloading.
     */
    private View mView;
    private TextView tv_summary;
    private TextView tv_total_orders;
    private TextView tv_total_collections, tv_no_records;
    private ListView lv_order_collection_detail;
    private LinearLayout ll_total_collections;
    /**
     * This request code is passed to requestPermissions and matched again in
     * onRequestPermissionsResult.
     */
    private static final int LOCATION_PERMISSION_CODE = 1;
    /**
     * Holds the raw pending_dates array from the pending-order response. GetPendingOrderData
     * assigns it on its background thread.
     */
    JSONArray pendingOrderDate;
    /**
     * GetPendingOrderData builds this list: a select-date prompt first, then each pending date
     * reformatted. showAlert passes it to FragmentFillPendingOrder. It stays null until a
     * pending-order response with data "1" arrives.
     */
    private List<String> dateList;
    /**
     * Used as a scratch reference while parsing order_details. Each row is given a new instance
     * before it is filled, so the activity's list holds a separate object per row.
     */
    OrderCollectionDTO orderCollectionDTO;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // Only the first call inflates and runs init. This also means the dashboard request is
        // issued once per fragment instance, not once per view creation.
        if (mView == null) {
            mView = inflater.inflate(R.layout.fragment_dashboard, container, false);
            init(mView);
        }

        //check for location permission
        isReadLocationAllowed();


        return mView;
    }

    /**
     * Looks up the widgets, attaches the total click handlers and chooses the summary label. SE
     * users with subtype "0" get the yesterday-orders label. Other SE users get the project-work
     * label and have the collections total removed. Every other user type gets today's orders. The
     * dashboard request then starts. Any exception along the way is printed and leaves the view
     * only partly set up.
     */
    private void init(View mView) {
        try {
            tv_summary = (mView.findViewById(R.id.tv_summary));
            tv_total_orders = (mView.findViewById(R.id.tv_total_orders));
            tv_total_collections = (mView.findViewById(R.id.tv_total_collections));
            tv_no_records = (mView.findViewById(R.id.tv_records));
            ll_total_collections = (mView.findViewById(R.id.ll_total_collections));
            Calendar c = Calendar.getInstance();
            c.add(Calendar.DATE, -1);
            tv_total_orders.setOnClickListener(this);
            tv_total_collections.setOnClickListener(this);
            lv_order_collection_detail = (mView.findViewById(R.id.lv_order_collection_detail));
            // user_type is matched without regard to case, so "SE" and "se" both count.
            // user_subtype is an exact string compare against "0".
            if(Utils.userInfoDTO.user_type.equalsIgnoreCase("se")){
                if(Utils.userInfoDTO.user_subtype.equals("0")){
                    tv_summary.setText(String.format(parentActivity.getString(R.string.lbl_yesterday_orders)));
                }
                else{
                    tv_summary.setText(String.format(parentActivity.getString(R.string.lbl_yesterday_project_work)));
                    ll_total_collections.setVisibility(View.GONE);
                }
            }
            else
            tv_summary.setText(String.format(parentActivity.getString(R.string.lbl_today_orders)));
            // The task starts after every widget field is bound, because its onPostExecute writes
            // into these fields.
            new GetDashBoardData().execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        // On every resume, the activity's title and list button are reset. Clearing the static
        // MainActivity.buttonClickListener leaves that field empty while the dashboard is shown.
        super.onResume();
        parentActivity.setViewTitle("Dashboard");
        parentActivity.setListButtonVisibilityAndText(View.INVISIBLE, "");
        MainActivity.buttonClickListener = null;

    }

    @Override
    public void onClick(View v) {
        // The orders total opens one of two summary dialogs based on usr_type, which
        // GetDashBoardData copies from the response's subtype. For "bde" users the dialog adds
        // quantity and total columns. The collections total always opens the dealer summary.
        switch (v.getId()) {
            case R.id.tv_total_orders:
                if (parentActivity.usr_type.equalsIgnoreCase("bde")) {
                    showProductWorkDetail();
                } else
                    showProductWiseDetail();
                break;

            case R.id.tv_total_collections:
                showDealerWiseDetail();
                break;
        }
    }

    /**
     * Opens the detail dialog for one non-bde, non-project row. The visibility of the payment
     * section and of the cash and cheque panels is settled in several passes, and each later pass
     * overrides the earlier ones. The title and the cheque label then act as tabs that switch
     * between the product list and the payment data.
     */
    public void showOrderProductDetailDialog(JSONArray productDetails, JSONArray chequeDetails, String cashAmount, String RecieptNo) {
        Log.e("EURO_APP", "productDetails: " + productDetails);
        Dialog dialog = new Dialog(parentActivity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // All five detail dialogs inflate dialog_order_collection_more_detail, and each method
        // hides or relabels the parts it does not use.
        dialog.setContentView(R.layout.dialog_order_collection_more_detail);
        dialog.setCanceledOnTouchOutside(true);

        LinearLayout llPaymentMethod = (dialog.findViewById(R.id.llpaymentMethod));

        final LinearLayout llp = (dialog.findViewById(R.id.llp));
        final LinearLayout llCash = (dialog.findViewById(R.id.llCash));
        final TextView txtAmount = (dialog.findViewById(R.id.txtAmount));
        final TextView txtReceiptno = (dialog.findViewById(R.id.txtReceiptNo));
        final TextView txtCheque = (dialog.findViewById(R.id.txtCheque));
        final View pView = (dialog.findViewById(R.id.pView));
        final View cView = (dialog.findViewById(R.id.cView));
        final LinearLayout llProducts = (dialog.findViewById(R.id.llProducts));
        final TextView tvTitle = dialog.findViewById(R.id.tv_title);
        final ListView rvCheque = dialog.findViewById(R.id.rvCheque);


        // SE users never see the payment section. Other users see it unless there are no cheques
        // and the cash amount is exactly the string "0". For example, "0" hides the section while
        // "0.00" is a different string and shows it. DetailListAdapter turns a blank amount into
        // "0" before calling this.
        if (Utils.userType.equalsIgnoreCase("SE")) {
            llPaymentMethod.setVisibility(View.GONE);
        } else if (chequeDetails.length() == 0 && cashAmount.equalsIgnoreCase("0")) {
            llPaymentMethod.setVisibility(View.GONE);
        } else {
            llPaymentMethod.setVisibility(View.VISIBLE);
        }
        // First pass over the payment panels: cheques take priority over cash. With cash only, the
        // amount and receipt texts are filled but the cash panel stays hidden in this pass. It
        // becomes visible below when there are no products, or later when the cheque label is
        // tapped.
        if (chequeDetails.length() != 0) {
            llCash.setVisibility(View.GONE);
            rvCheque.setVisibility(View.VISIBLE);
        } else if (!cashAmount.equalsIgnoreCase("0")) {
            llCash.setVisibility(View.GONE);
            rvCheque.setVisibility(View.GONE);
            txtAmount.setText(cashAmount);
            txtReceiptno.setText(RecieptNo);
        }

        // With no products, the dialog opens directly on the payment data: the cheque rows if
        // there are any, otherwise the cash panel when the amount is not "0". When products are
        // present, the product list shows first, and the cheque adapter is bound only in the
        // cheque label's handler.
        if (productDetails.length() == 0 && chequeDetails.length() != 0) {

            llp.setVisibility(View.GONE);
            llProducts.setVisibility(View.GONE);
            llCash.setVisibility(View.GONE);
            rvCheque.setVisibility(View.VISIBLE);
            // The adapter reads straight from the passed JSONArray, so its count always equals
            // chequeDetails.length(). An element that is not an object makes getItem return null.
            // getView's catch then prints the error and returns the row without new text.
            rvCheque.setAdapter(new BaseAdapter() {
                @Override
                public int getCount() {
                    return chequeDetails.length();
                }

                @Override
                public JSONObject getItem(int position) {
                    try {
                        return chequeDetails.getJSONObject(position);
                    } catch (Exception e) {
                        return null;
                    }
                }

                @Override
                public long getItemId(int position) {
                    return position;
                }

                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    // A row is inflated only when the list offers no recycled view. Either way,
                    // every text field is rewritten below.
                    if (convertView == null) {
                        convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_cheque, parent, false);
                    }
                    try {
                        JSONObject jsonObject = getItem(position);
                        // Cheque dates arrive in year-month-day order and are shown
                        // day-month-year. If the date fails to parse, the exception is thrown
                        // before any field is set, so that row keeps whatever the view already
                        // held.
                        DateFormat originalFormat = new SimpleDateFormat("yyyy-MM-dd");
                        DateFormat targetFormat = new SimpleDateFormat("dd-MM-yyyy");
                        String formattedDate = targetFormat.format(originalFormat.parse(jsonObject.getString("cheque_date")));
                        ImageView imgCancel = (convertView.findViewById(R.id.imgCancel));
                        // This dialog only displays cheques, so the cancel icon from the shared
                        // row_cheque layout is hidden on every bind.
                        imgCancel.setVisibility(View.GONE);
                        ((TextView) convertView.findViewById(R.id.tvBankName)).setText(jsonObject.getString("bankname"));
                        ((TextView) convertView.findViewById(R.id.tvDate)).setText(formattedDate);
                        ((TextView) convertView.findViewById(R.id.tvChequeNo)).setText(jsonObject.getString("chequenumber"));
                        ((TextView) convertView.findViewById(R.id.tvAmout)).setText(jsonObject.getString("cheque_amount"));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return convertView;
                }
            });

        } else if (productDetails.length() == 0 && !cashAmount.equalsIgnoreCase("0")) {

            llp.setVisibility(View.GONE);
            llProducts.setVisibility(View.GONE);
            llCash.setVisibility(View.VISIBLE);
            rvCheque.setVisibility(View.GONE);
            txtAmount.setText(cashAmount);
            txtReceiptno.setText(RecieptNo);


        }

        // The product list is bound even when it was hidden above, so the title tab can reveal a
        // filled list later.
        ListView lst_products = (dialog.findViewById(R.id.lst_products));
        lst_products.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                // The count comes from the passed array. With zero products the list is simply
                // empty.
                return productDetails.length();
            }

            @Override
            public JSONObject getItem(int position) {
                try {
                    return productDetails.getJSONObject(position);
                } catch (Exception e) {
                    return null;
                }
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // This adapter reads product_name and product_kg. The summary dialogs read
                // productname and packet_kg from a differently shaped array, so each adapter keeps
                // its own key names.
                if (convertView == null) {
                    convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_add_product_list_row_item, parent, false);
                }
                try {
                    JSONObject jsonObject = getItem(position);
                    ((TextView) convertView.findViewById(R.id.tv_product_name)).setText(jsonObject.getString("product_name"));
                    ((TextView) convertView.findViewById(R.id.tv_product_kg)).setText(jsonObject.getString("product_kg"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return convertView;
            }
        });

        (dialog.findViewById(R.id.btn_close)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });


        // Tapping the title switches to the products tab. The product indicator shows, the cheque
        // indicator hides, and both payment panels are hidden.
        tvTitle.setOnClickListener(view -> {
            pView.setVisibility(View.VISIBLE);
            cView.setVisibility(View.GONE);
            llProducts.setVisibility(View.VISIBLE);
            rvCheque.setVisibility(View.GONE);
            llCash.setVisibility(View.GONE);
        });

        // Tapping the cheque label switches to the payment tab and hides the products. Each tap
        // installs a new cheque adapter when cheques exist. Otherwise the cash panel is shown when
        // the amount is not "0". With neither, only the product list hides and the payment panels
        // keep their previous state.
        txtCheque.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                pView.setVisibility(View.VISIBLE);
                pView.setVisibility(View.GONE);
                cView.setVisibility(View.VISIBLE);
                llProducts.setVisibility(View.GONE);
                if (chequeDetails.length() != 0) {
                    llCash.setVisibility(View.GONE);
                    rvCheque.setVisibility(View.VISIBLE);

                    rvCheque.setAdapter(new BaseAdapter() {
                        @Override
                        public int getCount() {
                            return chequeDetails.length();
                        }

                        @Override
                        public JSONObject getItem(int position) {
                            try {
                                return chequeDetails.getJSONObject(position);
                            } catch (Exception e) {
                                return null;
                            }
                        }

                        @Override
                        public long getItemId(int position) {
                            return position;
                        }

                        @Override
                        public View getView(int position, View convertView, ViewGroup parent) {
                            if (convertView == null) {
                                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_cheque, parent, false);
                            }
                            try {

                                ((convertView.findViewById(R.id.imgCancel))).setVisibility(View.GONE);

                                // Same binding as the first cheque adapter. The cancel icon is
                                // hidden before the data is read, so it stays hidden even if
                                // parsing fails.
                                JSONObject jsonObject = getItem(position);

                                DateFormat originalFormat = new SimpleDateFormat("yyyy-MM-dd");
                                DateFormat targetFormat = new SimpleDateFormat("dd-MM-yyyy");

                                String formattedDate = targetFormat.format(originalFormat.parse(jsonObject.getString("cheque_date")));

                                ((TextView) convertView.findViewById(R.id.tvBankName)).setText(jsonObject.getString("bankname"));
                                ((TextView) convertView.findViewById(R.id.tvDate)).setText(formattedDate);
                                ((TextView) convertView.findViewById(R.id.tvChequeNo)).setText(jsonObject.getString("chequenumber"));
                                ((TextView) convertView.findViewById(R.id.tvAmout)).setText(jsonObject.getString("cheque_amount"));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            return convertView;
                        }
                    });

                } else if (!cashAmount.equalsIgnoreCase("0")) {

                    llCash.setVisibility(View.VISIBLE);
                    rvCheque.setVisibility(View.GONE);
                    txtAmount.setText(cashAmount);
                    txtReceiptno.setText(RecieptNo);


                }
            }

        });
        LinearLayout llp2 = (dialog.findViewById(R.id.llp2));

        dialog.show();
    }


    /**
     * Orders summary for "bde" users, with four columns from parentActivity.order_summary: product
     * name, packet kg, packet quantity and total kg. The payment section is hidden. The array is
     * read live from the activity on every adapter call, so the dialog shows whatever the last
     * GetDashBoardData run stored.
     */
    public void showProductWorkDetail() {
        Log.e("EURO_APP", "Order Summary: " + parentActivity.order_summary.toString());
        Dialog dialog = new Dialog(parentActivity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_order_collection_more_detail);
        dialog.setCanceledOnTouchOutside(true);
        LinearLayout llPaymentMethod = (dialog.findViewById(R.id.llpaymentMethod));
        llPaymentMethod.setVisibility(View.GONE);
        TextView tv_title = (dialog.findViewById(R.id.tv_title));
        tv_title.setText("Orders Summary");
        TextView tv_title_product_name = (dialog.findViewById(R.id.tv_title_product_name));
        TextView tv_title_kg = (dialog.findViewById(R.id.tv_title_kg));
        // The shared layout's header is relabelled and its quantity and total headers are made
        // visible, so they line up with the extra row columns set in getView.
        tv_title_kg.setText("kg.");

        TextView tv_quantity = (dialog.findViewById(R.id.tv_quantity));
        tv_quantity.setVisibility(View.VISIBLE);
        tv_quantity.setText("Qty");
        TextView tv_total = (dialog.findViewById(R.id.tv_total));
        tv_total.setVisibility(View.VISIBLE);
        tv_total.setText("Total kg.");

        ListView lst_products = (dialog.findViewById(R.id.lst_products));
        lst_products.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return parentActivity.order_summary.length();
            }

            @Override
            public JSONObject getItem(int position) {
                try {
                    return parentActivity.order_summary.getJSONObject(position);
                } catch (Exception e) {
                    return null;
                }
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                if (convertView == null) {
                    convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_add_product_list_row_item, parent, false);
                }
                try {
                    JSONObject jsonObject = getItem(position);
                    ((TextView) convertView.findViewById(R.id.tv_product_name)).setText(jsonObject.getString("productname"));
                    ((TextView) convertView.findViewById(R.id.tv_product_kg)).setText(jsonObject.getString("packet_kg"));

                    // Row views come from the layout shared with the two-column dialogs, so the
                    // quantity and total cells are set visible on every bind, not only at
                    // inflation.
                    TextView tv_quantity = (convertView.findViewById(R.id.tv_quantity));
                    tv_quantity.setVisibility(View.VISIBLE);
                    tv_quantity.setText(jsonObject.getString("packet_qty"));
                    TextView tv_total = (convertView.findViewById(R.id.tv_total));
                    tv_total.setVisibility(View.VISIBLE);
                    tv_total.setText(jsonObject.getString("product_kg_total"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return convertView;
            }
        });

        (dialog.findViewById(R.id.btn_close)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("close click", "!!!!");
                dialog.cancel();
            }
        });

        dialog.show();
    }

    /**
     * Two-column orders summary for non-bde users. It shows productname and product_kg_total from
     * parentActivity.order_summary under a "Total kg." header, and leaves the quantity and total
     * cells in their layout state.
     */
    public void showProductWiseDetail() {
        Log.e("EURO_APP", "Order Summary: " + parentActivity.order_summary.toString());
        Dialog dialog = new Dialog(parentActivity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_order_collection_more_detail);
        dialog.setCanceledOnTouchOutside(true);

        LinearLayout llPaymentMethod = (dialog.findViewById(R.id.llpaymentMethod));
        llPaymentMethod.setVisibility(View.GONE);
        TextView tv_title = (dialog.findViewById(R.id.tv_title));
        tv_title.setText("Orders Summary");
        TextView tv_title_product_name = (dialog.findViewById(R.id.tv_title_product_name));
        TextView tv_title_kg = (dialog.findViewById(R.id.tv_title_kg));
        tv_title_kg.setText("Total kg.");

        ListView lst_products = (dialog.findViewById(R.id.lst_products));
        lst_products.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return parentActivity.order_summary.length();
            }

            @Override
            public JSONObject getItem(int position) {
                try {
                    return parentActivity.order_summary.getJSONObject(position);
                } catch (Exception e) {
                    return null;
                }
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                if (convertView == null) {
                    convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_add_product_list_row_item, parent, false);
                }
                try {
                    JSONObject jsonObject = getItem(position);
                    ((TextView) convertView.findViewById(R.id.tv_product_name)).setText(jsonObject.getString("productname"));
                    ((TextView) convertView.findViewById(R.id.tv_product_kg)).setText(jsonObject.getString("product_kg_total"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return convertView;
            }
        });

        (dialog.findViewById(R.id.btn_close)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });

        dialog.show();
    }

    /**
     * Dealer summary listing dealername and dealer_total from parentActivity.collection_summary.
     * GetDashBoardData fills that array only when usr_type is not "bde", so this dialog depends on
     * a non-bde response having been parsed earlier.
     */
    public void showDealerWiseDetail() {
        Log.e("EURO_APP", "Collection Summary: " + parentActivity.collection_summary.toString());
        Dialog dialog = new Dialog(parentActivity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_order_collection_more_detail);
        dialog.setCanceledOnTouchOutside(true);

        LinearLayout llPaymentMethod = (dialog.findViewById(R.id.llpaymentMethod));
        llPaymentMethod.setVisibility(View.GONE);
        TextView tv_title = (dialog.findViewById(R.id.tv_title));
        tv_title.setText("Dealers Summary");

        TextView tv_title_product_name = (dialog.findViewById(R.id.tv_title_product_name));
        tv_title_product_name.setText("Dealer Name");
        TextView tv_title_kg = (dialog.findViewById(R.id.tv_title_kg));
        tv_title_kg.setText("Total Collection.");

        ListView lst_products = (dialog.findViewById(R.id.lst_products));
        // The header cells are bolded in code only in this dialog. The other dialogs keep the
        // layout's typeface.
        tv_title_product_name.setTypeface(null, Typeface.BOLD);
        tv_title_kg.setTypeface(null, Typeface.BOLD);

        lst_products.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return parentActivity.collection_summary.length();
            }

            @Override
            public JSONObject getItem(int position) {
                try {
                    return parentActivity.collection_summary.getJSONObject(position);
                } catch (Exception e) {
                    return null;
                }
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                if (convertView == null) {
                    convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_add_product_list_row_item, parent, false);
                }
                try {
                    JSONObject jsonObject = getItem(position);
                    ((TextView) convertView.findViewById(R.id.tv_product_name)).setText(jsonObject.getString("dealername"));
                    ((TextView) convertView.findViewById(R.id.tv_product_kg)).setText(jsonObject.getString("dealer_total"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return convertView;
            }
        });

        (dialog.findViewById(R.id.btn_close)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });

        dialog.show();
    }

    /**
     * Four-column product list for one row, opened for bde users and for project_work rows. It
     * shows product_name, product_package, product_qty and product_kg. The payment section is
     * hidden and the header keeps the layout's own texts, with the quantity and total headers made
     * visible.
     */
    public void showDetailDialog(JSONArray orderDetails) {
        Log.e("EURO_APP", ":orderDetails: " + orderDetails.toString());
        Dialog dialog = new Dialog(parentActivity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_order_collection_more_detail);
        dialog.setCanceledOnTouchOutside(true);

        TextView tv_quantity = (dialog.findViewById(R.id.tv_quantity));
        tv_quantity.setVisibility(View.VISIBLE);

        TextView tv_total = (dialog.findViewById(R.id.tv_total));
        tv_total.setVisibility(View.VISIBLE);

        LinearLayout llPaymentMethod = dialog.findViewById(R.id.llpaymentMethod);
        llPaymentMethod.setVisibility(View.GONE);

        ListView lst_products = (dialog.findViewById(R.id.lst_products));
        lst_products.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return orderDetails.length();
            }

            @Override
            public JSONObject getItem(int position) {
                try {
                    return orderDetails.getJSONObject(position);
                } catch (Exception e) {
                    return null;
                }
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                if (convertView == null) {
                    convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_add_product_list_row_item, parent, false);
                }
                try {
                    JSONObject jsonObject = getItem(position);
                    ((TextView) convertView.findViewById(R.id.tv_product_name)).setText(jsonObject.getString("product_name"));
                    ((TextView) convertView.findViewById(R.id.tv_product_kg)).setText(jsonObject.getString("product_package"));

                    TextView tv_quantity = (convertView.findViewById(R.id.tv_quantity));
                    tv_quantity.setVisibility(View.VISIBLE);
                    tv_quantity.setText(jsonObject.getString("product_qty"));

                    TextView tv_total = (convertView.findViewById(R.id.tv_total));
                    tv_total.setVisibility(View.VISIBLE);
                    tv_total.setText(jsonObject.getString("product_kg"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return convertView;
            }
        });

        (dialog.findViewById(R.id.btn_close)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });

        dialog.show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        // Fine and coarse location are requested together, so a grant means both results are
        // granted. Anything else shows a toast, including an empty result from an interrupted
        // request. A grant needs no action here, because the check runs again on each
        // onCreateView.
        if (requestCode == LOCATION_PERMISSION_CODE)
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
            } else
                // Asking again at once would loop when the user chose not to be asked again.
                Toast.makeText(parentActivity, "Location permission denied.", Toast.LENGTH_SHORT).show();
    }

    /**
     * Returns true only when both fine and coarse location are already held. Otherwise it starts
     * the system request, whose answer arrives in onRequestPermissionsResult, and returns false.
     * onCreateView ignores the return value.
     */
    private boolean isReadLocationAllowed() {
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            return true;
        } else {
            requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, LOCATION_PERMISSION_CODE);
            return false;
        }
    }

    /**
     * Shows a message with one confirm button. Status 1 means pending orders exist: confirming
     * replaces this fragment with FragmentFillPendingOrder, built from dateList and the
     * "dashboard" tag, and closes the alert. Any other status only closes the alert.
     */
    public void showAlert(String massage, int status_code) {
        final Dialog dialog_message = new Dialog(getContext(), R.style.DialogTheme);
        dialog_message.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog_message.setContentView(R.layout.alert_message_dialog);
        // Unlike the detail dialogs, a tap outside does not close this one, so it is closed by the
        // confirm button or by Back.
        dialog_message.setCanceledOnTouchOutside(false);

        TextView alert_message = (dialog_message.findViewById(R.id.text_message));
        Button confirm_button = (dialog_message.findViewById(R.id.confirm_button));
        alert_message.setText(massage);

        confirm_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (status_code == 1) {
                    Log.d("date list", "::::" + dateList);
                    fragmentChange(FragmentFillPendingOrder.newInstance(dateList, "dashboard"));
                    dialog_message.cancel();
                } else {
                    dialog_message.cancel();
                }
            }
        });

        dialog_message.show();

    }

    /**
     * Loads the dashboard report off the UI thread. Parsed results go onto the parent activity,
     * not this fragment, and DetailListAdapter and the summary dialogs read them from there.
     */
    class GetDashBoardData extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            parentActivity.showProgressBar();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                // The user id and user type id from Utils.userInfoDTO fill the positional
                // placeholders of the request as plain strings.
                String result = APICall.getResponse(String.format("https://www.orderdesk.example/api.php?request=getdashboardorderreport&user_id=%1$s&user_type_id=%2$s",
                        Utils.userInfoDTO.user_id,
                        Utils.userInfoDTO.user_type_id));
                Utils.writeToLogFile("dashboard_data", result);
                Log.e("EURO_APP", "dashboard_data Response: " + result);
                JSONObject jsonObject = new JSONObject(result);
                // The list is replaced before the status check. A failed request, an exception or
                // a data value other than "1" therefore leaves an empty list, and onPostExecute
                // then shows the no-records text.
                parentActivity.orderCollectionDTOs = new ArrayList<>();
                // data is compared as a string, and only "1" counts as success. On success, msg is
                // an object holding the rows, totals and summaries.
                if (jsonObject.getString("data").equals("1")) {

                    // usr_type is taken from this response, not from the stored user record, and
                    // it decides which dialog each tap opens.
                    parentActivity.usr_type = jsonObject.getString("subtype");

                    jsonObject = jsonObject.getJSONObject("msg");

                    JSONArray order_details = jsonObject.getJSONArray("order_details");
                    // Every key is read with getString or getJSONArray, which throw when a key is
                    // missing. A row without one of them stops the loop, and only the rows added
                    // before it are kept.
                    for (int index = 0; index < order_details.length(); index++) {
                        JSONObject orderCollection = order_details.getJSONObject(index);
                        orderCollectionDTO = new OrderCollectionDTO();
                        orderCollectionDTO.leave = orderCollection.getString("leave");
                        orderCollectionDTO.user_type = orderCollection.getString("User_Type");
                        orderCollectionDTO.user_name = orderCollection.getString("User_name");
                        orderCollectionDTO.dealer_name = orderCollection.getString("dealer_name");
                        orderCollectionDTO.order_date = orderCollection.getString("order_date");
                        orderCollectionDTO.total_kgs = orderCollection.getString("total_kgs");
                        orderCollectionDTO.remarks = orderCollection.getString("remark");
                        orderCollectionDTO.order_create_date = orderCollection.getString("order_create_date");
                        orderCollectionDTO.amount = orderCollection.getString("amount");
                        orderCollectionDTO.receipt_no = orderCollection.getString("receipt_no");
                        orderCollectionDTO.location = orderCollection.getString("address");
                        orderCollectionDTO.orderType = orderCollection.getString("order_type");
                        orderCollectionDTO.collection_type = orderCollection.getString("collection_type");
                        orderCollectionDTO.productDetails = orderCollection.getJSONArray("productdetail");
                        orderCollectionDTO.cheque_details = orderCollection.getJSONArray("cheque_details");
                        orderCollectionDTO.dataType = orderCollection.getString("data_type");
                        parentActivity.orderCollectionDTOs.add(orderCollectionDTO);

                    }

                    // Totals are read after the rows. For "bde" users, the collection total and
                    // summary are not touched and keep any value from an earlier run on the same
                    // activity.
                    parentActivity.str_total_orders = jsonObject.getString("total_kgs");
                    parentActivity.order_summary = jsonObject.getJSONArray("order_summary");
                    if (!parentActivity.usr_type.equalsIgnoreCase("bde")) {
                        parentActivity.str_total_collection = jsonObject.getString("total_collection");
                        parentActivity.collection_summary = jsonObject.getJSONArray("collection_summary");
                    }
                    // A blank collection total is shown as "0". For example, "  " trims to length
                    // 0 and becomes "0".
                    if (parentActivity.str_total_collection.trim().length() == 0)
                        parentActivity.str_total_collection = "0";

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        /**
         * Runs on the UI thread once the request is done. The pending-order check starts here, so
         * it always follows the dashboard load whatever the outcome, and its progress bar appears
         * right after this one is dismissed.
         */
        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            parentActivity.dismissProgressBar();
            new GetPendingOrderData().execute();
            // With no rows, the totals stop responding to taps. With rows, a new adapter is set
            // and both listeners are restored.
            if (parentActivity.orderCollectionDTOs.size() == 0) {
                lv_order_collection_detail.setVisibility(View.GONE);
                tv_no_records.setVisibility(View.VISIBLE);
                tv_total_orders.setOnClickListener(null);
                tv_total_collections.setOnClickListener(null);
            } else {
                lv_order_collection_detail.setVisibility(View.VISIBLE);
                lv_order_collection_detail.setAdapter(new DetailListAdapter());

                // The totals are shown as received, so a collection of "1250" reads " Rs. 1250"
                // and orders of "300" read "300 kg.".
                tv_total_collections.setText(" Rs. " + parentActivity.str_total_collection);
                tv_total_orders.setText(parentActivity.str_total_orders + " kg.");
                tv_no_records.setVisibility(View.GONE);
                tv_total_orders.setOnClickListener(FragmentDashboard.this);
                tv_total_collections.setOnClickListener(FragmentDashboard.this);
            }

        }
    }

    /**
     * Binds parentActivity.orderCollectionDTOs, reading the list through the activity on every
     * call, so it always reflects the activity's current list.
     */
    class DetailListAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return parentActivity.orderCollectionDTOs.size();
        }

        @Override
        public OrderCollectionDTO getItem(int position) {
            return parentActivity.orderCollectionDTOs.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        /**
         * Caches the row's widget lookups. It is stored as the row view's tag, so a recycled row
         * skips findViewById for these fields.
         */
        class ViewHolder {
            TextView tv_user_name, txtCollectionCount;
            TextView tv_order_date;
            TextView tv_dealer_name;
            TextView tv_total_product;
            TextView tv_total_kg;
            TextView tv_total_amount;
            TextView tv_remarks;
            TextView tv_create_date;
            TextView tvLocation;
            TextView tvOrderType;
            LinearLayout llRow;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_order_collection_detail_list_row_item, parent, false);
                holder = new ViewHolder();
                holder.txtCollectionCount = (convertView.findViewById(R.id.txtCollectionCount));
                holder.tv_user_name = (convertView.findViewById(R.id.tv_user_name));
                holder.tv_dealer_name = (convertView.findViewById(R.id.tv_dealer_name));
                holder.tv_order_date = (convertView.findViewById(R.id.tv_order_date));
                holder.tv_total_product = (convertView.findViewById(R.id.tv_total_product));
                holder.tv_total_kg = (convertView.findViewById(R.id.tv_total_kg));
                holder.tv_total_amount = (convertView.findViewById(R.id.tv_total_amount));
                holder.tv_remarks = (convertView.findViewById(R.id.tv_remark));
                holder.tvLocation = (convertView.findViewById(R.id.tvLocation));
                holder.tvOrderType = (convertView.findViewById(R.id.tvOrderType));
                holder.tv_create_date = convertView.findViewById(R.id.tv_create_date);
                holder.llRow = (convertView.findViewById(R.id.llRow));
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            final OrderCollectionDTO orderCollectionDTO = getItem(position);

            // project_work rows get a gray background and, below, a hidden amount. Other rows are
            // made transparent. Both branches set a value because a recycled row would otherwise
            // keep the previous row's colour.
            if (orderCollectionDTO.dataType.equalsIgnoreCase("project_work")) {

                holder.llRow.setBackgroundColor(getResources().getColor(R.color.gray_btn_bg_color));
            } else {
                holder.llRow.setBackgroundColor(android.graphics.Color.TRANSPARENT);

            }

            holder.tv_user_name.setText(orderCollectionDTO.user_name + " (" + orderCollectionDTO.user_type + ")");
            holder.tv_dealer_name.setText("Dealer: " + orderCollectionDTO.dealer_name);
            holder.tv_order_date.setText("Order Date: " + orderCollectionDTO.order_date);
            holder.tv_create_date.setText("Created at: " + orderCollectionDTO.order_create_date);
            // The product count is the length of the row's productdetail array, so a pure
            // collection row reads "Total Products: 0".
            holder.tv_total_product.setText("Total Products: " + orderCollectionDTO.productDetails.length());
            holder.tv_total_kg.setText("Total kg: " + orderCollectionDTO.total_kgs);

            // A blank amount is written back as "0" on the DTO itself. The detail dialog later
            // receives "0" and treats the row as having no cash.
            if (orderCollectionDTO.amount.trim().length() == 0)
                orderCollectionDTO.amount = "0";

            holder.tv_total_amount.setText("Total Amount Rs.: " + orderCollectionDTO.amount);
            holder.tv_remarks.setText("Remarks: " + orderCollectionDTO.remarks);

            if (orderCollectionDTO.dataType.equalsIgnoreCase("project_work")) {
                holder.tv_total_amount.setVisibility(View.GONE);
            } else
                holder.tv_total_amount.setVisibility(View.VISIBLE);



            // Only an empty address hides the location line. A blank address made of spaces is
            // still shown.
            if (orderCollectionDTO.location.equalsIgnoreCase("")) {

                holder.tvLocation.setVisibility(View.GONE);

            } else {
                holder.tvLocation.setVisibility(View.VISIBLE);
                holder.tvLocation.setText(orderCollectionDTO.location);
            }
            // Rows whose order_type is "order", in any case, hide the type label. Any other value
            // is shown as its own text.
            if (orderCollectionDTO.orderType.equalsIgnoreCase("order")) {

                holder.tvOrderType.setVisibility(View.GONE);

            } else {
                holder.tvOrderType.setVisibility(View.VISIBLE);
                holder.tvOrderType.setText(orderCollectionDTO.orderType);
            }

            // The more button is hidden only when the row has no products and its collection type
            // is neither cash nor cheque. For example, a "No Collection" row with two products
            // shows it, and a cash row with no products shows it too.
            ImageButton iv_more = (convertView.findViewById(R.id.iv_more));
            if (orderCollectionDTO.productDetails.length() == 0 && !orderCollectionDTO.collection_type.equalsIgnoreCase("cash") && !orderCollectionDTO.collection_type.equalsIgnoreCase("cheque")) {
                iv_more.setVisibility(View.GONE);
            } else if (orderCollectionDTO.collection_type.equalsIgnoreCase("cash")) {
                iv_more.setVisibility(View.VISIBLE);
            } else if (orderCollectionDTO.collection_type.equalsIgnoreCase("cheque")) {
                iv_more.setVisibility(View.VISIBLE);
            } else if (orderCollectionDTO.productDetails.length() != 0) {
                iv_more.setVisibility(View.VISIBLE);
            } else {
                iv_more.setVisibility(View.GONE);
            }
            // Collection badge: cash shows a fixed string, and cheque shows its string followed by
            // the cheque count, so three cheques end in "3". "No Collection" has its own string,
            // and any other type hides the badge.
            if (orderCollectionDTO.collection_type.equalsIgnoreCase("cash")) {
                holder.txtCollectionCount.setVisibility(View.VISIBLE);
                holder.txtCollectionCount.setText(getString(R.string.cash1));
            } else if (orderCollectionDTO.collection_type.equalsIgnoreCase("cheque")) {
                holder.txtCollectionCount.setVisibility(View.VISIBLE);
                holder.txtCollectionCount.setText(getString(R.string.cheque) + orderCollectionDTO.cheque_details.length());
            } else if (orderCollectionDTO.collection_type.equalsIgnoreCase("No Collection")) {
                holder.txtCollectionCount.setVisibility(View.VISIBLE);
                holder.txtCollectionCount.setText(getString(R.string.no_collection));
            } else {
                holder.txtCollectionCount.setVisibility(View.GONE);
            }
            // A new listener is set on each bind and captures this row's DTO. For bde users and
            // project_work rows it opens the plain product dialog. Other rows get the tabbed
            // dialog with their cheques, their normalised amount and their receipt number.
            iv_more.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (parentActivity.usr_type.equalsIgnoreCase("bde")) {
                        showDetailDialog(orderCollectionDTO.productDetails);
                    } else if (orderCollectionDTO.dataType.equalsIgnoreCase("project_work")) {
                        showDetailDialog(orderCollectionDTO.productDetails);
                    } else
                        showOrderProductDetailDialog(orderCollectionDTO.productDetails, orderCollectionDTO.cheque_details, orderCollectionDTO.amount, orderCollectionDTO.receipt_no);
                }
            });
            return convertView;
        }
    }

    /**
     * Asks the server for this user's pending order dates, with re_submit_date fixed at "0".
     * resultCode starts at -1 and stays there on any exception before the status is read, in which
     * case nothing is shown.
     */
    class GetPendingOrderData extends AsyncTask<Void, Void, Void> {

        String pendingOrderMsg = "";
        int resultCode = -1;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            parentActivity.showProgressBar();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                String result = APICall.getResponse(String.format("https://www.orderdesk.example/api.php?request=getpendingorder&user_id=%1$s&re_submit_date=%2$s", Utils.userInfoDTO.user_id, "0"));
                Utils.writeToLogFile("pending order::::", result);
                Log.e("EURO_APP", "pending order Response: " + result);
                JSONObject jsonObject = new JSONObject(result);

                if (jsonObject.getString("data").equals("1")) {
                    resultCode = 1;
                    // msg is read with get and String.valueOf, so a message that is not a string
                    // is shown as its text form rather than throwing.
                    pendingOrderMsg = String.valueOf(jsonObject.get("msg"));
                    Log.d("date list", ":::" + jsonObject.get("pending_dates"));
                    pendingOrderDate = jsonObject.getJSONArray("pending_dates");
                    Log.d("klmkmmkmkmkxassxa", ":::" + pendingOrderDate.length());
                    // The list starts with the select-date prompt, so index 0 is a placeholder and
                    // real dates start at index 1. Each date is parsed with Utils.sdf1 and
                    // formatted with Utils.sdf2. A date that fails to parse ends the loop, and
                    // resultCode stays 1 with only the dates added so far.
                    dateList = new ArrayList<>();
                    dateList.add(getResources().getString(R.string.select_date));
                    for (int i = 0; i < pendingOrderDate.length(); i++) {
                        dateList.add(Utils.sdf2.format(Utils.sdf1.parse(String.valueOf(pendingOrderDate.get(i)))));
                    }
                } else {
                    resultCode = 0;
                    pendingOrderMsg = String.valueOf(jsonObject.get("msg"));
                }


            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            parentActivity.dismissProgressBar();
            // Only code 1 shows the alert. Code 0 is only logged, and -1 does nothing.
            if (resultCode == 1) {
                showAlert(pendingOrderMsg, 1);
            }
            if (resultCode == 0) {
                Log.d("massage", ":::" + pendingOrderMsg);
            }
        }
    }

    /**
     * Replaces the content of the activity's fragment_container and adds the change to the back
     * stack under the new fragment's simple class name, so Back returns to this dashboard.
     */
    void fragmentChange(Fragment fragment) {
        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.fragment_container, fragment);
        transaction.addToBackStack(fragment.getClass().getSimpleName());
        transaction.commit();
    }

    /**
     * From KitKat on, the single LOCATION_MODE setting is compared with LOCATION_MODE_OFF, and a
     * missing setting counts as disabled. Older versions read the allowed-providers string and
     * treat any non-empty value as enabled. The method is static and needs only a Context.
     */
    public static boolean isLocationEnabled(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            try {
                return Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE) != Settings.Secure.LOCATION_MODE_OFF;
            } catch (Settings.SettingNotFoundException e) {
                e.printStackTrace();
                return false;
            }
        } else {
            String locationProviders = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
            return !TextUtils.isEmpty(locationProviders);
        }
    }
}
