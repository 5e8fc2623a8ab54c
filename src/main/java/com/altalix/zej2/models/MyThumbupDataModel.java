/*
 * Pairs an int result_code with a list of MyThumbuplistModel entries.
 */
package com.altalix.zej2.models;

import java.util.ArrayList;

public class MyThumbupDataModel {
    public  int   result_code;
    public ArrayList<MyThumbuplistModel> result_data;
}
