/*
 * Pairs a LockDetailDataModel payload with an int error_code and has no logic.
 */
package com.altalix.zej2.models;

public class LockDetailModel {
    public LockDetailDataModel data;
    public int error_code;
}
