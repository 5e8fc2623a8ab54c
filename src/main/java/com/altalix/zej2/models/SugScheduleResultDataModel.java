/*
 * Combines one SugScheduleWorkerlistModel record with lists of file and log entries.
 */
package com.altalix.zej2.models;

import java.util.ArrayList;

public class SugScheduleResultDataModel{
	public SugScheduleWorkerlistModel woker;
	public ArrayList<SugScheduleFilelistModel> file;
	public ArrayList<SugScheduleLoglistModel> log;
}
