/*
 * Serializable visitor entry with three int ids and string details; the visit day and time are
 * kept as separate strings.
 */
package com.altalix.zej2.models;

import java.io.Serializable;

public class VisitorlistModel implements Serializable {
	public int chvid;

	public int creatorid;

	public int chid;
	public String vname;
	public String cname;
	public String note;
	public String phone;
	public String visit_day;
	public String visit_time;
	public String visitReason;
	public String house_num;
	public String visitName;
}
