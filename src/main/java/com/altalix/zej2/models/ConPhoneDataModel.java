/*
 * Pairs an int result_code with a list of ConPhonelistModel contact entries.
 */
package com.altalix.zej2.models;

import java.util.ArrayList;

public class ConPhoneDataModel {
    public  int                   result_code;  //LLLL
    public ArrayList<ConPhonelistModel> result_data;  //列表
}
