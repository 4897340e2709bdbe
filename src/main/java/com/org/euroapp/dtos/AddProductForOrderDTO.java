/*
 * Carries one order line's product fields, all stored as strings.
 */
package com.org.euroapp.dtos;

public class AddProductForOrderDTO {

	public String product_name = "";
	public String product_id = "";
	/**
	 * Unlike the other fields, it starts as "0" rather than empty.
	 */
	public String product_kg = "0";
	public String quantity = "";
	public String total = "";

}
