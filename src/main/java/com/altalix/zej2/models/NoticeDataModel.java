/*
 * Holds an int stype_status with String stype, uid and jpid values.
 */
package com.altalix.zej2.models;

public class NoticeDataModel {
    public int stype_status;
    public String stype;
    public String   uid;
    public String jpid;               //同一个推送
}
