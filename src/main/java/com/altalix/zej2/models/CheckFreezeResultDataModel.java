/*
 * Three plain ints: a consecutive wrong-entry count, a lock time and authtime.
 */
package com.altalix.zej2.models;

public class CheckFreezeResultDataModel {
    public int count; //	连续输错次数
    public int lockdate;//锁定事件
    public int authtime;
}
