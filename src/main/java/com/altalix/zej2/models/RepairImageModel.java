/*
 * Single entry with int status and id, notes, two URLs and a string priority.
 */
package com.altalix.zej2.models;

public class RepairImageModel {
	public int pstatus;
	public String notes;
	public int pbid;
	public String imgurl;
	public String createDate;
	public String linkurl;
	public String priorityNumber;
}
