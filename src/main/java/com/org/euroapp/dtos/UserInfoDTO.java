/*
 * Holds a user's profile with three int ids and a set of string details.
 */
package com.org.euroapp.dtos;

public class UserInfoDTO {

	/**
	 * Without initializers the ints start at 0 and the strings declared below start null.
	 */
	public int profile_id, user_id, user_type_id;
	public String user_type, user_mail, first_name, last_name, user_subtype,
			address, mobile, user_created_date, flag;

}
