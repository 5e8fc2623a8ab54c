/*
 * One family member entry: ids, name, phone, ID card number, creation time as a long, a note, and
 * int status and relation flags.
 */
package com.altalix.zej2.models;

public class MyFamilylistModel {
    public String headurl; //头像
    public String uid;
    public String tname;
    public String  tphone;
    public int status;
    public int relation;//为1:是直系亲属  为0是非直系亲属
    public int chid;
    public int chtid;//中间表关联id
    public long createtime;
    public String note;
    public String tidcardnum;//身份证号
}
