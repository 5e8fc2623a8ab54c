/*
 * Holds one page of lock history: pagecount, curpage, result_code and the LockHisListModel
 * entries.
 */
package com.altalix.zej2.models;

import java.util.ArrayList;

public class LockHisDataModel {
    public	int pagecount	;//	页面大小
    public  int  result_code;
    public  int curpage;
    public	ArrayList<LockHisListModel> elist;
}
