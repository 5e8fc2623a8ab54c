/*
 * Result code plus a list of VisitorlistModel entries.
 */
package com.altalix.zej2.models;

import java.util.ArrayList;

public class VisitorDataModel {
	public int result_code;
	public ArrayList<VisitorlistModel> result_data;
}
