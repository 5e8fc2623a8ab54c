package com.altalix.zej2.models;

/**
 * One region: a numeric regionid with its region name as text.
 */
public class CityListDataModel {
    public int	                  regionid	;//	远程	int	地方id

    public String region;   //远程	String	地方
}
