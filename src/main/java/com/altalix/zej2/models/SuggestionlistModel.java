/*
 * Serializable entry; csid, status and chid are ints, cmid and cpid are strings, and createdate is
 * a long, so mixing these types up breaks assignment.
 */
package com.altalix.zej2.models;

import java.io.Serializable;

public class SuggestionlistModel implements Serializable{
	public int csid;
	public String message;
	public int status;
	public String uid;
	public String cmid;
	public String address;
	public String csType;
	public String utype;
	public String csName;
	public long createdate;
	public String cpid;
	public int chid;
}
