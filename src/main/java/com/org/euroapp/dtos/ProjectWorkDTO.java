/*
 * Gathers user, carpenter, dealer and order fields as strings starting empty, plus four org.json
 * arrays for nested detail and summary lists.
 */
package com.org.euroapp.dtos;

import org.json.JSONArray;

public class ProjectWorkDTO {

	public String leave = "", user_type = "", user_id = "", carpenter_name = "",
			carpenter_id = "", user_name = "", user_lastname = "",
			user_type_id = "", dealer_name = "", dealer_id = "",
			order_date = "", total_kgs = "", remark = "",
			order_create_date = "", amount = "", collection_type = "",
			location = "";
	/**
	 * None of the four arrays is initialized, so each stays null until assigned.
	 */
	public JSONArray order_details,product_detals, collectionSummary, orderSummary;
	
}
