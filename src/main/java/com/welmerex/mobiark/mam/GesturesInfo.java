package com.welmerex.mobiark.mam;

/** The gesture-lock state written to the register file. */
public class GesturesInfo {
	public String gesturesKey;
	public String waittingTime;
	public String timePause;
	public String timeResume;
	public String activityName;
}
