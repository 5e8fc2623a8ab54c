/*
 * Result code plus an SCDataModel carrying the list and paging.
 */
package com.altalix.zej2.models;

public class SCModel {

	public int result_code;
	public SCDataModel result_data;

}
