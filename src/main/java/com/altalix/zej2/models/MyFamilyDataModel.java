/*
 * Pairs an int result_code with a list of MyFamilylistModel entries.
 */
package com.altalix.zej2.models;

import java.util.ArrayList;

public class MyFamilyDataModel {
    public int                       result_code;//:      LLLL
    public ArrayList<MyFamilylistModel> result_data  ;
}
