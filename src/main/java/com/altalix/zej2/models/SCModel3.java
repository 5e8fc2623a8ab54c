/*
 * Result code holding the ScommlistModel3 list directly, not inside SCDataModel3.
 */
package com.altalix.zej2.models;

import java.util.ArrayList;

public class SCModel3 {
	public int result_code;
	public ArrayList<ScommlistModel3> result_data;
}
