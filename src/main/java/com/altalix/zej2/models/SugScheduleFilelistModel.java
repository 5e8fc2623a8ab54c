/*
 * File entry; unlike RepairFamImglistModel, size, type and createdate are numeric here.
 */
package com.altalix.zej2.models;

public class SugScheduleFilelistModel{
	public int scsfid;
	public int fileSize;
	public String fileSuffix;
	public long createdate;
	public int csid;
	public String filePath;
	public String bfOrder;
	public int fileType;
}
