/*
 * Holds a String msg and an int result_code for an evaluation reply.
 */
package com.altalix.zej2.models;

public class EvaluationDateModel {
    public String msg;
    public int	result_code ;
}
