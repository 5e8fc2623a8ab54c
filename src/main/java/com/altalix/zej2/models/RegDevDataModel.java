/*
 * Pairs a result code with one RegDevlistModel carrying a uid.
 */
package com.altalix.zej2.models;

public class RegDevDataModel {
	public int result_code;
	public RegDevlistModel result_data;
}
