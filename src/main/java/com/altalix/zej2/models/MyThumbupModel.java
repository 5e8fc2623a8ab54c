/*
 * Pairs a MyThumbupDataModel payload with an int error_code and has no logic.
 */
package com.altalix.zej2.models;

public class MyThumbupModel {
    public MyThumbupDataModel data;
    public int                error_code;
}
