package com.yuntongxun.ecsdk;

/** Stand-in for the closed SDK: the size of the remote video. */
public class VideoRatio {
	private final int width;
	private final int height;

	public VideoRatio(int width, int height) {
		this.width = width;
		this.height = height;
	}

	public int getWidth() { return width; }

	public int getHeight() { return height; }
}
