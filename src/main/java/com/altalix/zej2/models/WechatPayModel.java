/*
 * Wrapper pairing an int error code with WechatPayDataModel.
 */
package com.altalix.zej2.models;

public class WechatPayModel {
	public int error_code;
	
	public WechatPayDataModel data;
}
