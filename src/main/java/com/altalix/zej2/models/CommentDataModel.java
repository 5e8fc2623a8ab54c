/*
 * Pairs an int result_code with a list of CommentlistModel comments.
 */
package com.altalix.zej2.models;

import java.util.ArrayList;

public class CommentDataModel {
    public  int   result_code; //:LLLL
    public ArrayList<CommentlistModel> result_data;
}
