/*
 * Serializable file record in which size, date, order and type are all strings and only the two
 * ids are ints.
 */
package com.altalix.zej2.models;

import java.io.Serializable;

public class RepairFamImglistModel implements Serializable {
	public int bafid;
	public int baiid;
	public String bfOrder;
	public String createdate;
	public String filePath;
	public String fileSize;
	public String fileSuffix;
	public String fileType;

}
