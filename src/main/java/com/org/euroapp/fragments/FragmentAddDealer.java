/*
 * Shows a form for adding or editing a dealer. It fills the state and city spinners from a remote
 * API, posts the entered dealer to the server, then mirrors the dealer into the local dealer
 * table. States load from onCreate, and choosing a state loads that state's cities. In edit mode,
 * both loaded lists are matched by name against the dealer passed in the arguments. Each list
 * keeps an empty placeholder at index 0, which the selection listener and the submit checks treat
 * as no choice.
 */
package com.org.euroapp.fragments;

import android.content.ContentValues;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.org.euroapp.R;
import com.org.euroapp.Utility.APICall;
import com.org.euroapp.Utility.ParseJSONFromAsset;
import com.org.euroapp.Utility.Utils;
import com.org.euroapp.activities.MainActivity;
import com.org.euroapp.dtos.CityDTO;
import com.org.euroapp.dtos.DealerDTO;
import com.org.euroapp.dtos.StateDTO;
import com.org.euroapp.interfaces.OnTitleBarRightButtonClickListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registered as the activity's title bar button listener in onResume, so onButtonClick runs when
 * the right title button is pressed while this form is showing.
 */
public class FragmentAddDealer extends BaseFragment implements View.OnClickListener, OnTitleBarRightButtonClickListener {
    /**
     * Inflated layout kept for the fragment's lifetime; init looks up every widget through it.
     */
    View rootView;

    private EditText ed_owner_name, ed_dealer_name, ed_dealer_address, ed_dealer_phone;
    private EditText ed_dealer_mail;
    private Spinner spn_city, spn_state;
    private ArrayList<CityDTO> cityDTOs = new ArrayList<>();
    private ArrayList<StateDTO> stateDTOs = new ArrayList<>();
    /**
     * Set only from the arguments. When true, the arguments are expected to carry dealerInfo,
     * because init and both list loaders read dealerDTO's fields directly.
     */
    private boolean isEditMode = false;
    private DealerDTO dealerDTO;
    /**
     * Kept so GetCityList can reread the edit flag after the view is built; stays null when the
     * fragment was created without arguments.
     */
    Bundle bundle;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The state request below starts before the view exists. Its onPostExecute runs later on
        // the UI thread and binds spn_state, so it relies on init having run by then.
        super.onCreate(savedInstanceState);

        // Without arguments, or without an isEdit key, the form stays in add mode and dealerDTO
        // stays null.
        if (getArguments() != null) {
            bundle = getArguments();
            if (bundle.containsKey("isEdit")) {
                isEditMode = bundle.getBoolean("isEdit");
            }

            if (isEditMode) {
                dealerDTO = (DealerDTO) bundle.getSerializable("dealerInfo");
            }

        }

