/*
 * Wrapper pairing an int error code with RepairTypeDataModel.
 */
package com.altalix.zej2.models;

public class RepairTypeModel {

	public int error_code;
	public RepairTypeDataModel data;
	
}
