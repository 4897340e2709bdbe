/*
 * Stores app settings as strings and ints in a single private SharedPreferences file named
 * "euroapp". Every setter writes with commit(), which saves before returning, and every getter
 * reads back with a default for keys not yet written. The key constants are the stored key names,
 * so changing one of their strings makes values saved under the old name unreachable.
 */
package com.org.euroapp.Utility;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

public class AppPreferences {

	public static final String PREF_KEY_USER_ID = "user_id";
	public static final String PREF_LAST_SYNC_DATE = "last_sync_date";
	public static final String PREF_LAST_ADDED_ORDER_DATE = "last_order_date";
	public static final String PREF_KEY_IS_USER_DATE_API_CALLED = "is_user_date_api_called";
	public static final String PREF_KEY_USER_STATUS = "login_status";

	public static final String PUSH_TOKEN = "push_token";


	/**
	 * All methods open the same file by this name, so every key shares one namespace.
	 */
	private static final String PREF_NAME = "euroapp";

	public static void setStringSetting(Context ctx, String key, String value)
	{
		SharedPreferences pref = ctx.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		Editor editor = pref.edit();
		editor.putString(key, value);
		// commit() writes synchronously and its boolean result is ignored, so a failed write goes
		// unreported.
		editor.commit();
	}

	/**
	 * The third argument is the default returned when the key has never been set, not a value to
	 * store.
	 */
	public static String getString(Context ctx, String key, String value){
		SharedPreferences pref = ctx.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);

		return pref.getString(key, value);
	}
	public static void setIntSetting(Context ctx, String key, int value){
		SharedPreferences pref = ctx.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		Editor editor = pref.edit();
		editor.putInt(key, value);
		editor.commit();
	}

	/**
	 * Reading a key that was stored as a string with this method throws ClassCastException.
	 */
	public static int getInt(Context ctx, String key, int defaultVal){
		SharedPreferences pref = ctx.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		return pref.getInt(key, defaultVal);
	}

	/**
	 * Same effect as setStringSetting with PREF_LAST_ADDED_ORDER_DATE as the key.
	 */
	public static void setLastOrderDate(Context ctx, String date)
	{
		SharedPreferences pref = ctx.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		Editor editor = pref.edit();
		editor.putString(PREF_LAST_ADDED_ORDER_DATE, date);
		editor.commit();
	}

	public static String getLastOrderDate(Context ctx)
	{
		SharedPreferences sharedpref = ctx.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		// Returns an empty string until a date has been saved.
		return sharedpref.getString(PREF_LAST_ADDED_ORDER_DATE, "");
	}

	/**
	 * Takes the token first and the context second, the reverse of the other setters.
	 */
	public static void setPushToken(String token, Context mContext) {
		setStringSetting(mContext,PUSH_TOKEN,token);
	}
	public static String getPushToken(Context mContext) {
		return getString(mContext,PUSH_TOKEN,"");
	}
	
}
