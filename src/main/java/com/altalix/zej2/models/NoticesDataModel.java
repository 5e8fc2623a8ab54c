/*
 * Pairs an int result_code with a list of NoticeslistModel notices.
 */
package com.altalix.zej2.models;

import java.util.ArrayList;

public class NoticesDataModel {
    public int result_code;//       LLLL
    public ArrayList<NoticeslistModel> result_data;
}
