/*
 * Pairs a BindLockDataModel payload with an int error_code and has no logic.
 */
package com.altalix.zej2.models;

public class BindLockModel {
    public BindLockDataModel data;
    public int error_code;
}
