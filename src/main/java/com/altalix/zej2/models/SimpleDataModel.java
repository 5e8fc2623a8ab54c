/*
 * Result code plus three separate strings for messages and errors.
 */
package com.altalix.zej2.models;

public class SimpleDataModel {
	public int result_code;
	public String msg;
	public String error;
	public String result_msg;
}
