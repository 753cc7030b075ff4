/*
 * Serializable holder for one picture's strings: description, type, format, a small-image URL and
 * an original-image URL, each with a plain getter and setter.
 */
package com.zenvarex.qunawan.vo;

import java.io.Serializable;

@SuppressWarnings("serial")
public class Pictrue implements Serializable {

	private String pic_desc;// 图片描述
	private String type_pic;// 图片类型
	private String format_pic;// 图片格式

	public String getPic_desc() {
		return pic_desc;
	}

	public void setPic_desc(String picDesc) {
		pic_desc = picDesc;
	}

	public String getType_pic() {
		return type_pic;
	}

	public void setType_pic(String typePic) {
		type_pic = typePic;
	}

	public String getFormat_pic() {
		return format_pic;
	}

	public void setFormat_pic(String formatPic) {
		format_pic = formatPic;
	}

	public String getIcon_pic() {
		return icon_pic;
	}

	public void setIcon_pic(String iconPic) {
		icon_pic = iconPic;
	}

	public String getUrl_pic() {
		return url_pic;
	}

	public void setUrl_pic(String urlPic) {
		url_pic = urlPic;
	}

	/**
	 * These two fields are declared below the accessors, yet they are part of the default
	 * serialized form just like the three fields above.
	 */
	private String icon_pic;// 小图URL
	private String url_pic;// 原图URL

}
