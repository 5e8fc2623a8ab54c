/*
 * Holds a result_code, an error msg and a list of HomeComlistModel entries.
 */
package com.altalix.zej2.models;

import java.util.ArrayList;

public class HomeComDataModel {
    public int result_code;
    public ArrayList<HomeComlistModel> result_data;
    public String msg ;//		″	String 		错误信息
}
