package com.org.euroapp.dtos;

public class StateDTO {

	public int state_id = 0;
	/**
	 * A new StateDTO is the spinner's placeholder row at index 0, so its name is the prompt.
	 */
	public String state_name = "Select State";

	public int getState_id() {
		return state_id;
	}

	public void setState_id(int state_id) {
		this.state_id = state_id;
	}

	public String getState_name() {
		return state_name;
	}

	public void setState_name(String state_name) {
		this.state_name = state_name;
	}
}
