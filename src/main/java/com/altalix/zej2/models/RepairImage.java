/*
 * Wrapper pairing an int error code with a RepairImgModel result.
 */
package com.altalix.zej2.models;

public class RepairImage {
	public int error_code;
	public RepairImgModel data;
}
