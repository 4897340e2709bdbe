/*
 * URL templates for every backend request, all built on one base URL that ends in "request=". Most
 * are passed to String.format with positional %n$s placeholders, for example DEALER_LIST formatted
 * with "12" and "3" gives ...request_dealers&user_id=12&user_type_id=3, while constants that end
 * in "user_id=" are completed by appending the id. GET_LEAVES uses %d, so it needs integer
 * arguments, and URL_GET_WORKSHEET_REPORT uses %1s, which is a width of one rather than an
 * argument index, so its values are taken in order and an empty one becomes a single space.
 */
package com.org.euroapp.Utility;

public class APIConstants
{
	/**
	 * Every constant appends the request name directly after "request=", and any further
	 * parameters are joined with '&'.
	 */
	public static final String API_BASE_URL = "https://www.fieldorders.example/api.php?request=";

	/**
	 * Takes one user id through the positional %1$s placeholder.
	 */
	public static final String rsl_login = API_BASE_URL+"rsm_login&user_id=%1$s";

	/*****dashboard Url***********/

	public static final String API_DASHBOARD= API_BASE_URL+"getdashboardorderreport&user_id=%1$s&user_type_id=%2$s";

	/*******change password ***********/

	public static final String API_CHANGE_PASSWORD= API_BASE_URL+"changepassword&user_id=%1$s";

	/**
	 * String.format inserts the address as given, so characters such as '+' or '&' must be encoded
	 * by the caller before formatting.
	 */
	public static final String API_FORGOT_PASSWORD= API_BASE_URL+"forgotpassword&user_email=%1$s";

	public static final String rsm_list_by_email = API_BASE_URL+"get_rsm_list_by_email&email=%1$s";

	/* To get dates information to newborn apps first time */
	public static final String USER_DATE = API_BASE_URL+"request_userdate&user_id=";

    /* Add order data */
    public static final String ADD_ORDER = API_BASE_URL+"addorderdata&user_id=";
	/* Pending orders list */
	public static final String API_PENDING_ORDER = API_BASE_URL+"getpendingorder&user_id=%1$s&re_submit_date=%2$s";

    /**
     * Two arguments in this order: user id, then user type id.
     */
    public static final String ADD_DEALER = API_BASE_URL+"adddealerdata&user_id=%1$s&user_type_id=%2$s";
    /**
     * The second argument is the id of the dealer being updated, not a user type.
     */
    public static final String UPDATE_DEALER = API_BASE_URL+"updatedealerdata&user_id=%1$s&dealer_editid=%2$s";
    /* Users list */
    public static final String USERS_LIST = API_BASE_URL+"users&user_id=%1$s&user_type_id=%2$s";
    /* Get stateList */
    public static final String GET_STATE_LIST = API_BASE_URL+"get_state_list";
    /* Get CityList */
    public static final String GET_CITY_LIST = API_BASE_URL+"get_city_list&state_id=%1$s";

	/** Worksheet Add data */
	public static final String ADD_WORKSHEET = API_BASE_URL+"addworksheetdata&user_id=";

	/* Dealers list */
	public static final String DEALER_LIST = API_BASE_URL+"request_dealers&user_id=%1$s&user_type_id=%2$s";
	/** To add carpenters */
	public static final String ADD_CARPENTER = API_BASE_URL+"addcarpenterdata&user_id=%1$s";
	/** To update carpenters */
	public static final String UPDATE_CARPENTER = API_BASE_URL+"updatecarpenterdata&user_id=%1$s&carpenter_editid=%2$s";
	/* Carpenters list */
	public static final String CARPENTERS_LIST = API_BASE_URL+"request_carpenters&user_id=%1$s";
	/** Project work Add data */
	public static final String ADD_PROJECTWORK = API_BASE_URL+"addcontractor_orderdata&user_id=";

	/** Order Report */
	public static final String URL_GET_SEARCH_ORDERREPORT = API_BASE_URL+"getorderreport_postmethod";

	/** Order Report */
	public static final String URL_GET_ORDERREPORT = API_BASE_URL+"getorderreport_postmethod";

	/** Order Summary Report */
	public static final String URL_GET_SUMMARY_ORDERREPORT = API_BASE_URL+"getsummaryorderreport_postmethod";

	/** Project work Report */
	public static final String URL_GET_PROJECTWORK_REPORT = API_BASE_URL+"getprojectworkreport_postmethod";

	/** Project work SummaryReport */
	public static final String URL_GET_PROJECTWORK_SUMMARY_REPORT = API_BASE_URL+"getprojectworksummaryreport_postmethod";

	/** Worksheet Report */
	public static final String URL_GET_WORKSHEET_REPORT = API_BASE_URL+"getworksheetreport&user_id=%1s&fromdate=%2s&todate=%3s";
    /* Leave list */
    public static final String GET_LEAVES = API_BASE_URL+"request_leaves&user_id=%1$d&user_type_id=%2$d";
	/**
	 * Has no placeholder; callers append the user id by string concatenation.
	 */
	public static final String ADD_LEAVE = API_BASE_URL+"addleavedata&user_id=";
}
