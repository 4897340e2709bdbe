/*
 * Holds one leave entry's id, from and to bounds, and remark, all as strings starting empty.
 */
package com.org.euroapp.dtos;

public class LeaveDTO {

	public String leave_id = "";
	/**
	 * Stored as text, so no date format is checked here.
	 */
	public String leave_from = "";
	public String leave_to = "";
	public String leave_remark = "";

}
