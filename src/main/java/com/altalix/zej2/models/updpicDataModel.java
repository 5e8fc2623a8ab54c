/*
 * Result code, message and a url string, with no nested object.
 */
package com.altalix.zej2.models;

public class updpicDataModel {
	public int result_code ;
	public String msg ;
	public String url;
}
