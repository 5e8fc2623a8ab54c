package com.altalix.zej2.models;

import java.io.Serializable;

//用户登录返回结构   详情见uid_param
public class LoginDataModel implements Serializable {
    /**
     * Serializable, so any new field must also be a serializable type.
     */
    public  int  result_code;       //LLLL   --0成功 非0有错
    public  int id;                  //rest 主键id
    public  String uid;              //uid_param 对象id
    public  String phone;            //	String 用户手机号码
    /**
     * tdo is text, so compare its 1 flag as a String.
     */
    public String  tdo;              //	uid_param	标识用户是否已经第一次登录 1第一次登录 @def_param
    public  String ucode;            //状态用户登录的唯一标识码
    public String  username;        //用户名称
    public String  idcard;          //用户身份证
    public String  channel;         //推送通道是小米，华为-o
    public String  uopenid;         //华为联调用到的，其它默认null
    public String headurl; //头像
}
