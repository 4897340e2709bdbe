/*
 * Holds a user's login and profile fields as strings, each starting empty.
 */
package com.org.euroapp.dtos;

/**
 * Has no constructor or methods, so callers set the fields directly after construction.
 */
public class LoginUserDTO {

	public String user_id = "";
	public String user_name = "";
	public String user_pass = "";
	public String first_name = "";
	public String last_name = "";
	public String email = "";
	public String state_name = "";
	public String mobile = "";

}
