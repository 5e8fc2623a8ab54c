package com.altalix.zej2.models;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Serializable; filePathArray stays serializable only while it holds String entries.
 */
public class NoteslistModel implements Serializable {

    public int baiid;//			         信息id
    public int uid;//				用户表主键id
    public int status;//				状态 1:正常 2:删除
    public long      createdate;//		创建时间
    public String message;	/*文字描述*/
    public String utype; //图说的话设备型号和名称放在这里
    public String uname; //用户昵称
    public String userHeadImg; //用户头像
    /**
     * This stays null until assigned, so check it before iterating the paths.
     */
    public ArrayList<String> filePathArray; //图片路径
    public int pushUpNumber; // 点赞数
    public int commentNumber; //回复数
    public int myPush; //我是否赞过  0:否  1:是
}
