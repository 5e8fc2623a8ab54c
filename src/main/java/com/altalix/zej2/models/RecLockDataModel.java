/*
 * Holds a result_code with a pubkey and a qrcode String.
 */
package com.altalix.zej2.models;

public class RecLockDataModel {
    public int result_code;
    public  String  pubkey;
    public   String   qrcode;
}
