/*
 * Each public method reads and parses the whole asset again on every call, so nothing is kept
 * between calls. getStatesAndCitiesList returns the top-level keys, and getCityList returns the
 * strings of one key's array. Any open, read or parse failure is caught and turned into an empty
 * object, which is why both lists then come out empty instead of throwing.
 */
package com.org.euroapp.Utility;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reads states and cities from the asset states_cities.json, shaped {"State": ["City", ...]}.
 * Both lists are empty when the asset is absent.
 */
public class ParseJSONFromAsset {

    private static final String ASSET_NAME = "states_cities.json";

    private static JSONObject readStatesAndCities(Context context) {
        try {
            InputStream inputStream = context.getAssets().open(ASSET_NAME);
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int length;
            // Copies the stream in 1024-byte chunks until read returns -1 at its end. The bytes
            // are decoded as UTF-8 only once all of them are in, so a multi-byte character split
            // across chunks is still decoded correctly.
            while ((length = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, length);
            }
            inputStream.close();
            return new JSONObject(outputStream.toString("UTF-8"));
        } catch (Exception e) {
            return new JSONObject();
        }
    }

    public static List<String> getCityList(Context context, String state) {
        List<String> cities = new ArrayList<>();
        // optJSONArray gives null for an unknown state or for a value that is not an array, and
        // the method then returns an empty list.
        JSONArray cityArray = readStatesAndCities(context).optJSONArray(state);
        if (cityArray != null) {
            for (int i = 0; i < cityArray.length(); i++) {
                // optString gives entries that are not strings as text instead of failing.
                cities.add(cityArray.optString(i));
            }
        }
        return cities;
    }

    public static List<String> getStatesAndCitiesList(Context context) {
        List<String> states = new ArrayList<>();
        Iterator<String> keys = readStatesAndCities(context).keys();
        while (keys.hasNext()) {
            states.add(keys.next());
        }
        return states;
    }
}
