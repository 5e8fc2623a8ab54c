/*
 * Result code plus one SugScheduleResultDataModel holding worker, files and log.
 */
package com.altalix.zej2.models;

public class SugScheduleDataModel {
	public int result_code;
	public SugScheduleResultDataModel result_data;
}