        // get state list
        new GetStateList().execute();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_add_dealer, container, false);

        // Must follow inflation, because every widget lookup and the edit-mode prefill go through
        // rootView.
        init(rootView);

        return rootView;
    }


    /**
     * Binds the widgets and wires the submit button. In edit mode it prefills the text fields from
     * dealerDTO. State and city are not set here because their lists arrive later from the
     * network.
     */
    private void init(View rootView) {
        ed_owner_name = (EditText) rootView.findViewById(R.id.ed_owner_name);
        ed_dealer_name = (EditText) rootView.findViewById(R.id.ed_dealer_name);
        ed_dealer_mail = (EditText) rootView.findViewById(R.id.ed_email_id);
        ed_dealer_phone = (EditText) rootView.findViewById(R.id.ed_ph_no);
        ed_dealer_address = (EditText) rootView.findViewById(R.id.ed_address);
        Button btn_submit = (Button) rootView.findViewById(R.id.btn_submit);
        btn_submit.setOnClickListener(this);

        spn_city = (Spinner) rootView.findViewById(R.id.spn_city);
        spn_state = (Spinner) rootView.findViewById(R.id.spn_state);

        if (isEditMode) {
            ed_dealer_name.setText(dealerDTO.dealer_name);
            ed_owner_name.setText(dealerDTO.owner_name);
            ed_dealer_mail.setText(dealerDTO.dealer_email);
            ed_dealer_phone.setText(dealerDTO.dealer_phone);
            ed_dealer_address.setText(dealerDTO.dealer_address);


        }



        // Binds the state spinner to whatever stateDTOs holds now, usually still empty;
        // GetStateList calls this again once the data arrives.
        setStateSpinner();



    }

    /**
     * Builds a fresh adapter over the current stateDTOs field and hooks the listener that loads
     * the cities for the chosen state.
     */
    void setStateSpinner(){
        spn_state.setAdapter(new StateSpinnerAdapter());

        spn_state.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

                // Index 0 is the empty placeholder, so no city request is made. For example, with
                // two states loaded the list has three entries, and only positions 1 and 2 trigger
                // GetCityList. The reset to 0 after a successful submit also lands here.
                if (i == 0)
                {
                    return;
                }

                // The id comes from the same list the adapter shows; for a state_id of 7, the city
                // request asks for state_id=7.
                int state_id = stateDTOs.get(i).getState_id();
                new GetCityList(state_id).execute();

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

    }


    @Override
    public void onResume() {
        super.onResume();
        parentActivity.setViewTitle("Dealer");
        // Static field on MainActivity; setting it on each resume makes this fragment the receiver
        // of title bar right button clicks.
        MainActivity.buttonClickListener = this;

        // Edit mode hides the list button and shows back navigation. Add mode shows the Project
        // Works button, whose click arrives in onButtonClick.
        if (isEditMode) {
            parentActivity.setListButtonVisibilityAndText(View.GONE, "");
            parentActivity.setMenuIconAsBack("");
        } else {
            parentActivity.setListButtonVisibilityAndText(View.VISIBLE, "Project Works");
            parentActivity.hideBackButton();
        }

    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.btn_submit:
                submitDealerinfo();
                break;
            case R.id.btn_cancel:
                parentActivity.onBackPressed();

                break;
        }
    }

    /**
     * Checks the fields in a fixed order and stops at the first failure with a single toast. Email
     * is not checked, so it may be empty.
     */
    private void submitDealerinfo() {


        if (ed_dealer_name.getText().toString().trim().length() == 0) {
            Utils.showToast(parentActivity, "Please enter dealer name.");
            return;
        } else if (ed_owner_name.getText().toString().trim().length() == 0) {
            Utils.showToast(parentActivity, "Please enter owner name.");
            return;
        } else if (ed_dealer_phone.getText().toString().trim().length() == 0) {
            Utils.showToast(parentActivity, "Please enter phone number.");
            return;
        } else if (ed_dealer_address.getText().toString().trim().length() == 0) {
            Utils.showToast(parentActivity, "Please enter area.");
            return;
        }

        // The <= 0 test covers both the placeholder at 0 and -1, the position a spinner reports
        // when its list is empty, such as after a failed state request.
        if(spn_state.getSelectedItemPosition() <= 0)
        {
            Utils.showToast(parentActivity, "Please select state.");
            return;
        }

        // spn_city may still have no adapter if no state has been chosen yet; any exception here
        // aborts the submit, leaving only the stack trace.
        try
        {
            if(spn_city.getSelectedItemPosition() <= 0)
            {
                Utils.showToast(parentActivity, "Please select city.");
                return;
            }

        }catch (Exception e)
        {
            e.printStackTrace();
            return;
        }


        // THREAD_POOL_EXECUTOR runs the post in parallel instead of queuing it behind other
        // AsyncTasks on the default serial executor.
        new AddDealer().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }

    @Override
    public void onButtonClick() {
        // Right title button: replaces this form with the dealer list, passing no arguments.
        parentActivity.replaceFragment(new FragmentDealersList(), null);
    }


    /**
     * Builds one CityDTO per name in the asset-backed list for the given state; only city_name is
     * set, and no placeholder entry is added.
     */
    public ArrayList<CityDTO> getCitiesByState(String state) {
        List<String> citiesList = ParseJSONFromAsset.getCityList(getActivity(), state);
        Log.d("cities list.........", "" + citiesList.size());

        ArrayList<CityDTO> citylist = new ArrayList<>();

        for (int i = 0; i < citiesList.size(); i++) {
            CityDTO city_dto = new CityDTO();

            city_dto.city_name = citiesList.get(i);

            citylist.add(city_dto);
        }

        return citylist;
    }

    /**
     * Same as getCitiesByState but for states: one StateDTO per name with only state_name set and
     * no placeholder at index 0.
     */
    public ArrayList<StateDTO> getAllStates() {
        List<String> statesList = ParseJSONFromAsset.getStatesAndCitiesList(getActivity());
        Log.d("state list.........", "" + statesList.size());

        ArrayList<StateDTO> stateDTOList = new ArrayList<>();

        for (int i = 0; i < statesList.size(); i++) {
            StateDTO stateDTO = new StateDTO();

            stateDTO.state_name = statesList.get(i);

            stateDTOList.add(stateDTO);
        }


        return stateDTOList;


    }


    //Spinner City Adapter
    private class CitySpinnerAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // Reads the outer cityDTOs field on every call, so the adapter reflects whichever list
            // was last assigned.
            return cityDTOs.size();
        }

        @Override
        public CityDTO getItem(int i) {
            return cityDTOs.get(i);
        }

        @Override
        public long getItemId(int i) {
            // Every row reports id 0, so selection relies on position, never on item id.
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // Reuses the recycled row when one is supplied and only inflates for a new row; cities
            // and states share the same row layout.
            if (view == null) {
                view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_item_city_state, viewGroup, false);
            }

            ((TextView) view.findViewById(R.id.tv_name)).setText(getItem(i).city_name);

            return view;
        }
    }


    //Spinner State Adapter
    private class StateSpinnerAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // Reads the outer stateDTOs field, so replacing that list and setting a new adapter
            // shows the new states.
            return stateDTOs.size();
        }

        @Override
        public StateDTO getItem(int i) {
            return stateDTOs.get(i);
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            if (view == null) {
                view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_item_city_state, viewGroup, false);
            }

            ((TextView) view.findViewById(R.id.tv_name)).setText(getItem(i).state_name);

            return view;
        }
    }


    /**
     * Loads the state list off the UI thread and publishes it to the spinner, showing the progress
     * bar for the duration of the request.
     */
    class GetStateList extends AsyncTask<Void, Void, Void> {
        /**
         * Filled on the worker thread and only handed to stateDTOs in onPostExecute, so the
         * adapter never sees a list while it is being built.
         */
        ArrayList<StateDTO> states = new ArrayList<>();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            parentActivity.showProgressBar();
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                String apiURL = String.format("https://www.sales-api.example/api.php?request=get_state_list");
                String response = APICall.getResponse(apiURL);
                Log.e("EURO_APP", "Get dealer API Response: " + response);

                JSONObject jsonObject = new JSONObject(response);

                // Only a response whose data value is "1" yields states, read from the msg array.
                // Any exception is caught and logged, leaving states as built so far.
                if (jsonObject.has("data") && jsonObject.getString("data").equals("1")) {
                    JSONArray dataArray = jsonObject.getJSONArray("msg");
                    for (int i = 0; i < dataArray.length(); i++) {
                        JSONObject data = dataArray.getJSONObject(i);
                        StateDTO stateDto = new StateDTO();

                        stateDto.setState_name(data.getString("state_name"));
                        // state_id arrives as a string and is converted with Integer.parseInt.
                        stateDto.setState_id(Integer.parseInt(data.getString("state_id")));

                        // After the loop, an empty StateDTO is inserted at index 0, shifting every
                        // real state up by one; the spinner positions rely on that offset.
                        states.add(stateDto);
                    }
                    // Add a dummy data at position zero
                    states.add(0, new StateDTO());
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
            // Swapped in on the UI thread, where the spinner's adapter reads it
            stateDTOs = states;

            // Rebinding after the swap makes the spinner read the new list.
            setStateSpinner();


            // Selects the first state whose name matches dealer_state, ignoring case. That
            // selection fires onItemSelected, which loads the cities so GetCityList can then
            // preselect the dealer's city.
            if (isEditMode) {
                for (int i = 0; i < stateDTOs.size(); i++) {

                    if (stateDTOs.get(i).getState_name().equalsIgnoreCase(dealerDTO.dealer_state)) {
                        spn_state.setSelection(i);
                        break;
                    }
                }
            }

        }
    }


    class GetCityList extends AsyncTask<Void, Void, Void> {

        /**
         * Id of the state whose cities are requested; it is fixed at construction, so each state
         * change starts a new task.
         */
        int state_id;
        ArrayList<CityDTO> cities = new ArrayList<>();

        public GetCityList(int state_id) {
            this.state_id = state_id;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            parentActivity.showProgressBar();
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {

                // With state_id 12 the formatted request ends in state_id=12.
                String apiURL = String.format("https://www.sales-api.example/api.php?request=get_city_list&state_id=%1$s", state_id);
                String response = APICall.getResponse(apiURL);
                Log.e("EURO_APP", "Get dealer API Response: " + response);

                JSONObject jsonObject = new JSONObject(response);
                if (jsonObject.has("data") && jsonObject.getString("data").equals("1")) {
                    JSONArray dataArray = jsonObject.getJSONArray("msg");
                    for (int i = 0; i < dataArray.length(); i++) {
                        JSONObject data = dataArray.getJSONObject(i);
                        CityDTO cityDto = new CityDTO();

                        // Values are trimmed before parsing, so surrounding spaces in the server's
                        // strings do not cause a parse failure.
                        cityDto.setState_id(Integer.parseInt(data.getString("state_id").trim()));
                        cityDto.setCity_id(Integer.parseInt(data.getString("city_id").trim()));
                        cityDto.setCity_name(data.getString("city_name").trim());
                        cities.add(cityDto);
                    }
                    // Add a dummy data at position zero
                    cities.add(0, new CityDTO());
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
            // Swapped in on the UI thread, where the spinner's adapter reads it
            cityDTOs = cities;

            // A new adapter is set for each loaded state, so switching states replaces the whole
            // city list and resets the city selection.
            spn_city.setAdapter(new CitySpinnerAdapter());


            // The edit flag is reread from the arguments; when there are no arguments, no city is
            // preselected.
            if (null != bundle) {

                if (bundle.containsKey("isEdit")) {
                    isEditMode = bundle.getBoolean("isEdit");
                }

                if (isEditMode) {
                    // Matching is by name ignoring case, as for the state, but the loop has no
                    // break, so if several names match the last one stays selected.
                    for (int i = 0; i < cityDTOs.size(); i++) {

                        if (cityDTOs.get(i).getCity_name().equalsIgnoreCase(dealerDTO.dealer_city)) {
                            spn_city.setSelection(i);
                        }
                    }
                }

            }


        }
    }



    //Post Add Dealer information
    class AddDealer extends AsyncTask<Void, Void, Void> {
        /**
         * Form values to post, built on the UI thread in onPreExecute and read in doInBackground.
         */
        HashMap<String, String> parameterMap;
        /**
         * -1 means no usable response (an exception or no data key), 0 means the server answered
         * with a data value other than "1", and 1 means success.
         */
        int resultCode = -1;
        String result = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Form values are read here on the UI thread, since doInBackground must not touch
            // views. submitDealerinfo has already checked that both spinners are past the
            // placeholder.
            parameterMap = new HashMap<>();
            parameterMap.put("dealername", ed_dealer_name.getText().toString().trim());
            parameterMap.put("owner_name", ed_owner_name.getText().toString().trim());
            parameterMap.put("dealer_email", ed_dealer_mail.getText().toString().trim());
            parameterMap.put("dealer_phone", ed_dealer_phone.getText().toString().trim());
            parameterMap.put("dealer_address", ed_dealer_address.getText().toString().trim());
            parameterMap.put("dealer_city", "" + ((CityDTO) spn_city.getSelectedItem()).city_name);
            parameterMap.put("dealer_state", "" + ((StateDTO) spn_state.getSelectedItem()).state_name);

            parentActivity.showProgressBar();
            Log.d("userID", "....." + Utils.userInfoDTO.user_id);
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {

                //Get Result from server
                final String apiURL = "https://www.sales-api.example/api.php?request=adddealerdata&user_id=%1$s&user_type_id=%2$s";
                // The add request carries the logged-in user's user_id and user_type_id from
                // Utils.userInfoDTO in its query string.
                String url = String.format(apiURL, Utils.userInfoDTO.user_id, Utils.userInfoDTO.user_type_id);

                // Edit mode switches to the update request keyed by the dealer's dealer_id; the
                // same form parameters are posted either way.
                if (isEditMode) {
                    url = String.format("https://www.sales-api.example/api.php?request=updatedealerdata&user_id=%1$s&dealer_editid=%2$s", Utils.userInfoDTO.user_id + "", dealerDTO.dealer_id);

                }

                String response = APICall.postURL(url, parameterMap);
                Log.e("EURO_APP", "Add Dealer API Call Response: " + response);

                final JSONObject responseObject = new JSONObject(response);

                if (responseObject.has("data")) {
                    //Get Result data from server
                    if (responseObject.getString("data").equals("1")) {
                        resultCode = 1;
                        result = responseObject.getString("msg");

                        // The local write reads views and the spinner lists, so it is posted to
                        // the UI thread. It is queued before onPostExecute, so it runs before the
                        // form fields are cleared.
                        parentActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ContentValues contentValues = new ContentValues();


                                // When insert dealers to local then also need to sync dealer id
                                // of local DB and server DB

                                if (!isEditMode && responseObject.has("web_id")) {

                                    // For a new dealer, the server's web_id becomes the local
                                    // dealer_id so both stores share the key. Updates keep the
                                    // existing id and never write it.
                                    try {
                                        contentValues.put("dealer_id", responseObject.getString("web_id"));
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }

                                }


                                contentValues.put("dealer_name", ed_dealer_name.getText().toString().trim());
                                contentValues.put("dealer_address", ed_dealer_address.getText().toString().trim());
                                // State and city names are taken by selected position from the
                                // same lists the spinners display.
                                contentValues.put("dealer_state", stateDTOs.get(spn_state.getSelectedItemPosition()).state_name);
                                contentValues.put("dealer_city", cityDTOs.get(spn_city.getSelectedItemPosition()).city_name);
                                contentValues.put("dealer_email", ed_dealer_mail.getText().toString().trim());
                                contentValues.put("dealer_phone", ed_dealer_phone.getText().toString().trim());
                                // created_by and user_id both get the current user's id, on
                                // inserts and updates alike.
                                contentValues.put("created_by", Utils.userInfoDTO.user_id);
                                contentValues.put("user_id", Utils.userInfoDTO.user_id);

                                Log.e("EURO_APP", "dealers valiues: +" + contentValues.toString());
                                // for update dealer master
                                if (isEditMode) {

                                    // The row is found through the where clause that compares
                                    // dealer_id with the edited dealer's id.
                                    Log.e("EURO_APP", "Dealer update Result: " + parentActivity.dbQueries.updateIntoDB("table_dealer_master", contentValues, "dealer_id="+dealerDTO.dealer_id));
                                }
                                else {

                                    Log.e("EURO_APP", "Dealer Insert Result: " + parentActivity.dbQueries.insertIntoDB("table_dealer_master", contentValues));

                                }

                            }
                        });




                    } else {
                        // The server replied, but without success; result stays at its initial
                        // value.
                        resultCode = 0;
                    }
                } else {
                    resultCode = -1;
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
            // Codes 0 and 1 both show the result text in the alert.
            if (resultCode > -1) {
                //Add the result message in Alert Message to show
                parentActivity.showAlertMessage(result, 0);
                // On success the form is cleared and both spinners return to the placeholder,
                // which onItemSelected ignores, so no city request follows.
                if (resultCode == 1) {
                    ed_dealer_name.setText("");
                    ed_owner_name.setText("");
                    ed_dealer_address.setText("");
                    ed_dealer_mail.setText("");
                    ed_dealer_phone.setText("");
                    spn_state.setSelection(0);
                    spn_city.setSelection(0);

                    // Notify listener that dealer data changed
                    if (null != MainActivity.dealerCarpenterChangeListener) {
                        // Lets any registered screen refresh its dealer data after the add or
                        // update.
                        MainActivity.dealerCarpenterChangeListener.onDealerDataChanged();
                    }

                    if(isEditMode)
                    {
                        // After an update the form closes through back navigation; after an add it
                        // stays open and empty for the next dealer.
                        parentActivity.onBackPressed();
                    }
                }
            } else {
                // resultCode -1 is reported with the internet error text, whether the cause was
                // the network, a parse failure or a missing data key.
                parentActivity.showAlertMessage(getString(R.string.error_check_internet), 0);
            }
        }
    }


}
