/*
 * Pairs a BlackDataModel payload with an int error_code and has no logic.
 */
package com.altalix.zej2.models;

public class BlackModel {
    public BlackDataModel data;//:{} --具体返回数据
    public int error_code; //：LLLL
}
