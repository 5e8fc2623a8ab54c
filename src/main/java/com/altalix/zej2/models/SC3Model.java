/*
 * Wrapper pairing an int error code with an SCModel3 result.
 */
package com.altalix.zej2.models;

public class SC3Model {
	public int error_code;
	public SCModel3 data;
}
