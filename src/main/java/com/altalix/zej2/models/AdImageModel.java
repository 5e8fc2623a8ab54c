/*
 * Pairs an ADImageDataModel payload with an int error_code and has no logic.
 */
package com.altalix.zej2.models;

public class AdImageModel {
    public ADImageDataModel data;
    public int error_code;
}
