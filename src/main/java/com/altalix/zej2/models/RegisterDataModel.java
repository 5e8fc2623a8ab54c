/*
 * Pairs an int result code with a ucode string.
 */
package com.altalix.zej2.models;

public class RegisterDataModel {

	public int result_code;
	public String ucode;

}
