/*
 * Holds one page of alert messages: pagecount, curpage, result_code and the AlertMsgList entries.
 */
package com.altalix.zej2.models;

import java.util.ArrayList;

//报警消息
public class AlertMsgDataModel {
    public int pagecount;
    public int  result_code;
    public int curpage;
    public	ArrayList<AlertMsgList> elist;

}
