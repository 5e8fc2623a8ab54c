package com.altalix.zej2.models;

import java.io.Serializable;

/*key列表*/
public class CmdKeyListModel implements Serializable {
    /**
     * Serializable, so new fields here must use serializable types too.
     */
    public int eid;                 //设备id

    public String epid;                 //key对应id
    /**
     * This is a long like stardate; keep both in the same unit when comparing.
     */
    public long      enddate;//			结束时间
    public  int  isadmin ;//			是否是管理员 0：不是 1：是
    public     int status  ;//			状态 1:正常 2:过期
    public   int pwdtype	;//类型
    public  String pname	; //key名字
    public  String pwd;//密码
    public   long      stardate	;//		开始时间
    public   String uid	;//			用户id
    public   String sendphone;//    发送的电话
    public  int isdelete;  //   采集的指纹锁可不可以删除
    public int editTag;     //0不可以编辑  1可以编辑
}
