package com.welmerex.exmobi.mcm.photo.util;

import java.util.ArrayList;

/**
 * The images picked in the album, shared by the album and gallery screens.
 */
public class Bimp {
	public static ArrayList<ImageItem> tempSelectBitmap = new ArrayList<ImageItem>();
}
