package com.altalix.zej2.models;

public class AdImagelistModel {
    public String		imgurl;			//广告位图片
    public String		linkurl;       //广告位链接地址
    public int   		pbid;				//广告位id
    /**
     * Held as a long in milliseconds, e.g. 90000 means 90 seconds.
     */
    public long         createDate;         //创建日期(毫秒)
    public int   		priorityNumber;		//优先级数(距离第一位多少位)
    public String       notes;              //广告内用文字描述
    public int          pstatus;            //状态：1：正常 2：删除

}
