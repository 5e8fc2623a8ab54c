/*
 * Pairs a LockVersionResultModel payload with an int error_code and has no logic.
 */
package com.altalix.zej2.models;

public class LockVersionDataModel {
    public LockVersionResultModel data;
    public int 			 error_code;
}
