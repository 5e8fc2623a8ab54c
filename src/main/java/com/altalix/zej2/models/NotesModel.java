/*
 * Pairs a NotesDataModel payload with an int error_code and has no logic.
 */
package com.altalix.zej2.models;

public class NotesModel {
    public NotesDataModel data;
    public int error_code;
}
