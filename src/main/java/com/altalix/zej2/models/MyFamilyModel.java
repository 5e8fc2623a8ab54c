/*
 * Pairs a MyFamilyDataModel payload with an int error_code and has no logic.
 */
package com.altalix.zej2.models;

public class MyFamilyModel {
    public MyFamilyDataModel data;
    public int                error_code;//：LLLL

}
