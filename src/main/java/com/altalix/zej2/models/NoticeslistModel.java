/*
 * Serializable notice entry with title, community name and id, author, body, creation time, counts
 * and image paths. Besides its public fields it has a getter for cname and cmid, and a setter that
 * writes into cname.
 */
package com.altalix.zej2.models;

import java.io.Serializable;
import java.util.ArrayList;

public class NoticeslistModel implements Serializable {


    public  String title;//				            标题
    public  String cname ;//				小区名称
    public String  baiid ;//		                   公告id
    public String  uid ;//		             发布者用户编号
    public String  utype ;//			           	  发布者身份
    public String  message;//		             内容
    public long      createdate;//	         创建时间
    public int	  status;// 状态 1:置顶，0:未置顶
    public int	  commentNumber;//评论数
    public int	  pushUpNumber;//点赞数
    public int	  cmid;//所属的小区
    public ArrayList<String> filePathArray; 	//编辑出的图片数据，每个字段末尾需拼上系统url
    /**
     * There is no titlebar field, so the value goes into cname and replaces the community name
     * that getCname returns.
     */
    public void setTitlebar(String titlebar) {
        this.cname = titlebar;
    }

    /**
     * Returns cname as it stands, which is the last setTitlebar value if that setter ran after
     * cname was filled.
     */
    public String getCname() {
        return cname;
    }

    /**
     * Returns the int community id, which is 0 if it was never set.
     */
    public int getCmid() {
        return cmid;
    }
}
