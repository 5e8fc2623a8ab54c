/*
 * Holds two ints, result_code and result_data, for a lock-binding reply.
 */
package com.altalix.zej2.models;

public class BindLockDataModel {
    public int result_code;
    public int result_data;
}
