package com.altalix.zej2.models;

/*设备详情*/
public class LockDetailEqModel {
    public String pubkey;
    public int eonline;//在线状态
    public int     electricity;  //设备电池电量：0-100
    public String qrcode;//二维码
    public String   ename;              //设备名字
    public int fstatus;//				1：正常 2：删除
    public int manualopenlock;          //判断： 0不扭动，1扭动
    /**
     * An unset etype reads 0, the same as a Bluetooth lock.
     */
    public int etype;                   //0:蓝牙锁1:蓝牙key 2:刷卡收纳盒； 3:Wi-Fi收纳盒；4:C0；5:QB 6wifi锁
    /**
     * This is a String here, so compare with "1" as text, not as a number.
     */
    public String isadmin;              //判断是否是管理员：0不是1是
    public String owner;                //业主/住户
    public String eid;
    public String grappwd;//只有门禁有  出门密码
    public String  myboxename;       //搜索的设备列表的子key有。给它的控制盒的设备，在我这里的备注名称
    public String  enumber;          //蓝牙key，设备的mac地址
}
