/*
 * Serializable record of one alert or unlock message, with user, device, action code and names,
 * task status, time strings, owner id and device type. It has only public fields, so whatever
 * fills them sets every value.
 */
package com.altalix.zej2.models;

import java.io.Serializable;

public class AlertMsgList implements Serializable {
    public	String uid;
    public	String uname;
    public	String purl;
    public	String apartmentnumber;
    public	String phone;
    public    String wid;
    public	String datehour;
    public	String dateyear;
    public	int wtype;
    public    int	eqaction;
    /**
     * eqactionname and eqactioname are two separate fields, and each one is set and read on its
     * own.
     */
    public    String	eqactionname;
    public    String	eqactioname;
    public   String openPwdEid;

    public  String ename;
    public  String eid;
    public   int msgcount;

    public   int taskstatus;//1开门成功，报警是传入值 2开门失败，报警是传出值 -1，无状态
    /**
     * Held as a formatted String, unlike the long millisecond timestamps in several other models,
     * so nothing is parsed here.
     */
    public   String createdate;//2017-05-25 14:51

    public  int   chid;//业主id
    public  int   etype;//0 蓝牙锁 1蓝牙存的或者蓝牙key 4 cmdkey 6 wifi锁
}
