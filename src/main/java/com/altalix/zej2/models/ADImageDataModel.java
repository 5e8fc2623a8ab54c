/*
 * Pairs an int result_code with a list of AdImagelistModel ad entries.
 */
package com.altalix.zej2.models;

import java.util.ArrayList;

public class ADImageDataModel {
    public  int    result_code;
    public ArrayList<AdImagelistModel> result_data;
}
