/*
 * Pairs an int result_code with one LockVersionModel result.
 */
package com.altalix.zej2.models;

public class LockVersionResultModel {
    public  int result_code;
    public LockVersionModel result_data;
}
