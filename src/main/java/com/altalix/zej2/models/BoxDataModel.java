/*
 * Holds a result_code, one BoxEqModel device and its list of BoxChildEqModel children.
 */
package com.altalix.zej2.models;

import java.util.ArrayList;

public class BoxDataModel {
    public int                     result_code;
    public BoxEqModel equipment;
    public ArrayList<BoxChildEqModel>  childeq;
}
