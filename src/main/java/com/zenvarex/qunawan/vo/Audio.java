/*
 * Serializable holder for four strings about one audio item (description, type, format and URL),
 * each read and written through its own accessor pair with no checks.
 */
package com.zenvarex.qunawan.vo;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so the runtime derives one from the class shape, and changing
 * the fields changes that value.
 */
@SuppressWarnings("serial")
public class Audio implements Serializable {
	private String audio_desc;
	private String type_audio;
	private String format_audio;
	private String url_audio;

	public String getAudio_desc() {
		return audio_desc;
	}

	public void setAudio_desc(String audioDesc) {
		audio_desc = audioDesc;
	}

	public String getType_audio() {
		return type_audio;
	}

	public void setType_audio(String typeAudio) {
		type_audio = typeAudio;
	}

	public String getFormat_audio() {
		return format_audio;
	}

	public void setFormat_audio(String formatAudio) {
		format_audio = formatAudio;
	}

	public String getUrl_audio() {
		return url_audio;
	}

	public void setUrl_audio(String urlAudio) {
		url_audio = urlAudio;
	}

}
