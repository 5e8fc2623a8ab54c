/*
 * Holds one string identifier, ilock_uid, nested inside RegDevDataModel.
 */
package com.altalix.zej2.models;

public class RegDevlistModel {
	public String ilock_uid;
}
