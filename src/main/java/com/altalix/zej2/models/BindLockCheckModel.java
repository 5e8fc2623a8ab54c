/*
 * Pairs a BindLockCheckDataModel payload with an int error_code and has no logic.
 */
package com.altalix.zej2.models;

public class BindLockCheckModel {
    public BindLockCheckDataModel data;
    public int error_code;
}
