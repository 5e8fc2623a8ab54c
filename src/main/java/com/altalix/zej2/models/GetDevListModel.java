package com.altalix.zej2.models;

public class GetDevListModel {

    public String ename;//设备名称
    public String createTime;//创建时间
    public int lockType;//锁类型    0普通锁 1密码锁 2镜面锁
    public int id;
    public String evid;//对应服务平台的唯一标识1

    public String owner;//业主/住户
    public String unitName;    //开锁子单元
    public int smCmid;
    public String smCname;
    public String lockName;    //蒙板锁名称
    /**
     * This is a String here, unlike the int isadmin in the box models, so compare as text.
     */
    public String isadmin;  //是否是管理员
    public int manualopenlock; //是否扭动
    public String myboxename;   //搜索的设备列表的子key有。给它的控制盒的设备，在我这里的备注名称

    public String eid; // 设备id
    public String uid;
    public int eonline;      //是否在线：-1无效 0：不在线 1.在线
    public int ceid;//复制设备id
    public int chbid;//房间id
    public int etype;      //是否为控制盒：0是子设备，1是控制盒
    public String qrcode;//设备二维码
    public String name;
    public String pubkey;//公钥
    public int fstatus;//状态：1：正常 2：删除
    public int electricity;    //蓝牙key 电量
    public int chuid;
    public String enumber;
    /**
     * Stored as a boolean; the 1 and 0 described map to true and false.
     */
    public boolean isInputAdminpwd; //扫描得到的；1是需要输入初始密码，0不需要
    /**
     * Unset new_btkey, new_cmdkey and new_finger read 0, which is neither 1 nor 3.
     */
    public int new_btkey;       //1有权限3无权限
    public int new_cmdkey;      //1有权限3无权限
    public int new_finger;      //1有权限3无权限
    public int new_list;
    public int new_empower;     //1标识不相同的用户，可以授权，为0不能授权  3不能授权
    /**
     * An unset status reads 0, outside the listed 1 and 3.
     */
    public int status;          //向用户传递的状态：1新创建的可继续被授权的，3已被授权的不可继续授权的。

    public int standalone;// 0:普通设备，1:单独P2P设备
    public int dataType;       //服务平台类型   1巴川科技，2上海摩根（电梯），3蓝卡P2P设备。
    public int cmType;       //1: sensos 2: 深圳翼知信
    public String installerName;//安装人
    public String buildingName;//楼栋号
    public String installerPhone;//安装人电话
    public String installNote;
    public String grappwd;//只有门禁设备有的出门密码
}
