/*
 * Holds one travel worksheet row as strings (route, travel mode and expense amounts) plus a
 * boolean flag that starts false.
 */
package com.org.euroapp.dtos;

public class WorksheetDTO {

	/**
	 * Expense fields start as "0" and travel_mode as "-", so an untouched row carries those values
	 * rather than empty text.
	 */
	public String user_name = "", user_type = "", trip_date = "",
			from_location = "", from_area = "", to_area = "", to_location = "",
			travel_mode = "-", work_da = "0", work_fare = "0",
			fooding_outstation = "0", local_transportation = "0",
			hotel_expense = "0", other_expenses="0", total_expense = "0",
			mix_expense_remarks = "", other_remarks = "";
	public boolean show_more = false;

}
