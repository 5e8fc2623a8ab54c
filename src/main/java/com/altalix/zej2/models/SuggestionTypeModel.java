/*
 * Wrapper pairing an int error code with SuggestionTypeDataModel.
 */
package com.altalix.zej2.models;

public class SuggestionTypeModel {
	public int error_code;
	public SuggestionTypeDataModel data;
}
