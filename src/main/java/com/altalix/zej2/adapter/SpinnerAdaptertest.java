package com.altalix.zej2.adapter;

/**
 * 下拉框的文字适配器（MainActivity只声明了字段，未使用）
 */
public class SpinnerAdaptertest {
}
