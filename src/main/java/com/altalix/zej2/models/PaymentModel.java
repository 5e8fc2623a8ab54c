/*
 * Pairs a PaymentDataModel payload with an int error_code and has no logic.
 */
package com.altalix.zej2.models;

public class PaymentModel {
    public PaymentDataModel data;
    public int error_code;
}
