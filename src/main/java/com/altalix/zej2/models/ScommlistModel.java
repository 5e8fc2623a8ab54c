/*
 * Serializable entry with string ids and location text, plus two int flags, ismine and checkState.
 */
package com.altalix.zej2.models;

import java.io.Serializable;

public class ScommlistModel implements Serializable {

	public String cmid;
	public String cname;
	public String spname;
	public String address;
	public String cnumber;
	public String region;
	public int ismine;
	public int checkState;
}
