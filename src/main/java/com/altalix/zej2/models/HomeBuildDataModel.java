package com.altalix.zej2.models;

import java.util.ArrayList;

/**
 * Building list payload; result_data holds plain building strings and msg holds the error text.
 */
public class HomeBuildDataModel {
    public int result_code;                 //0 成功 非0有错的
    public ArrayList<String> result_data;   //房子楼栋信息
    public String msg ;//		″	String 		错误信息

}
