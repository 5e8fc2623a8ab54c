package com.altalix.zej2.models;

/*评论列表*/
public class CommentlistModel {
    public int   bacid;//	  评论表主键ID
    public String baiid;//	   说说表主键ID
    public String uid;//	   人员表主键ID
    public String message;//	   用户评论内容
    public int tag; //1:评论2:回复
    public int status;//	      状态：1：正常 2：删除
    /**
     * This is a long timestamp; an unset value reads 0.
     */
    public long  createdate;//	   创建时间
    public String uname;//				用户姓名
    /**
     * utype is a String, so compare it against "0" or "1" as text.
     */
    public String utype;//				说说类型 未用 0:图说 1: 文说
    //以下非服务器提供
    public int pushUpNumber; // 点赞数
    public int commentNumber; //回复数
    public int myPush; //我是否赞过  0:否  1:是
    public String userHeadImg;      //用户头像地址
}
