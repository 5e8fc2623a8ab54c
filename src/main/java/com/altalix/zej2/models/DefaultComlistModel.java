/*
 * Holds a community name, a region and the default community id, all as Strings.
 */
package com.altalix.zej2.models;

public class DefaultComlistModel {
    public String cname;
    public String  region;
    public String cmid; //默认小区id
}
