/*
 * Serializable entry for one family member: ids, names, avatar URL, phone, and int status and
 * register flags.
 */
package com.altalix.zej2.models;

import java.io.Serializable;

public class BTFamilyListModel implements Serializable{
    public String fid;
    public String uid;
    public String uname;
    public String headurl;
    public int status;
    public int register;//1注册了   0没注册
    public String phone;
    public String unickname;
}
