package com.altalix.zej2.models;

public class BlacklistModel {
    public int bablid; //黑名单表主键id
    public int uid;//uid
    public int blackUid;//blackUid（可查到用户昵称）
    public String uname; //黑名单的用户昵称
    public String headurl; //用户头像
    /**
     * This is a separate field from blackUid; mind the different spelling when reading either.
     */
    public int blcakUid;// 三级用户（被黑名单用户） id
}
