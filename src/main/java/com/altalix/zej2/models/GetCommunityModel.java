/*
 * Pairs a GetCommunityDataModel payload with an int error_code and has no logic.
 */
package com.altalix.zej2.models;

public class GetCommunityModel {
    public int               error_code;
    public GetCommunityDataModel data;

}
