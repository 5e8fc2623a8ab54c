/*
 * Pairs a RecLockDataModel payload with an int error_code and has no logic.
 */
package com.altalix.zej2.models;

public class RecLockModel {
    public RecLockDataModel data;
    public int error_code;

}
