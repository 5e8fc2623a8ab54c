package com.altalix.zej2.models;

import java.io.Serializable;

/**
 * Serializable; fields are Strings or ints, and new ones must stay serializable.
 */
public class MycarlistModel implements Serializable {
    public String  uname ;//String	         人员姓名
    public String  car_type ;//			String  		车辆类型
    public String  car_number;//			String  		车牌号
    public String  car_enginenum;//			String  		发动机车架编号
    public String  car_identification;//			String  		车辆识别码
    public String  license_frontal;//			String  		行驶证正面照
    public String  license_negative;//			String  		行驶证反面照

    public int chid;                   //uid_com_house_param
    public int chfid;                  //车辆房屋关联表主键ID
    public String uid;
    public int status;
    public String note;
    /**
     * An unset identity reads 0, outside the listed 1 and 2.
     */
    public int identity;//车辆的注册类型，1户主注册，2用户注册
    public String idcard_frontal;//身份证正面
    public String idcard_negative;//身份证反面
    public String whole_house_number; // 户号名
}
