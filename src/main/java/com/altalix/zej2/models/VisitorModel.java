/*
 * Wrapper pairing an int error code with VisitorDataModel.
 */
package com.altalix.zej2.models;

public class VisitorModel {
	public int error_code;
	public VisitorDataModel data;
}
