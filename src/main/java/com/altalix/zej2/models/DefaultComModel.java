/*
 * Pairs a DefaultComDataModel payload with an int error_code and has no logic.
 */
package com.altalix.zej2.models;

public class DefaultComModel {
    public DefaultComDataModel data;
    public int error_code;
}
