/*
 * Wrapper pairing an int error code with an SCModel result.
 */
package com.altalix.zej2.models;

public class SC0Model {
	public int error_code;
	public SCModel data;
}
