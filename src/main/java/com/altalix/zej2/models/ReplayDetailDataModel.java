/*
 * Result code plus a list of ReplayDetaillistModel entries.
 */
package com.altalix.zej2.models;

import java.util.ArrayList;

public class ReplayDetailDataModel {
	public int result_code;
	public ArrayList<ReplayDetaillistModel> result_data;
}
