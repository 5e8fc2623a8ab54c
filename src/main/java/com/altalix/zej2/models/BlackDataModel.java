/*
 * Pairs an int result_code with a list of BlacklistModel entries.
 */
package com.altalix.zej2.models;

import java.util.ArrayList;

public class BlackDataModel {
    public int          result_code; //： LLLL
    public ArrayList<BlacklistModel> result_data; //： [{},{},{}] --列表\用户黑名单以上支持
}
