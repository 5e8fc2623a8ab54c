/*
 * Serializable record made mostly of string fields for people, addresses, schedule and evaluation,
 * with int chid, rid and status and two lists of image entries.
 */
package com.altalix.zej2.models;

import java.io.Serializable;
import java.util.ArrayList;

public class RepairFamlistModel implements Serializable {

	public int chid;
	public int rid;
	public String uid;
	public String uphone;
	public String suid;
	public String address;
	public String uname;
	public String utype;
	public String message;
	public String createdate;
	public String evaluation;
	public String score;
	public String rtype;
	public int status;
	public String workDate;
	public String workPhone;
	public String workType;
	public String workUname;
	public String aptTime;
	/**
	 * Both lists hold RepairFamImglistModel, so Java serialization of this record also depends on
	 * those entries staying Serializable.
	 */
	public ArrayList<RepairFamImglistModel> completeList;
	public ArrayList<RepairFamImglistModel> rsfList;
	public String fromType;
	public String cname;
	public String content;

}
