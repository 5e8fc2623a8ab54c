package com.altalix.zej2.models;

/**
 * Detail payload; equipment stays null until assigned, so check before use.
 */
public class LockDetailDataModel {
    public LockDetailEqModel equipment;
    public int result_code;//				int	标识0成功 -1失败
}
