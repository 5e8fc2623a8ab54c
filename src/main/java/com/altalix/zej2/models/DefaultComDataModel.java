/*
 * Pairs an int result_code with one DefaultComlistModel default-community entry.
 */
package com.altalix.zej2.models;

public class DefaultComDataModel {
    public int result_code;
    public DefaultComlistModel result_data;
}
