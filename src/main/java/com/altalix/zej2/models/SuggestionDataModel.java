/*
 * Result code plus a list of SuggestionlistModel entries.
 */
package com.altalix.zej2.models;

import java.util.ArrayList;

public class SuggestionDataModel {
	public int result_code;
	public ArrayList<SuggestionlistModel> result_data;
}
