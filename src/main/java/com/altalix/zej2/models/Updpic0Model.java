/*
 * Result code, message and result_data, which here is a plain String.
 */
package com.altalix.zej2.models;

public class Updpic0Model {
	public int result_code;
	public String msg;
	public String result_data;
}
