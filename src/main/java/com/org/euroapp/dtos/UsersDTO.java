/*
 * Holds a user record with parent linkage fields, all strings starting empty except city and
 * state.
 */
package com.org.euroapp.dtos;

public class UsersDTO {

	/**
	 * Both parent_user_id and parent_id exist as separate fields, and nothing in this class keeps
	 * them in step.
	 */
	public String parent_user_id = "";
	public String user_id = "";
	public String user_type_id = "";
	public String user_name = "";
	/**
	 * City and state have non-empty defaults, unlike the other fields.
	 */
	public String city = "Ahmedabad";
	public String state = "Gujarat";
	public String profile_id = "";
	public String first_name = "";
	public String last_name = "";
	public String mobile = "";
	public String address = "";
	public String city_id = "";
	public String state_id = "";
	public String parent_id = "";
	public String parent_user_name = "";
	

}
