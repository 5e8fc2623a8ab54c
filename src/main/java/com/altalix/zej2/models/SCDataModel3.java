/*
 * Holds only a list of ScommlistModel3 entries, with no paging object.
 */
package com.altalix.zej2.models;

import java.util.ArrayList;

public class SCDataModel3 {
	public ArrayList<ScommlistModel3> commlist;
}
