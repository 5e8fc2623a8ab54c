/*
 * Holds a result_code, an error msg and a list of MycarlistModel cars.
 */
package com.altalix.zej2.models;

import java.util.ArrayList;

public class MycarDataModel {
    public int result_code;
    public String msg ;//		″	String 		错误信息
    public ArrayList<MycarlistModel> result_data;
}
