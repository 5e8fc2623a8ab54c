/*
 * Holds one page of keys: pagecount, curpage, result_code and the CmdKeyListModel entries.
 */
package com.altalix.zej2.models;

import java.util.ArrayList;

/*key列表*/
public class CmdKeyDataModel {
    public int   pagecount;//				页面大小
    public int   result_code; //:LLLL
    public int   curpage;
    public ArrayList<CmdKeyListModel> elist;
}
