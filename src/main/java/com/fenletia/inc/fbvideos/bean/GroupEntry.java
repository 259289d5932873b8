/*
 * Plain holder of one group's strings, stored exactly as set with no checking or trimming; any
 * field that was never set reads as null.
 */
package com.fenletia.inc.fbvideos.bean;

/**
 * One group: id, name, icon address, description, owner and time.
 */
public class GroupEntry {

	private String id;
	private String name;
	private String pic_url;
	private String desc;
	private String owner;
	/**
	 * Kept as received text; converting or comparing times is left to the reader.
	 */
	private String updated_time;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPic_url() {
		return pic_url;
	}

	public void setPic_url(String pic_url) {
		this.pic_url = pic_url;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getOwner() {
		return owner;
	}

	public void setOwner(String owner) {
		this.owner = owner;
	}

	public String getUpdated_time() {
		return updated_time;
	}

	public void setUpdated_time(String updated_time) {
		this.updated_time = updated_time;
	}
}
