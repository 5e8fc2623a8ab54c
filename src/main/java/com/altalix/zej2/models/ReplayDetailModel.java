/*
 * Wrapper pairing an int error code with ReplayDetailDataModel.
 */
package com.altalix.zej2.models;

public class ReplayDetailModel {
	public int error_code;
	public ReplayDetailDataModel data;
}
