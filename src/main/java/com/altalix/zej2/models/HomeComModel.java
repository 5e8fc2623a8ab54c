/*
 * Pairs a HomeComDataModel payload with an int error_code and has no logic.
 */
package com.altalix.zej2.models;

public class HomeComModel {
    public HomeComDataModel data;
    public int error_code;
}
