/*
 * Wrapper whose error_code is a String, unlike the int codes elsewhere.
 */
package com.altalix.zej2.models;

public class RegisterModel {

	public String error_code;
	public RegisterDataModel data;
	
}
