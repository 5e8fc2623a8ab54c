/*
 * Links a user id and a device id with an int manualopenlock flag and a row id.
 */
package com.altalix.zej2.models;

public class ConvenientLockModel {
    public int  id;
    public  int manualopenlock ;//:1,
    public  String uid ;
    public  String   eid;
}
