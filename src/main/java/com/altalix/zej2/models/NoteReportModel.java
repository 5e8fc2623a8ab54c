package com.altalix.zej2.models;

public class NoteReportModel {
    public String typeText;//广场内容  根据type显示
    /**
     * An unset state reads 0, the same as today.
     */
    public int state;//0:今天  1:昨天
}
