/*
 * One piece of a travel note body: istxt picks whether txt or image applies, and nothing here
 * checks the flag or clears the other field.
 */
package com.zenvarex.qunawan.vo;

/**
 * @describe 游记详情中的一段：文字或图片
 */
public class YouJiDetailListVO {

	private boolean istxt;
	private String txt;
	private String image;

	public boolean isIstxt() {
		return istxt;
	}

	public void setIstxt(boolean istxt) {
		this.istxt = istxt;
	}

	public String getTxt() {
		return txt;
	}

	public void setTxt(String txt) {
		this.txt = txt;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}
}
