/*
 * Pairs an int result_code with the cmlist of GetCommunitylistModel entries.
 */
package com.altalix.zej2.models;

import java.util.ArrayList;

public class GetCommunityDataModel {
    public ArrayList<GetCommunitylistModel> cmlist;
    public int result_code;
}
