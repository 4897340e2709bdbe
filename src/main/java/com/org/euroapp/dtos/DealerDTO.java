/*
 * Serializable holder for a dealer record, with string contact fields and two integer fields
 * starting at 0.
 */
package com.org.euroapp.dtos;

import java.io.Serializable;

public class DealerDTO implements Serializable {
	
	public String dealer_name = "";
	public String dealer_id = "";
	public String dealer_address = "";
	public String dealer_state = "";
	public String dealer_city = "";
	public String dealer_email = "";
	/**
	 * Kept as an int next to the string dealer_state, so both the id and the text of the state
	 * travel together.
	 */
	public int dealer_state_id = 0;
	public String dealer_phone = "";
	public int dealer_created_by = 0;
	public String owner_name = "";
	
}
