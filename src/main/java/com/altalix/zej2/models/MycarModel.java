/*
 * Pairs a MycarDataModel payload with an int error_code and has no logic.
 */
package com.altalix.zej2.models;

public class MycarModel {
    public MycarDataModel data;
    public int error_code;
}
