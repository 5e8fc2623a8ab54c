/*
 * Result code paired with a headurl string.
 */
package com.altalix.zej2.models;

public class UpdHeadDataModel {
	public int result_code;
	public String headurl;
}
