/*
 * Holds one video entry. Its type, format, cover image path, video path and description are
 * Strings, and an internal flag is a boolean. Each is read and replaced through plain accessors
 * with no checks.
 */
package com.zenvarex.qunawan.vo;

import java.io.Serializable;

public class Video implements Serializable {
	private String type_video;//视频类型 1外链 2内部
	private String format_video;//视频格式
	private String icon_video;//视频封面图路径
	private String url_video;//视频路径
	private String video_desc;//视频描述
	/**
	 * Set separately from type_video, and nothing here keeps the two in step, so code that sets
	 * one must set the other to match.
	 */
	private boolean isVideoInternal;

	public String getVideo_desc() {
		return video_desc;
	}
	public void setVideo_desc(String video_desc) {
		this.video_desc = video_desc;
	}
	public boolean isVideoInternal() {
		return isVideoInternal;
	}
	public void setVideoInternal(boolean isVideoInternal) {
		this.isVideoInternal = isVideoInternal;
	}
	public String getType_video() {
		return type_video;
	}
	public void setType_video(String type_video) {
		this.type_video = type_video;
	}
	public String getFormat_video() {
		return format_video;
	}
	public void setFormat_video(String format_video) {
		this.format_video = format_video;
	}
	public String getIcon_video() {
		return icon_video;
	}
	public void setIcon_video(String icon_video) {
		this.icon_video = icon_video;
	}
	public String getUrl_video() {
		return url_video;
	}
	public void setUrl_video(String url_video) {
		this.url_video = url_video;
	}

}
