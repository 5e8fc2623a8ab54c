/*
 * Serializable type entry with int ids and status, a cmid string and a long createtime.
 */
package com.altalix.zej2.models;

import java.io.Serializable;

public class SuggestionTypelistModel implements Serializable{
	public int cstid; 
	public int type; 
	public String cmid; 
	public String csName; 
	public int status; 
	public long createtime;
}
