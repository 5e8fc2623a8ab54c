/*
 * Wrapper pairing an int error code with a SimpleDataModel.
 */
package com.altalix.zej2.models;

public class SimpleModel {
	public int error_code;
	public SimpleDataModel data;
}
