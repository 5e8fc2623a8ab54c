package com.altalix.zej2.models;

/**
 * An unset editTag reads 0, which means not editable.
 */
public class FingerprintlistModel {
    public String fingerName; //指纹名称
    public int editTag;     //0不可以编辑  1可以编辑
}
