package com.altalix.zej2.models;

/**
 * An unset result_code reads 0, which matches neither 1 nor 2.
 */
public class FnishSuggestionModel {
    public int result_code ;//				int	标识1成功 2失败
}
