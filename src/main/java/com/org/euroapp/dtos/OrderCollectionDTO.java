/*
 * Combines order and collection entry fields as strings, each starting empty, with three org.json
 * arrays for nested details.
 */
package com.org.euroapp.dtos;

import org.json.JSONArray;

public class OrderCollectionDTO {

	public String leave = "", holiday = "", user_type = "", user_name = "",
			dealer_name = "", order_date = "", total_kgs = "", remarks = "",
			order_create_date = "", amount = "", collection_type = "",
			location = "", orderType = "", dataType = "", receipt_no = "",
			user_id = "", user_lastname = "", user_type_id = "",
			dealer_id = "";
	/**
	 * These arrays have no initializer and stay null until assigned, unlike the string fields.
	 */
	public JSONArray cheque_details, order_details, productDetails;

}
