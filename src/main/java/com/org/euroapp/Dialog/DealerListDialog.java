/*
 * Full-screen dialog that lists dealers, narrows them as the user types, and hands the picked
 * dealer's name and id to the callback before closing. newInstance sets the list and callback;
 * init shows every dealer in the order given. Each change to the search box calls filter, which
 * builds searchList from the names containing the text, ignoring case, sorts it by name and sets a
 * second adapter on the same ListView. Both adapters reach into the outer class's lists and
 * callBack.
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
import com.org.euroapp.dtos.DealerDTO;
import com.org.euroapp.listener.iSelectedDealerName;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class DealerListDialog extends BaseDialog implements View.OnClickListener {

    EditText edt_search;
    private View mView;
    ImageView iv_menu;
    TextView tv_title;
    ListView rvDealers;
    DealersListAdapter dealersListAdapter;
    SearchDealersListAdapter searchDealersListAdapter;
    /**
     * Full dealer list in the order given; filter reads it and copies matches out without changing
     * it.
     */
    ArrayList<DealerDTO> dealerList;
    /**
     * Result of the latest filter call, replaced by a new list on each keystroke and read by
     * SearchDealersListAdapter.
     */
    List<DealerDTO> searchList;
    iSelectedDealerName callBack;


    public void setDealerList(ArrayList<DealerDTO> dealerList) {
        this.dealerList = dealerList;
    }

    public void setCallBack(iSelectedDealerName callBack) {
        this.callBack = callBack;
    }

    /**
     * Arguments are set but empty; the callback and list are plain fields, so a system-recreated
     * instance starts without them.
     */
    public static DealerListDialog newInstance(iSelectedDealerName callBack, ArrayList<DealerDTO> dealerList) {
        DealerListDialog dialog = new DealerListDialog();
        Bundle args = new Bundle();
        dialog.setArguments(args);
        dialog.setCallBack(callBack);
        dialog.setDealerList(dealerList);
        return dialog;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Recreated by the system (rotation, process restore) without the list and callback that
        // newInstance gave: it closes, with an empty list so that init still runs.
        if (dealerList == null) {
            dealerList = new ArrayList<>();
            dismiss();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Caching the inflated view in mView means init, and the adapter it sets, run only once
        // for this instance.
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
     * Example: names "Delta", "Alpha", "omega" with text "A" all match once lower-cased, and the
     * case-sensitive sort orders them "Alpha", "Delta", "omega", since capitals sort before
     * lower-case letters.
     */
    void filter(String text) {
        searchList = new ArrayList<>();
        for (DealerDTO s : dealerList) {

            //if the existing elements contains the search input
            if (s.dealer_name.toLowerCase().contains(text.toLowerCase())) {
                searchList.add(s);

            }
        }

        Log.d("list size", " ::::" + searchList.size());
        // An empty result hides the ListView instead of showing no rows; a later call with matches
        // sets it visible again.
        if (searchList.size() != 0) {
            rvDealers.setVisibility(View.VISIBLE);
            Log.d("getDummyStringList size", " ::::" + searchList.size());
            Collections.sort(searchList, new Comparator<DealerDTO>() {

                public int compare(DealerDTO dealerDTO1, final DealerDTO dealerDTO2) {
                    return dealerDTO1.dealer_name.compareTo(dealerDTO2.dealer_name);
                }
            });
            // Each call sets a new adapter over the new searchList; the original
            // DealersListAdapter is never restored, so after any edit the rows stay sorted.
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
        // Makes the dialog window fill the screen with a transparent background so only the layout
        // draws; the cast holds because getAttributes returns WindowManager.LayoutParams.
        ViewGroup.LayoutParams params = getDialog().getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getDialog().getWindow().setAttributes((android.view.WindowManager.LayoutParams) params);
    }

    /**
     * Reuses the shared list layout: the menu icon turns into a back button that closes the
     * dialog, and the title is set for dealers.
     */
    private void init(View view) {
        iv_menu = (ImageView) view.findViewById(R.id.iv_menu);
        iv_menu.setImageResource(R.drawable.back);
        iv_menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DealerListDialog.this.dismiss();
            }
        });

        tv_title = (TextView) view.findViewById(R.id.tv_title);
        tv_title.setText(R.string.Select_dealer);

        Log.d("dealer list", "...." + dealerList.size());
        rvDealers = (ListView) view.findViewById(R.id.rvDealers);
        dealersListAdapter = new DealersListAdapter();
        rvDealers.setAdapter(dealersListAdapter);
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Shows dealerList in the order given; item ids are just positions.
     */
    class DealersListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return dealerList.size();
        }

        @Override
        public DealerDTO getItem(int position) {
            return dealerList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View view, ViewGroup parent) {

            ViewHolder viewHolder;
            // New rows are inflated and get a ViewHolder in their tag; recycled rows reuse it and
            // skip findViewById.
            if (view == null) {
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.layout_dealers_list_row, parent, false);

                viewHolder = new ViewHolder();
                viewHolder.txt_dealer_name = (TextView) view.findViewById(R.id.txt_dealer_name);
                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }
            final String dealerName = getItem(position).dealer_name;

            viewHolder.txt_dealer_name.setText(dealerName);
            // Set again on every bind so a recycled row does not keep the listener from the row it
            // showed before.
            viewHolder.txt_dealer_name.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The name and id are both read through getItem at click time, from the list
                    // this adapter reads.
                    callBack.onSelectDealer(getItem(position).dealer_name, getItem(position).dealer_id);
                    DealerListDialog.this.dismiss();
                }
            });
            return view;
        }

        private class ViewHolder {
            TextView txt_dealer_name;
        }
    }

    /**
     * Mirrors DealersListAdapter over searchList, so a click reports the dealer at that position
     * in the filtered, sorted list.
     */
    class SearchDealersListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return searchList.size();
        }

        @Override
        public DealerDTO getItem(int position) {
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
            final String dealerName = getItem(position).dealer_name;

            viewHolder.txt_dealer_name.setText(dealerName);
            viewHolder.txt_dealer_name.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    callBack.onSelectDealer(getItem(position).dealer_name, getItem(position).dealer_id);
                    DealerListDialog.this.dismiss();
                }
            });
            return view;
        }

        private class ViewHolder {
            TextView txt_dealer_name;
        }
    }
}
