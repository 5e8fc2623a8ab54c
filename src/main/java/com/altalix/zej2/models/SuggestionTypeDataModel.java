/*
 * Result code plus a list of SuggestionTypelistModel entries.
 */
package com.altalix.zej2.models;

import java.util.ArrayList;

public class SuggestionTypeDataModel {
	public int result_code;
	public ArrayList<SuggestionTypelistModel> result_data;
}
