/*
 * Holds a product's integer id, name and description.
 */
package com.org.euroapp.dtos;

public class ProductDTO {

	/**
	 * With no initializers, the id starts at 0 and both strings start null, unlike the
	 * empty-string defaults of most other DTOs here.
	 */
	public int product_id;
	public String product_name;
	public String product_desc;

}
