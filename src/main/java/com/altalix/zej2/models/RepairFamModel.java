/*
 * Outer wrapper pairing an int error code with RepairFamDataModel.
 */
package com.altalix.zej2.models;

public class RepairFamModel {
	public int error_code;
    public RepairFamDataModel data;
}
