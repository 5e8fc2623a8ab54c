/*
 * Pairs a LockHisDataModel payload with an int error_code and has no logic.
 */
package com.altalix.zej2.models;

public class LockHisModel {
    public LockHisDataModel data;
    public int error_code;

}
