/*
 * Paging state read from SCDataModel: curpage and pagemaxsize ints.
 */
package com.altalix.zej2.models;

public class ScommlistpageModel {

	public int curpage;
	public int pagemaxsize;

}
