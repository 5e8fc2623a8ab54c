package com.altalix.zej2.models;

public class HomeComlistModel {
    public String    cname ;   //小区名称
    public String    housenum ;//总位号地址
    public String  apart_building;//楼栋编号信息
    public String  apart_unit;// 单元编号信息
    public String  apart_housenum;// 房号编号信息
    public String  uname;// 姓名
    public String  region_name;
    /**
     * An unset relation reads 0, outside the listed 1 to 4.
     */
    public int relation;//状态: 1 已加入 2 待确认 3 未审核 4 自己创建的小区
    public int status;
}
