/*
 * Outer wrapper holding an int error code and a RegDevDataModel result.
 */
package com.altalix.zej2.models;

public class RegDevModel {
	public int error_code;
	public RegDevDataModel data;
}
