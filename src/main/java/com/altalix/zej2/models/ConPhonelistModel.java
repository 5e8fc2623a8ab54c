package com.altalix.zej2.models;

//	用户联系我们返回结构   详情见cm_phone_param
public class ConPhonelistModel {
    public String cmid;//	   String	  用户所在小区ID
    /**
     * Kept alongside createtimeStr; this class never fills either field from the other.
     */
    public long             createtime;//	  动态	int 	        编号
    public String  createtimeStr;
    public  int              cppid;//	   int	                        联系电话表主键ID
    /**
     * An unset status reads 0, outside the listed 1 and 2.
     */
    public int               status;//	   int	                        状态：1：正常 2：删除
    public String tname;//				String 		叫啥
    public String phonenum;//			String		电话号
    public  String   note; //	       String	 备注信息
    public String   pname; //	       String	 维修项目
    public  String unitname;     //    动态	string	单元号
    public  String name;//	   String	  对应用户名
}
