/*
 * Holds a paging object and a list of ScommlistModel entries.
 */
package com.altalix.zej2.models;

import java.util.ArrayList;

public class SCDataModel {

	public ScommlistpageModel commlistpage;
	public ArrayList<ScommlistModel> commlist;

}
