/*
 * Log entry with int ids and status, long createdate, message and cslShow.
 */
package com.altalix.zej2.models;

public class SugScheduleLoglistModel{
	public int csid;
	public int csStatus;
	public long createdate;
	public String message;
	public int cslShow;
	public int cslid;
}
