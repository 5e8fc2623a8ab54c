package com.altalix.zej2.models;

public class BoxChildEqModel {
    public String ename;    //蓝牙key，设备名称
    public int eid;          //设备id
    /**
     * An unset eonline reads 0, the same as offline, not the invalid -1.
     */
    public int eonline;      //是否在线：-1无效 0：不在线 1.在线
    public int electricity; //设备电池电量：0-100
    public int	etype;      //是否为控制盒：0是子设备，1是控制盒
    public String enumber;   //蓝牙key，设备编号
    public int isadmin;      //判断是否是管理员：0不是 1是
    public String myboxename;   //搜索的设备列表的子key有。给它的控制盒的设备，在我这里的备注名称
}
