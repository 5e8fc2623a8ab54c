/*
 * Holds WeChat payment request fields, every one of them a String.
 */
package com.altalix.zej2.models;

public class WechatPaylistModel {
	
	  public String prepayid; 
	  public String timestamp; 
	  public String appid; 
	  public String sign; 
	  public String partnerid; 
	  public String noncestr; 
	  /**
	   * Named package_ because package is a reserved Java keyword.
	   */
	  public String package_; 

}
