/*
 * Screen for adding a new carpenter/contractor record or editing an existing one. State names come
 * from the server when the fragment is created, and picking a state fetches that state's cities;
 * both lists feed spinners through adapters that read the shared stateDTOs and cityDTOs fields.
 * Submit checks the form, then AddCarpenter posts the fields to the add or update endpoint. On
 * success it writes the same record to the local carpenter table and resets the form. In edit mode
 * the arguments supply the existing CarpenterDTO, which fills the fields and preselects its state
 * and city once the lists arrive.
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
import com.org.euroapp.dtos.CarpenterDTO;
import com.org.euroapp.dtos.CityDTO;
import com.org.euroapp.dtos.StateDTO;
import com.org.euroapp.interfaces.OnTitleBarRightButtonClickListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also serves as the title-bar right-button handler while resumed, because onResume registers this
 * instance with MainActivity.
 */
public class FragmentAddCarpenter extends BaseFragment implements View.OnClickListener, OnTitleBarRightButtonClickListener {
    View rootView;
    private EditText ed_first_name, ed_last_name, ed_carpenter_mail,
            ed_carpenter_phone, ed_carpenter_address;
    private Vector states, cities;
    private String[] splitName;
    private Spinner spn_state, spn_city;
    private ArrayList<CityDTO> cityDTOs = new ArrayList<>();
    private ArrayList<StateDTO> stateDTOs = new ArrayList<>();
    /**
     * Set only in edit mode; init, AddCarpenter and both list tasks dereference it whenever
     * isEditMode is true.
     */
    private CarpenterDTO carpenterDTO;
    private boolean isEditMode = false;
    /**
     * Kept so GetCityList can re-read the "isEdit" flag after the city list loads; null when the
     * fragment was opened without arguments.
     */
    Bundle bundle;
    String email = "dummy@mail.example";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no arguments, or without "isEdit" set to true, the screen stays in add mode and
        // carpenterDTO stays null.
        if (getArguments() != null) {
            bundle = getArguments();
            if (bundle.containsKey("isEdit")) {
                isEditMode = bundle.getBoolean("isEdit");
            }
            if (isEditMode) {
                carpenterDTO = (CarpenterDTO) bundle.getSerializable("carpenterInfo");
            }
        }
        // Started here, before the view exists; its onPostExecute touches spn_state, so it relies
        // on onCreateView having run by the time the response is handled.
        new GetStateList().execute();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_add_carpenter, container, false);
        init(rootView);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        parentActivity.setViewTitle("Carpenter / Contractor");
        // Replaces whatever listener MainActivity held before, so the title-bar button now calls
        // onButtonClick on this fragment.
        MainActivity.buttonClickListener = this;
        // Edit mode hides the "Project Works" list button and shows a back icon, since the user
        // came here from a list; add mode shows the button and hides back.
        if (isEditMode) {
            parentActivity.setListButtonVisibilityAndText(View.GONE, "");
            parentActivity.setMenuIconAsBack("");
        } else {
            parentActivity.setListButtonVisibilityAndText(View.VISIBLE, "Project Works");
            parentActivity.hideBackButton();
        }
    }

    /**
     * Title-bar button handler: swaps this screen for the carpenters list with no arguments.
     */
    @Override
    public void onButtonClick() {
        parentActivity.replaceFragment(new FragmentCarpentersList(), null);
    }

    /**
     * Binds the form views; the spinners must be bound before setStateSpinner, which installs an
     * adapter on spn_state.
     */
    private void init(View view) {
        ed_first_name = (EditText) view.findViewById(R.id.ed_first_name);
        ed_last_name = (EditText) view.findViewById(R.id.ed_last_name);
        ed_carpenter_mail = (EditText) view.findViewById(R.id.ed_email_id);
        ed_carpenter_phone = (EditText) view.findViewById(R.id.ed_ph_no);
        ed_carpenter_address = (EditText) view.findViewById(R.id.ed_address);

        ((Button) rootView.findViewById(R.id.btn_submit)).setOnClickListener(this);

        spn_city = (Spinner) view.findViewById(R.id.spn_city);
        spn_state = (Spinner) view.findViewById(R.id.spn_state);

        // Pre-fills the text fields from the record being edited; state and city are chosen later,
        // when their lists have loaded.
        if (isEditMode) {
            ed_first_name.setText(carpenterDTO.carpenter_name);
            ed_last_name.setText(carpenterDTO.carpenter_lname);
            ed_carpenter_mail.setText(carpenterDTO.carpenter_emailid);
            ed_carpenter_phone.setText(carpenterDTO.carpenter_phone);
            ed_carpenter_address.setText(carpenterDTO.carpenter_address);
            Log.d("mkmmkkmk::::::::::", carpenterDTO.carpenter_state);
        }
        // The state list may still be empty here; GetStateList calls this again once its data is
        // in stateDTOs.
        setStateSpinner();
    }

    /**
     * Installs a fresh adapter over the current stateDTOs and a listener that loads cities for
     * each real state chosen.
     */
    void setStateSpinner() {
        spn_state.setAdapter(new StateSpinnerAdapter());
        spn_state.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the blank placeholder row, so choosing it loads no cities and
                // leaves the current city list in place.
                if (position == 0) {
                    return;
                }
                // Selecting the stored state in edit mode also lands here, so the matching city
                // list is fetched and GetCityList can preselect the saved city.
                new GetCityList(stateDTOs.get(position).getState_id()).execute();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_cancel:
                parentActivity.onBackPressed();
                break;
            case R.id.btn_submit:
                // Checks run in a fixed order and stop at the first failure with a toast; the
                // email field is never required.
                if (ed_first_name.getText().toString().trim().length() == 0) {
                    Utils.showToast(parentActivity, "Please enter first name.");
                    return;
                }
                if (ed_last_name.getText().toString().trim().length() == 0) {
                    Utils.showToast(parentActivity, "Please enter last name.");
                    return;
                }

                if (ed_carpenter_phone.getText().toString().trim().length() == 0) {
                    Utils.showToast(parentActivity, "Please enter carpenter phone number.");
                    return;
                }
                if (ed_carpenter_address.getText().toString().trim().length() == 0) {
                    Utils.showToast(parentActivity, "Please enter site visit.");
                    return;
                }
                // A position of 0 is the blank placeholder and -1 means the spinner has no items,
                // e.g. when a list failed to load, so both count as "not selected".
                if (spn_state.getSelectedItemPosition() <= 0) {
                    Utils.showToast(parentActivity, "Please select state.");
                    return;
                }
                if (spn_city.getSelectedItemPosition() <= 0) {
                    Utils.showToast(parentActivity,"Please select city.");
                    return;
                }

                // Runs on the thread pool instead of AsyncTask's default serial queue, so it does
                // not wait behind any other task still running.
                new AddCarpenter().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                break;
        }
    }

    /**
     * Builds city DTOs that carry only names, read from a bundled asset through
     * ParseJSONFromAsset; ids and the blank placeholder row are not set.
     */
    public ArrayList<CityDTO> getCitiesByState(String state) {
        List<String> citiesList = ParseJSONFromAsset.getCityList(getActivity(), state);
        Log.d("cities list.........", "" + citiesList.size());
        ArrayList<CityDTO> cityList = new ArrayList<>();
        for (int i = 0; i < citiesList.size(); i++) {
            CityDTO cityDTO = new CityDTO();
            cityDTO.city_name = citiesList.get(i);
            cityList.add(cityDTO);
        }
        return cityList;
    }

    /**
     * Same as getCitiesByState but for state names; the resulting DTOs have no state_id, so they
     * cannot drive GetCityList.
     */
    public ArrayList<StateDTO> getAllStates() {
        List<String> stateList = ParseJSONFromAsset.getStatesAndCitiesList(getActivity());
        Log.d("state list.........", "" + stateList.size());
        ArrayList<StateDTO> stateDTOList = new ArrayList<>();
        for (int i = 0; i < stateList.size(); i++) {
            StateDTO stateDTO = new StateDTO();
            stateDTO.state_name = stateList.get(i);
            stateDTOList.add(stateDTO);
        }
        return stateDTOList;
    }

    /**
     * Sends the form to the server and, on success, mirrors it into the local table.
     */
    class AddCarpenter extends AsyncTask<Void, Void, Void> {
        String result = "";
        /**
         * -1 means the request failed or had no "data" key, 0 means the server answered with data
         * other than "1", and 1 means success; onPostExecute branches on this.
         */
        int resultCode = -1;
        HashMap<String, String> parameterMap;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The parameters are read here on the UI thread, because doInBackground must not touch
            // the EditTexts or spinners.
            parameterMap = new HashMap<>();
            parameterMap.put("carpentername", ed_first_name.getText().toString().trim());
            parameterMap.put("carpenter_lname", ed_last_name.getText().toString().trim());
            parameterMap.put("carpenter_phone", ed_carpenter_phone.getText().toString().trim());
            parameterMap.put("carpenter_address", ed_carpenter_address.getText().toString().trim());
            try {
                // City is looked up by spinner position in cityDTOs, so index 0 is the blank row;
                // any lookup error sends an empty city instead of aborting.
                parameterMap.put("carpenter_city", cityDTOs.get(spn_city.getSelectedItemPosition()).city_name);

            } catch (Exception e) {
                e.printStackTrace();
                parameterMap.put("carpenter_city", "");
            }
            try {
                // State uses the spinner's selected item itself; the "" prefix turns a null name
                // into the text "null" instead of throwing.
                parameterMap.put("carpenter_state", ("" + ((StateDTO) spn_state.getSelectedItem()).state_name));

            } catch (Exception e) {
                e.printStackTrace();
                parameterMap.put("carpenter_state", "");
            }
            parentActivity.showProgressBar();
            Log.d("userID", "....." + Utils.userInfoDTO.user_id);
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                String url = "";
                // Add mode posts to the add request with the logged-in user id; edit mode
                // overrides this with the update request carrying carpenter_id as
                // carpenter_editid.
                url = String.format("https://www.sales-portal.example/api.php?request=addcarpenterdata&user_id=%1$s", "" + Utils.userInfoDTO.user_id);

                if (isEditMode) {
                    url = String.format("https://www.sales-portal.example/api.php?request=updatecarpenterdata&user_id=%1$s&carpenter_editid=%2$s", "" + Utils.userInfoDTO.user_id, carpenterDTO.carpenter_id);
                }

                // The response is expected to be JSON with "data" ("1" on success) and "msg"; a
                // parse or network error ends in the catch with resultCode still -1.
                String response = APICall.postURL(url, parameterMap);
                Log.e("EURO_APP", "Add carpenter API Call Response: " + response);
                final JSONObject responseObject = new JSONObject(response);
                if (responseObject.has("data")) {
                    response =
                            responseObject.getString("data");
                    // Only the string "1" counts as success; "msg" becomes the text shown to the
                    // user.
                    if (response.equals("1")) {
                        resultCode = 1;
                        result = responseObject.getString("msg");

                        // The local write reads the EditTexts, so it is posted to the UI thread;
                        // it is queued before onPostExecute, which later clears those fields.
                        parentActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ContentValues cv = new ContentValues();

                                // A new record takes its local carpenter_id from the server's
                                // "web_id" when present; an edited record keeps its id and is
                                // matched on it below.
                                if (!isEditMode) {
                                    if (responseObject.has("web_id")) {
                                        try {
                                            cv.put("carpenter_id",
                                                    responseObject.getString("web_id"));
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }

                                // Stored locally as first and last name joined by a hyphen; e.g.
                                // "Ravi" and "Kumar" become "Ravi-Kumar".
                                cv.put("carpenter_name",
                                        ed_first_name.getText().toString().trim() + "-" +
                                                ed_last_name.getText().toString().trim());
                                cv.put("carpenter_address",
                                        ed_carpenter_address.getText().toString().trim());

                                cv.put("carpenter_phone",
                                        ed_carpenter_phone.getText().toString().trim());

                                cv.put("user_id", Utils.userInfoDTO.user_id);
                                try {
                                    // Spaces in state and city names become '+' in the local row;
                                    // e.g. "Tamil Nadu" is stored as "Tamil+Nadu".
                                    cv.put("carpenter_state",
                                            stateDTOs.get(spn_state.getSelectedItemPosition()).state_name.replace(" ", "+"));
                                } catch (Exception e) {
                                    cv.put("carpenter_state", "");
                                }
                                try {
                                    cv.put("carpenter_city",
                                            cityDTOs.get(spn_city.getSelectedItemPosition()).city_name.replace(" ", "+"));
                                } catch (Exception e) {
                                    cv.put("carpenter_city", "");
                                }

                                //Insert created_By in database
                                cv.put("created_by", Utils.userInfoDTO.user_id);

                                // Insert for a new carpenter, update by carpenter_id for an edit;
                                // the result is only logged.
                                if (!isEditMode) {
                                    Log.e("EURO_APP", "Carpenter Insert Result: " +
                                            parentActivity.dbQueries.insertIntoDB("table_crapenter_master", cv));
                                } else {
                                    Log.e("EURO_APP", "Carpenter update Result: " +
                                            parentActivity.dbQueries.updateIntoDB("table_crapenter_master", cv,
                                                    "carpenter_id=" + carpenterDTO.carpenter_id));
                                }
                            }
                        });

                    } else {
                        // The server replied but did not report success; result stays empty unless
                        // it was set earlier.
                        resultCode = 0;
                    }
                } else {
                    resultCode = -1;//Failure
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
            // Codes 0 and 1 mean the server replied, so its message is shown; -1 shows the generic
            // connectivity error instead.
            if (resultCode > -1) {
                parentActivity.showAlertMessage(result, 0);

                // On success the form is cleared for the next entry; resetting the state spinner
                // to position 0 hits the placeholder guard, so no city request is made.
                if (resultCode == 1) {
                    ed_first_name.setText("");
                    ed_last_name.setText("");
                    ed_carpenter_address.setText("");
                    ed_carpenter_mail.setText("");
                    ed_carpenter_phone.setText("");
                    spn_state.setSelection(0);
                    spn_city.setSelection(0);
                    if (MainActivity.dealerCarpenterChangeListener != null)
                        MainActivity.dealerCarpenterChangeListener.onCarpenterDataChanged();
                    // Listeners are told the carpenter data changed, and an edit returns to the
                    // previous screen once it is saved.
                    if (isEditMode)
                        parentActivity.onBackPressed();
                }
            } else {
                parentActivity.showAlertMessage(getString(R.string.error_check_internet), 0);
            }
        }
    }

    /**
     * Fetches the cities of one state and installs them as the city spinner's list.
     */
    class GetCityList extends AsyncTask<Void, Void, Void> {
        int state_id;
        ArrayList<CityDTO> cities = new ArrayList<>();

        /**
         * state_id comes from the selected StateDTO, as parsed from the state-list response.
         */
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
                String url = "";
                // The response's "msg" array holds objects whose state_id, city_id and city_name
                // are strings; ids are trimmed and parsed as integers.
                url = String.format("https://www.sales-portal.example/api.php?request=get_city_list&state_id=%1$s", state_id);
                String response = APICall.getResponse(url);
                Log.e("EURO_APP", "Get dealer API Response: " + response);
                JSONObject responseObject = new JSONObject(response);
                if (responseObject.has("data")) {
                    if (responseObject.getString("data").equals("1")) {
                        // A non-numeric id throws and aborts the parse, leaving whatever cities
                        // were added before it without the placeholder row.
                        JSONArray jsonArray = responseObject.getJSONArray("msg");

                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            CityDTO cityDTO = new CityDTO();
                            cityDTO.setState_id(Integer.parseInt(jsonObject.getString("state_id").trim()));
                            cityDTO.setCity_id(Integer.parseInt(jsonObject.getString("city_id").trim()));
                            cityDTO.setCity_name(jsonObject.getString("city_name").trim());
                            cities.add(cityDTO);
                        }
                        // Blank entry at position 0 acts as the "nothing selected" item
                        cities.add(0, new CityDTO());
                    }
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
            // A new adapter is set each time, so the city selection resets to the first row of the
            // new list.
            spn_city.setAdapter(new CitySpinnerAdapter());
            // The edit flag is re-read from the arguments; in edit mode every city is compared
            // case-insensitively with the saved city and the last match becomes the selection.
            if (bundle != null) {
                if (bundle.containsKey("isEdit")) {
                    isEditMode = bundle.getBoolean("isEdit");
                }
                if (isEditMode) {
                    for (int index = 0; index < cityDTOs.size(); index++) {
                        if (cityDTOs.get(index).getCity_name().equalsIgnoreCase(carpenterDTO.carpenter_city)) {
                            spn_city.setSelection(index);
                        }
                    }
                }
            }
        }
    }

    /**
     * Fetches all states from the server once, when the fragment is created.
     */
    class GetStateList extends AsyncTask<Void, Void, Void> {
        ArrayList<StateDTO> states = new ArrayList<>();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            parentActivity.showProgressBar();
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                String url = "";
                // States arrive in a "msg" array of objects with state_name and a string state_id
                // that is parsed as an integer; the blank row is added only when "data" is "1".
                url = String.format("https://www.sales-portal.example/api.php?request=get_state_list");
                String response = APICall.getResponse(url);
                Log.e("EURO_APP", "Get dealer API Response: " + response);
                JSONObject responseObject = new JSONObject(response);
                if (responseObject.has("data")) {
                    if (responseObject.getString("data").equals("1")) {
                        JSONArray jsonArray = responseObject.getJSONArray("msg");

                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            StateDTO stateDTO = new StateDTO();
                            stateDTO.setState_name(jsonObject.getString("state_name"));
                            stateDTO.setState_id(Integer.parseInt(jsonObject.getString("state_id")));
                            states.add(stateDTO);
                        }
                        // Blank entry at position 0 acts as the "nothing selected" item
                        states.add(0, new StateDTO());
                    }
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
            // Rebuilds the state adapter so the spinner shows the newly loaded list.
            setStateSpinner();
            // In edit mode the first state whose name matches the saved state case-insensitively
            // is selected, which fires the selection listener and loads its cities; an exception
            // for one entry is logged and the scan goes on.
            if (isEditMode) {
                for (int index = 0; index < stateDTOs.size(); index++) {
                    try {
                        if (stateDTOs.get(index).state_name.equalsIgnoreCase(carpenterDTO.carpenter_state)) {
                            spn_state.setSelection(index);
                            break;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Shows cityDTOs by city name using the shared row layout; it reads the field on every call,
     * so replacing cityDTOs changes what it shows.
     */
    private class CitySpinnerAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return cityDTOs.size();
        }

        @Override
        public CityDTO getItem(int position) {
            return cityDTOs.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids are not used; callers work with positions into cityDTOs.
            return 0;
        }

        /**
         * Reuses convertView when given; BaseAdapter's default drop-down view also comes from this
         * method, so the popup rows look the same.
         */
        @Override
        public View getView(int i, View convertView, ViewGroup viewGroup) {
            View view = convertView;
            if (view == null) {
                LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
                view = inflater.inflate(R.layout.row_item_city_state, viewGroup, false);
            }
            TextView tv_name = (TextView) view.findViewById(R.id.tv_name);
            tv_name.setText(getItem(i).city_name);
            return view;
        }
    }

    /**
     * Same as CitySpinnerAdapter but over stateDTOs and state names; position 0 is the blank
     * placeholder once states load.
     */
    private class StateSpinnerAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return stateDTOs.size();
        }

        @Override
        public StateDTO getItem(int position) {
            return stateDTOs.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int i, View convertView, ViewGroup viewGroup) {
            View view = convertView;
            if (view == null) {
                LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
                view = inflater.inflate(R.layout.row_item_city_state, viewGroup, false);
            }
            TextView tv_name = (TextView) view.findViewById(R.id.tv_name);
            tv_name.setText(getItem(i).state_name);
            return view;
        }
    }
}
