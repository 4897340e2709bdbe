/*
 * Pairs an integer package id and range with a text description.
 */
package com.org.euroapp.dtos;

public class PackageRangeDTO {

	public int package_id = 0;
	/**
	 * Both int fields default to 0.
	 */
	public int package_range = 0;
	public String package_desc = "";

}
