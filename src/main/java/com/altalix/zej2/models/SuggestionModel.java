/*
 * Wrapper pairing an int error code with SuggestionDataModel.
 */
package com.altalix.zej2.models;

public class SuggestionModel {
	public int error_code;
	public SuggestionDataModel data;
}
