/*
 * Holds a static num, starting at 9, that other code shares.
 */
package com.welmerex.exmobi.mcm.photo.util;

/**
 * 封装了一些共用数据
 * */
public class PublicWay {

	public static int num = 9;
}
