/*
 * Pairs a CommentDataModel payload with an int error_code and has no logic.
 */
package com.altalix.zej2.models;

public class CommentModel {
    public CommentDataModel data;
    public int   error_code ;//：LLLL
}
