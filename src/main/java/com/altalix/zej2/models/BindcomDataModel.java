/*
 * Pairs an int result_code with a list of BindcomlistModel community entries.
 */
package com.altalix.zej2.models;

import java.util.ArrayList;

public class BindcomDataModel {
    public  int                  result_code;
    public ArrayList<BindcomlistModel> result_data;
}
