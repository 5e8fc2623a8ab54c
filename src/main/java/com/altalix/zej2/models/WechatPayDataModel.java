/*
 * Result code, one WechatPaylistModel and a result message string.
 */
package com.altalix.zej2.models;

public class WechatPayDataModel {
	 public int result_code; 
	  public WechatPaylistModel result_data; 
	  public String result_msg; 
}
