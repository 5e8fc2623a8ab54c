/*
 * Holds a result_code, an error msg and the list of PaymentlistModel payment entries.
 */
package com.altalix.zej2.models;

import java.util.ArrayList;

//缴费信息表
public class PaymentDataModel {
    public int result_code;//:      LLLL
    public ArrayList<PaymentlistModel> result_data;
    public String msg ;//		″	String 		错误信息

}
