/*
 * Pairs an AlertMsgDataModel payload with an int error_code and has no logic.
 */
package com.altalix.zej2.models;

public class AlertMsgModel {
    public    AlertMsgDataModel data ;
    public int	error_code ;
}
