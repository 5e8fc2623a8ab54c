package com.altalix.zej2.models;

import java.io.Serializable;

/**
 * Serializable, so any added field must use a serializable type.
 */
public class MyThumbuplistModel implements Serializable {

    public  int bacid;//		   评论表主键ID
    public  int baiid;//		    主键ID
    public  int  bapuid	 ;//点赞表主键ID
    public 	 String message;//	       信息内容
    public	 int status;//	   状态：1：正常 2：删除
    /**
     * This is a long like createdate; keep the two in one unit when comparing.
     */
    public   long pushUpCreateDate ;//点赞时间
    public   long	 createdate ;//			   创建时间
    public String  headurl ;//			       点赞人头像
    public String uname  ;//				点赞人昵称
    public int uid;
    public String  userHeadImg ;//			       用户头像
    public String  userComment ;//说说内容
    public String  utype 		;//			   说说类型
    public int myPush;              //是否点过赞 0无    1有
    public int pushUpNumber;        //点赞数量
    public int commentNumber;       //评论数量



}
