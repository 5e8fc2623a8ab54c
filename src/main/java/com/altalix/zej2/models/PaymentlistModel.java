package com.altalix.zej2.models;

import java.io.Serializable;

/**
 * Serializable; keep any new field a serializable type.
 */
public class PaymentlistModel implements Serializable {
    public  int spiid;//缴费详情表主键ID
    public long createdate;
    public String s_uname;//						业主
    public int chid;
    public int s_year;//	           年份
    public int s_month;//	           月份
    /**
     * An unset cpid reads 0, outside the listed 1 to 6.
     */
    public int  cpid;//             1：水\2：电\3：气\4：停车费\5：房租\6：物业管理费'
    public int  cmid;//		小区表主键ID
    public String spi_housenum;//户号
    public String spi_cycle;
    public long am_datetime;
    public int status ; // 1已交费 2未交费
    /**
     * Text amount; realIncome holds a numeric amount as a separate field.
     */
    public String actual_money;//实际缴费金额
    public double   realIncome;//实际缴费金额
    public String  tname ;//缴费项目名称
    public  String shouldPayTime;//应缴费时间
    public  String  shouldPayMoney;//应交费用
    public  String updateTime;       //实际缴费时间
}
