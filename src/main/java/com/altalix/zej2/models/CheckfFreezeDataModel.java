/*
 * Pairs an int result_code with one CheckFreezeResultDataModel result.
 */
package com.altalix.zej2.models;

public class CheckfFreezeDataModel {
    public int result_code;//:      LLLL
    public CheckFreezeResultDataModel result_data;  //:   {} --列表\锁定凭证以上支持
}
