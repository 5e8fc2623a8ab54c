/*
 * Groups a list of NoticeslistModel notices under one community name and id.
 */
package com.altalix.zej2.models;

import java.util.ArrayList;

public class NoticeslistModelNew {
    public String cname;           // 小区名称
    public int cmid;                // 小区id
    public ArrayList<NoticeslistModel> bbsList;
}
