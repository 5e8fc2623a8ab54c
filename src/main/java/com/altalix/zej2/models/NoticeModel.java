package com.altalix.zej2.models;

import java.util.ArrayList;

/**
 * Unlike the other wrappers, data here is a list of entries, not one payload.
 */
public class NoticeModel {
    public int error_code;//		    	远程	int	    错误代码
    public  ArrayList<NoticeDataModel> data;//",	远程	Array[DTO]	请求数据
}
