/*
 * One lock-history entry: user, phone, device id, date strings, an int wtype and an action code
 * with its names.
 */
package com.altalix.zej2.models;

/*远程开锁问题*/
public class LockHisListModel {
    public	String uid;
    public	String uname;
    public	String purl;
    public	String phone;
    public    String wid;
    public	String eid;
    public	String createdate;
    public	String datehour;
    public	String dateyear;
    public	int wtype;
    public    int	eqaction;
    /**
     * eqactioname and eqactionname are two separate fields, and each one must be set on its own.
     */
    public    String	eqactioname ;
    public    String	eqactionname ;

}
