/*
 * Name string with two separate int selection states.
 */
package com.altalix.zej2.models;

public class SelectCarNumModel {
	public int selectState;
	public String name;
	public int selectState2;
}
