/*
 * A plain holder filled by setters and read by getters. The three totals stay as strings exactly
 * as given, so summing or sorting them needs parsing first. The text fields start as empty
 * strings, so readers get "" instead of null until a value is set, while the two ints start at 0.
 * user_email has only a setter.
 */
package com.org.euroapp.dtos;

/**
 * One dashboard row: a user below the viewer and that user's totals for the chosen dates.
 * user_type 2 = RSM, 3 = ASM, 4 = SE.
 */
public class NewUserTypeDto {

	private int user_id;
	private String workType = "";
	private String user_name = "";
	private String user_email = "";
	/**
	 * One of the codes above; 0 until it is set.
	 */
	private int user_type;
	private String name = "";
	private String totalAmt = "";
	private String totalQty = "";
	private String totalVisit = "";

	public int getUser_id() {
		return user_id;
	}

	public void setUser_id(int user_id) {
		this.user_id = user_id;
	}

	public String getWorkType() {
		return workType;
	}

	public void setWorkType(String workType) {
		this.workType = workType;
	}

	public String getUser_name() {
		return user_name;
	}

	public void setUser_name(String user_name) {
		this.user_name = user_name;
	}

	public void setUser_email(String user_email) {
		this.user_email = user_email;
	}

	public int getUser_type() {
		return user_type;
	}

	public void setUser_type(int user_type) {
		this.user_type = user_type;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getTotalAmt() {
		return totalAmt;
	}

	public void setTotalAmt(String totalAmt) {
		this.totalAmt = totalAmt;
	}

	public String getTotalQty() {
		return totalQty;
	}

	public void setTotalQty(String totalQty) {
		this.totalQty = totalQty;
	}

	public String getTotalVisit() {
		return totalVisit;
	}

	public void setTotalVisit(String totalVisit) {
		this.totalVisit = totalVisit;
	}
}
