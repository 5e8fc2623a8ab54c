/*
 * Worker details in which every field is a String, so csid here differs from the int csid in the
 * file and log entries.
 */
package com.altalix.zej2.models;

public class SugScheduleWorkerlistModel {
	public String csid;
	public String wkname;
	public String wkphone;
	public String message;
	public String evaluation;
	public String score;
	public String status;
	public String suid;
	public String dealerName;
	public String cname;
}
