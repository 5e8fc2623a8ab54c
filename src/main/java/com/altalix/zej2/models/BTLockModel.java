/*
 * Pairs a BTLockDataModel payload with an int error_code and has no logic.
 */
package com.altalix.zej2.models;

public class BTLockModel {
    public BTLockDataModel data;
    public int error_code;

}
