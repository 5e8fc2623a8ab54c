package com.altalix.zej2.models;

import java.io.Serializable;

/*用户的小区信息*/
public class BindcomlistModel implements Serializable {
    public String cmid;//小区ID
    public String cname;//小区名称
    public String apart_building;//楼栋编号信息
    public String apart_unit;//单元编号信息
    public String apart_housenum;//房号编号信息
    public String housenum;//户号编号信息
    public String region_name;//城市信息
    public String cm_phone;//小区物管电话
    /**
     * An unset relation reads 0, which matches neither 1 nor 2.
     */
    public int relation;//中间件 1 已加入 2 未加入
    public int chid;

    /**
     * An unset status likewise reads 0, outside the listed 1 and 2.
     */
    public int status; //审核状态 1审核中 2审核通过

    public String uname;//姓名  审核中使用
}
