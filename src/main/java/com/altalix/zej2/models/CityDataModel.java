/*
 * Pairs an int result_code with a list of CityListDataModel region entries.
 */
package com.altalix.zej2.models;

import java.util.ArrayList;

public class CityDataModel {
    public int                              result_code;
    public ArrayList<CityListDataModel> result_data;
}
