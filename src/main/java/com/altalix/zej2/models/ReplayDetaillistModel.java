/*
 * Entry with a long createdate, an int tag, and sender, message and id strings.
 */
package com.altalix.zej2.models;

public class ReplayDetaillistModel {
	public long createdate;
	public int tag;
	public String senduid;
	public String sendutype;
	public String msg;
	public String headurl;
	public String senduname;
	public String wid;
	public String wmid;
}
