package com.org.euroapp.dtos;

public class CityDTO {

	public int city_id = 0;
	/**
	 * A new CityDTO is the spinner's placeholder row at index 0, so its name is the prompt.
	 */
	public String city_name = "Select City";
	public int state_id = 0;

	public String getCity_name() {
		return city_name;
	}

	public void setCity_name(String city_name) {
		this.city_name = city_name;
	}

	public void setCity_id(int city_id) {
		this.city_id = city_id;
	}

	public void setState_id(int state_id) {
		this.state_id = state_id;
	}
}
