/*
 * Leaf entry with name, ids, flags and an int selectState.
 */
package com.altalix.zej2.models;

public class RepairTypeChildlistModel{

	public String name;
	public int rpid;
	public int parentId;
	public int top;
	public int rpType;
	public String lowRep;
	public int selectState;
}
