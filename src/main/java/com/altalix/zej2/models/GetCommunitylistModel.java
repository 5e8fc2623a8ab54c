/*
 * Serializable community list entry with coordinates, optional distance, phone, name, id and owner
 * type.
 */
package com.altalix.zej2.models;

import java.io.Serializable;

/*小区列表*/
public class GetCommunitylistModel implements Serializable {

    public int   count; //计数
    public double  distance; //距离 单位 米 (注：如果有距离才会显示值，否则该项没有)
    public double  lat;
    public double  lng;
    public String  phone;
    public String  cname;
    public int  owner_type; //1更新
    public String            cmid;
    /**
     * A plain boolean that starts false on each new instance and has no accessor.
     */
    public boolean selectTag;
}
