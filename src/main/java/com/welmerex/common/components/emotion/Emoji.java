/*
 * Holds an id and two strings for one emoji, with no behavior.
 */
package com.welmerex.common.components.emotion;

public class Emoji {
	int mId;
	String mImg;
	String mTxt;
}
