/*
 * Holds a name string alongside a list of SEReportDTO entries.
 */
package com.org.euroapp.dtos;

import java.util.ArrayList;

public class ASMReportDTO {

	public String asmName = "";

	/**
	 * No initializer, so the list stays null until assigned, while the name starts empty.
	 */
	public ArrayList<SEReportDTO> seReportDTOs;
	
}
