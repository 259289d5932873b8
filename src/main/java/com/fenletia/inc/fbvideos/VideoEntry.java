/*
 * Holds one video's values as plain strings, each set on its own; nothing is validated, and any
 * field never set reads as null.
 */
package com.fenletia.inc.fbvideos;

/**
 * One video of a list: its id, address, title, description, picture address and time.
 */
public class VideoEntry {

	private String vid;
	private String video_url;
	private String video_title;
	private String video_desc;
	private String display_url;
	/**
	 * Kept as the text it was given, without parsing, so any sorting or date formatting is left to
	 * whoever reads it.
	 */
	private String updated_time;

	public void setVid(String vid) {
		this.vid = vid;
	}

	public String getVideo_url() {
		return video_url;
	}

	public void setVideo_url(String video_url) {
		this.video_url = video_url;
	}

	public String getVideo_title() {
		return video_title;
	}

	public void setVideo_title(String video_title) {
		this.video_title = video_title;
	}

	public String getVideo_desc() {
		return video_desc;
	}

	public void setVideo_desc(String video_desc) {
		this.video_desc = video_desc;
	}

	public String getDisplay_url() {
		return display_url;
	}

	public void setDisplay_url(String display_url) {
		this.display_url = display_url;
	}

	public String getUpdated_time() {
		return updated_time;
	}

	public void setUpdated_time(String updated_time) {
		this.updated_time = updated_time;
	}
}
