/*
 * Serializable holder for a carpenter record's text fields plus an integer creator id.
 */
package com.org.euroapp.dtos;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so the JVM computes one from the class shape.
 */
public class CarpenterDTO implements Serializable {
	
	public String carpenter_id = "";
	public String carpenter_name = "";
	public String carpenter_lname = "";
	public String carpenter_address = "";
	public String carpenter_city = "";
	public String carpenter_state = "";
	public String carpenter_emailid = "";
	public String carpenter_phone = "";
	/**
	 * The only non-string field; it starts at 0 where the strings start empty.
	 */
	public int carpenter_created_by = 0;
	
}
