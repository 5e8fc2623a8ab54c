/*
 * Holds the int result_code and the String error text of an add-user reply.
 */
package com.altalix.zej2.models;

public class AddBTUserDataModel {
    public int result_code;
    public String error;
}
