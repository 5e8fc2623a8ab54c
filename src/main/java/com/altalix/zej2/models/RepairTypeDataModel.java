/*
 * Result code plus a list of RepairTypeGrouplistModel groups.
 */
package com.altalix.zej2.models;

import java.util.ArrayList;

public class RepairTypeDataModel {
	public int result_code;
	public ArrayList<RepairTypeGrouplistModel> result_data;
}
