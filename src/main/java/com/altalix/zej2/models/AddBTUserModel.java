/*
 * Pairs an AddBTUserDataModel payload with an int error_code and has no logic.
 */
package com.altalix.zej2.models;

public class AddBTUserModel {
    public AddBTUserDataModel data;
    public int error_code;
}
