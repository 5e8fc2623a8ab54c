/*
 * Pairs a BoxDataModel payload with an int error_code and has no logic.
 */
package com.altalix.zej2.models;

public class BoxModel {
    public BoxDataModel data;
    public int error_code;
}
