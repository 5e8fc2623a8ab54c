/*
 * Pairs a NoticesDataModel payload with an int error_code and has no logic.
 */
package com.altalix.zej2.models;

public class NoticesModel {
    public NoticesDataModel data;
    public int error_code;

}
