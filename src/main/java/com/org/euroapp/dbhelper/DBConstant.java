/*
 * Holds the names the app uses to reach its bundled SQLite database: the database file name, plus
 * table and column names for state, city, area, user, product, package range, dealer and carpenter
 * data. DBAdapter implements this interface to pick up DB_NAME, and SQL built elsewhere can use
 * the other names so they are spelled the same everywhere.
 */
package com.org.euroapp.dbhelper;

/**
 * Database constants for euroapp.sqlite
 * */ 

public interface DBConstant {

	/**
	 * DBAdapter uses this one name twice: to open the asset it copies, and as the file name under
	 * the app's databases folder. A new value must match a file in the assets.
	 */
	String DB_NAME = "euroapp.sqlite";
	
	/********************Common Table Attributes *****************************/

	String _STATE_ID = "state_id";
	String _CITY_ID = "city_id";
	String _AREA_ID = "area_id";
	String _DEALER_ID = "dealer_id";
	String _CARPENTER_ID = "carpenter_id";
	String _PACKAGE_ID = "package_id";
	String _PRODUCT_ID = "product_id";
	String _USER_ID = "user_id";
	String STATE_NAME = "state_name";
	String CITY_NAME = "city_name";
	/**
	 * CITY_STATE_ID, AREA_STATE_ID and AREA_CITY_ID hold the same strings as _STATE_ID and
	 * _CITY_ID, so joins on these columns match by name across the master tables.
	 */
	String CITY_STATE_ID = "state_id";
	String AREA_STATE_ID = "state_id";
	String AREA_CITY_ID = "city_id";
	String AREA_NAME = "area_name";
	String FLAG = "flag";

	/******************* State Master Table Name******************************/
	String TBL_STATE_MASTER = "table_state_master";


	/*********************  City Master Table Name*****************************/
	String TBL_CITY_MASTER = "table_city_master";

	/*********************  area Master Table Name*****************************/
	String TBL_AREA_MASTER = "table_area_master";
	
	/*********************  User Table Name*****************************/
	String TBL_USER_MASTER = "table_user_master";

	String USER_TYPE_ID = "user_type_id";
	String USER_TYPE = "user_type";
	String USER_SUBTYPE = "user_subtype";
	String FIRST_NAME = "first_name";
	String LAST_NAME = "last_name";
	String MOBILE = "mobile";
	String USER_EMAIL = "user_email";
	/**
	 * USER_CITY_ID and USER_STATE_ID repeat the shared city_id and state_id strings, so changing
	 * one of them changes the column name in every table that uses it.
	 */
	String USER_CITY_ID = "city_id";
	String USER_STATE_ID = "state_id";
	String ADDRESS = "address";
	String PROFILE_ID = "profile_id";
	String USER_CREATEDATE = "user_createdate";
	
	/*********************  PRODUCT Table Name*****************************/
	String TBL_PRODUCT_MASTER = "table_product_master";
	String PRODUCT_NAME = "product_name";
	String PRODUCT_DESC = "product_desc";
	
	/*********************  Package Range Table Name*****************************/
	String TBL_PACKAGE_RANGE = "table_package_range";
	String PACKAGE_RANGE = "package_range";
	String PACKAGE_DESC = "package_desc";
	
	/*****************Dealer Master table ********************/
	String TBL_DEALER_MASTER = "table_dealer_master";
	String DEALER_NAME = "dealer_name";
	String DEALER_ADDRESS = "dealer_address";
	String DEALER_CITY = "dealer_city";
	String DEALER_STATE = "dealer_state";
	String DEALER_EMAIL = "dealer_email";
	String DEALER_PHONE = "dealer_phone";
	/**
	 * DEALER_USER_ID and CARPENTER_USER_ID equal _USER_ID, which lets dealer and carpenter rows
	 * join to the user table on user_id.
	 */
	String DEALER_USER_ID = "user_id";
	String DEALER_CREATED_BY = "created_by";
	
	/*****************Carpenter Master table ********************/
	String TBL_CARPENTER_MASTER = "table_crapenter_master";
	String CARPENTER_NAME = "carpenter_name";
	String CARPENTER_ADDRESS = "carpenter_address";
	String CARPENTER_CITY = "carpenter_city";
	String CARPENTER_STATE = "carpenter_state";
	String CARPENTER_EMAIL = "carpenter_email";
	String CARPENTER_PHONE = "carpenter_phone";
	String CARPENTER_USER_ID = "user_id";
	String CARPENTER_CREATED_BY = "created_by";
}
