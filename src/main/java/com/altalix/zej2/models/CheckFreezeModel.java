/*
 * Pairs a CheckfFreezeDataModel payload with an int error_code and has no logic.
 */
package com.altalix.zej2.models;

public class CheckFreezeModel {
    public CheckfFreezeDataModel data;
    public int error_code;
}
