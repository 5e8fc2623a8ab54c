/*
 * Wrapper pairing an int error code with SugScheduleDataModel.
 */
package com.altalix.zej2.models;

public class SugScheduleModel {
	public int error_code;
	public SugScheduleDataModel data;
}
