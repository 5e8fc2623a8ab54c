/*
 * Holds a result_code, an evsi String and the elist of GetDevListModel devices.
 */
package com.altalix.zej2.models;

import java.util.ArrayList;

public class GetDevDataModel {
    public ArrayList<GetDevListModel> elist;  //设备信息列表
    public int result_code;
    public String evsi;
}
