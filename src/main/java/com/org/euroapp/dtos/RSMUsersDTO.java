/*
 * Has the same user fields as AsmUsersDTO plus a user_subtype string, and all start empty except
 * city and state.
 */
package com.org.euroapp.dtos;

public class RSMUsersDTO {

	public String user_id = "";
	public String user_type_id = "";
	public String user_name = "";
	public String user_subtype = "";
	/**
	 * City and state default to fixed names instead of empty strings, so unfilled instances still
	 * carry them.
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
	public String email = "";
	

}
