/*
 * Holds display data for one list entry: text, icon, selectable flag, colour, font settings and a
 * public id. Entries are ordered by text. compareTo uses String.compareTo, so the order is
 * case-sensitive by UTF-16 code units, and a null text on the receiver throws
 * IllegalArgumentException.
 */
package com.welmerex.evvevik.view;

import android.graphics.drawable.Drawable;

public class IconText implements Comparable<IconText> {

	private String mText = "";

	private Drawable mIcon;

	private boolean mSelectable = false;

	/**
	 * Defaults to opaque white in ARGB, and constructors given a null textColor keep this default.
	 */
	private int mTextColor = 0xffffffff;

	/**
	 * Text size, font style and weight start at 0 and are only stored here for callers to read
	 * back.
	 */
	private int textSize;

	private int fontStyle;

	private int fontweight;
	
	public String id;

	/**
	 * A null text here makes compareTo on this entry throw.
	 */
	public IconText(String text, Drawable bullet) {
		mIcon = bullet;
		mText = text;
	}

	public IconText(String text, Drawable bullet, Integer textColor) {
		mIcon = bullet;
		mText = text;
		if (textColor != null) {
			mTextColor = textColor;
		}
	}

	public IconText(String id, String text, Drawable bullet, Integer textColor) {
		this.id = id;
		mIcon = bullet;
		mText = text;
		if (textColor != null) {
			mTextColor = textColor;
		}
	}

	public int getTextSize() {
		return textSize;
	}

	public void setTextSize(int textSize) {
		this.textSize = textSize;
	}

	public int getFontStyle() {
		return fontStyle;
	}

	public void setFontStyle(int fontStyle) {
		this.fontStyle = fontStyle;
	}

	public int getFontweight() {
		return fontweight;
	}

	public void setFontweight(int fontweight) {
		this.fontweight = fontweight;
	}

	public boolean isSelectable() {
		return mSelectable;
	}

	public void setSelectable(boolean selectable) {
		mSelectable = selectable;
	}

	public String getText() {
		return mText;
	}

	public void setText(String text) {
		mText = text;
	}

	public void setIcon(Drawable icon) {
		mIcon = icon;
	}

	public Drawable getIcon() {
		return mIcon;
	}

	public void SetmTextColor(int color) {
		mTextColor = color;
	}

	public int getmTextColor() {
		return mTextColor;
	}

	public int compareTo(IconText other) {
		// If the other entry's text is null, String.compareTo throws NullPointerException.
		if (mText != null)
			return mText.compareTo(other.getText());
		else
			throw new IllegalArgumentException();
	}
}
