package com.org.euroapp.dtos;

public class SEReportDTO {

	/**
	 * Both names default to empty rather than null.
	 */
	public String seName = ""; // Sales executive name
    public String asmName = ""; // Sales Manager name

}
