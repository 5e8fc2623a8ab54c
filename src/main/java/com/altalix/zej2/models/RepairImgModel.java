/*
 * Result code, one RepairImageModel and a result message string.
 */
package com.altalix.zej2.models;

public class RepairImgModel {
	public int result_code;
	public RepairImageModel result_data;
	public String result_msg;
}
