/*
 * Pairs a HomeBuildDataModel payload with an int error_code and has no logic.
 */
package com.altalix.zej2.models;

public class HomeBuildModel {
    public HomeBuildDataModel data;
    public int error_code;        //0 成功 非0有错的

}
