/*
 * Serializable holder of a user code, three int counters and one boolean flag, all public and set
 * directly.
 */
package com.altalix.zej2.models;

import java.io.Serializable;

public class RedPointNumberModel implements Serializable{
	public int id;
	public String ucode;
	public int sysMsgNumber;
	public int bbsComtNumber;
	public int bbsUpNumber;
	public boolean isMyHomeBind;
}
