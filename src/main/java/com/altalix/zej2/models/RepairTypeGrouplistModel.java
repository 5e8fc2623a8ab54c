/*
 * Group entry carrying the same id and state fields as its child entries.
 */
package com.altalix.zej2.models;

import java.util.ArrayList;

public class RepairTypeGrouplistModel {
	
	/**
	 * Here lowRep is a list of children, whereas in RepairTypeChildlistModel it is a String.
	 */
	public ArrayList<RepairTypeChildlistModel> lowRep;

	public String name;
	public int rpid;
	public int parentId;
	public int top;
	public int rpType;
	public int selectState;

}
