/*
 * Pairs an EvaluationDateModel payload with an int error_code and has no logic.
 */
package com.altalix.zej2.models;

public class EvaluationModel {
    public EvaluationDateModel data;
    public int error_code;
}
