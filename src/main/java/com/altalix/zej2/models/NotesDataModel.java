/*
 * Pairs an int result_code with a list of NoteslistModel posts.
 */
package com.altalix.zej2.models;

import java.util.ArrayList;

public class NotesDataModel {
    public int  result_code;//:   LLLL
    public ArrayList<NoteslistModel> result_data; //列表
}
