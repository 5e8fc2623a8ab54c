/*
 * Pairs a GetDevDataModel payload with error_code, which here is a String and not an int.
 */
package com.altalix.zej2.models;

public class GetDevModel {
    public GetDevDataModel data;
    public String error_code;
}
