/*
 * Serializable version record holding an md5, a version String and a download url.
 */
package com.altalix.zej2.models;

import java.io.Serializable;

public class LockVersionModel implements Serializable{
    public String md5;
    public String version;
    public String url;//下载地址
}
