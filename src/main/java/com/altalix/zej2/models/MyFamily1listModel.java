/*
 * Has the same data fields as MyFamilylistModel plus a SlideView, so each entry holds a view
 * reference next to its data. That extra field ties the model to the view package, which
 * MyFamilylistModel does not import.
 */
package com.altalix.zej2.models;

import com.altalix.zej2.view.SlideView;

public class MyFamily1listModel {
    public String headurl; //头像
    public String uid;
    public String tname;
    public  String tphone;
    public int status;
    public int relation;//为1:是直系亲属  为0是非直系亲属
    public int chid;
    public int chtid;//中间表关联id
    public long createtime;
    public String note;
    public String tidcardnum;//身份证号
    public SlideView slideView;
}
