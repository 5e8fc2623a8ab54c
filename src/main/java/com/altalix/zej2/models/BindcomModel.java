/*
 * Pairs a BindcomDataModel payload with an int error_code and has no logic.
 */
package com.altalix.zej2.models;

public class BindcomModel {
    public BindcomDataModel data;
    public int      error_code ;
}
