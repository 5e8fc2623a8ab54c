/*
 * Serializable entry like ScommlistModel, without spname or the int flags, adding a relation
 * string.
 */
package com.altalix.zej2.models;

import java.io.Serializable;

public class ScommlistModel3 implements Serializable {

	public String cmid;
	public String cname;
	public String address;
	public String cnumber;
	public String region;
	public String relation;

}
