/*
 * Result code plus a list of RepairFamlistModel records, null until assigned.
 */
package com.altalix.zej2.models;

import java.util.ArrayList;

public class RepairFamDataModel {
	public int result_code;
	public ArrayList<RepairFamlistModel> result_data;
}
