package com.welmerex.rtc.ui.widget.msg;

/**
 * One item of the more panel: its title, its drawable name and the drawable's id.
 */
public class More {
	private int id;
	private String img;
	private String txt;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public String getTxt() {
		return txt;
	}

	public void setTxt(String txt) {
		this.txt = txt;
	}
}
