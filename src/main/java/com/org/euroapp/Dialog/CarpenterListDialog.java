/*
 * Full-screen dialog that lists carpenters, narrows them by a case-insensitive name search, and
 * reports the chosen carpenter's name and id to the callback before closing. newInstance hands in
 * the list and callback, and init shows the whole list in its given order. Each edit of the search
 * box calls filter, which rebuilds searchList and swaps in a second adapter showing the matches
 * sorted by name. Both adapters read the outer class's lists and callBack directly.
 */
package com.org.euroapp.Dialog;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.org.euroapp.R;
import com.org.euroapp.dtos.CarpenterDTO;
import com.org.euroapp.listener.iSelectedDealerName;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class CarpenterListDialog extends BaseDialog implements View.OnClickListener {

    EditText edt_search;
    private View mView;
    ImageView iv_menu;
    TextView tv_title;
    ListView rvDealers;
    DealersListAdapter dealersListAdapter;
    SearchDealersListAdapter searchDealersListAdapter;
    /**
     * The full list as given, read by DealersListAdapter and filter; filter never changes it.
     */
    ArrayList<CarpenterDTO> carpenterList;
    /**
     * Matches from the latest filter call, rebuilt on each keystroke and read by
     * SearchDealersListAdapter.
     */
    List<CarpenterDTO> searchList;
    iSelectedDealerName callBack;

    public void setCarpenterList(ArrayList<CarpenterDTO> carpenterList) {
        this.carpenterList = carpenterList;
    }

    public void setCallBack(iSelectedDealerName callBack) {
        this.callBack = callBack;
    }

    /**
     * The bundle stays empty; the list and callback live only in fields, so they do not survive
     * the system recreating the fragment.
     */
    public static CarpenterListDialog newInstance(iSelectedDealerName callBack, ArrayList<CarpenterDTO> carpenterList) {
        CarpenterListDialog dialog = new CarpenterListDialog();
        Bundle args = new Bundle();
        dialog.setArguments(args);
        dialog.setCallBack(callBack);
        dialog.setCarpenterList(carpenterList);
        return dialog;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Recreated by the system (rotation, process restore) without the list and callback that
        // newInstance gave: it closes, with an empty list so that init still runs.
        if (carpenterList == null) {
            carpenterList = new ArrayList<>();
            dismiss();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The inflated view is kept in mView, so init runs once per dialog instance even if
        // onCreateView runs again.
        if (mView == null) {
            mView = inflater.inflate(R.layout.fragment_dealer_list, container, false);
            init(mView);
        }

        edt_search = (EditText) mView.findViewById(R.id.edt_search);
        edt_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String charString = s.toString();
                Log.d("charString", "----------" + charString);
                filter(charString);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        return mView;
    }

    /**
     * Example: names "Mills", "able", "Baker" and text "b" match "able" and "Baker" after
     * lower-casing both sides; the sort is case-sensitive, so capitals come first and the rows
     * read "Baker", "able".
     */
    void filter(String text) {
        searchList = new ArrayList<>();
        for (CarpenterDTO s : carpenterList) {

            //if the existing elements contains the search input
            if (s.carpenter_name.toLowerCase().contains(text.toLowerCase())) {
                searchList.add(s);

            }
        }

        Log.d("list size", " ::::" + searchList.size());
        // With no matches the ListView is hidden rather than left empty; the next call that finds
        // matches shows it again.
        if (searchList.size() != 0) {
            rvDealers.setVisibility(View.VISIBLE);
            Log.d("getDummyStringList size", " ::::" + searchList.size());
            Collections.sort(searchList, new Comparator<CarpenterDTO>() {

                public int compare(CarpenterDTO carpenterDTO1, final CarpenterDTO carpenterDTO2) {
                    return carpenterDTO1.carpenter_name.compareTo(carpenterDTO2.carpenter_name);
                }
            });
            // A fresh adapter over the new searchList replaces whatever adapter was set;
            // DealersListAdapter is never set again, so the unsorted full list does not return.
            searchDealersListAdapter = new SearchDealersListAdapter();
            rvDealers.setAdapter(searchDealersListAdapter);
            searchDealersListAdapter.notifyDataSetChanged();
        } else {
            rvDealers.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Stretches the dialog window to fill the screen and clears its background, so only the
        // layout's own drawing shows; getAttributes returns WindowManager.LayoutParams, which is
        // why the cast back holds.
        ViewGroup.LayoutParams params = getDialog().getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getDialog().getWindow().setAttributes((android.view.WindowManager.LayoutParams) params);
    }

    /**
     * The shared list layout is reused: the menu icon becomes a back button that closes the dialog
     * and the title is set for carpenters.
     */
    private void init(View view) {
        iv_menu = (ImageView) view.findViewById(R.id.iv_menu);
        iv_menu.setImageResource(R.drawable.back);
        iv_menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CarpenterListDialog.this.dismiss();
            }
        });

        tv_title = (TextView) view.findViewById(R.id.tv_title);
        tv_title.setText(R.string.Select_carpenter);

        Log.d("dealer list", "...." + carpenterList.size());
        rvDealers = (ListView) view.findViewById(R.id.rvDealers);
        dealersListAdapter = new DealersListAdapter();
        rvDealers.setAdapter(dealersListAdapter);
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Shows carpenterList in its given order; getItemId is the position, so ids follow the list
     * order.
     */
    class DealersListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return carpenterList.size();
        }

        @Override
        public CarpenterDTO getItem(int position) {
            return carpenterList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View view, ViewGroup parent) {

            ViewHolder viewHolder;
            // A recycled row keeps its ViewHolder in its tag, so findViewById runs only for newly
            // inflated rows.
            if (view == null) {
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.layout_dealers_list_row, parent, false);

                viewHolder = new ViewHolder();
                viewHolder.txt_dealer_name = (TextView) view.findViewById(R.id.txt_dealer_name);
                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }
            final String carpenterName = getItem(position).carpenter_name;

            viewHolder.txt_dealer_name.setText(carpenterName);
            // The listener is set on every bind because a recycled row would otherwise keep the
            // listener of the row it showed before; it reports the name and id at this position.
            viewHolder.txt_dealer_name.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    callBack.onSelectCarpenter(carpenterName, getItem(position).carpenter_id);
                    CarpenterListDialog.this.dismiss();
                }
            });
            return view;
        }

        private class ViewHolder {
            TextView txt_dealer_name;
        }
    }

    /**
     * Same row binding as DealersListAdapter but over searchList, so a click reports the carpenter
     * at that position in the filtered, sorted list.
     */
    class SearchDealersListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return searchList.size();
        }

        @Override
        public CarpenterDTO getItem(int position) {
            return searchList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View view, ViewGroup parent) {

            ViewHolder viewHolder;
            if (view == null) {
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.layout_dealers_list_row, parent, false);

                viewHolder = new ViewHolder();
                viewHolder.txt_dealer_name = (TextView) view.findViewById(R.id.txt_dealer_name);
                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }
            final String carpenterName = getItem(position).carpenter_name;

            viewHolder.txt_dealer_name.setText(carpenterName);
            viewHolder.txt_dealer_name.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    callBack.onSelectCarpenter(carpenterName, getItem(position).carpenter_id);
                    CarpenterListDialog.this.dismiss();
                }
            });
            return view;
        }

        private class ViewHolder {
            TextView txt_dealer_name;
        }
    }


}
