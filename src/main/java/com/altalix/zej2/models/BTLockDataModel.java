/*
 * Pairs an int result_code with the myfamily list of BTFamilyListModel entries.
 */
package com.altalix.zej2.models;

import java.util.ArrayList;

public class BTLockDataModel {
    public int result_code;
    public ArrayList<BTFamilyListModel> myfamily;
}
