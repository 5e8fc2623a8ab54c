/*
 * Pairs a ConPhoneDataModel payload with an int error_code and has no logic.
 */
package com.altalix.zej2.models;

public class ConPhoneModel {
    public ConPhoneDataModel data;
    public int                    error_code;//LLLL
}
