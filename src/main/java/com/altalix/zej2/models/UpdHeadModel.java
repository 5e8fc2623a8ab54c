/*
 * Wrapper pairing an int error code with UpdHeadDataModel.
 */
package com.altalix.zej2.models;

public class UpdHeadModel {
	public int error_code;
	public UpdHeadDataModel data;
}
