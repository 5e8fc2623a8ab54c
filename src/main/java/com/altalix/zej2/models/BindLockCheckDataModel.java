/*
 * Holds an int result_code and a String tokey from a lock-binding check.
 */
package com.altalix.zej2.models;

public class BindLockCheckDataModel {
    public String tokey;
    public int result_code;
}
