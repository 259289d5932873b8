/*
 * Holds one page's values as plain strings with matching getters and setters; nothing is checked
 * or parsed, so created_time stays in whatever text form it was set with, and any field never set
 * reads as null.
 */
package com.fenletia.inc.fbvideos;

/**
 * One liked page: its id, name, category, cover picture address and time.
 */
public class PageEntry {

	private String id;
	private String name;
	private String category;
	private String image_url;
	private String created_time;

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

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public String getImage_url() {
		return image_url;
	}

	public void setImage_url(String image_url) {
		this.image_url = image_url;
	}

	public String getCreated_time() {
		return created_time;
	}

	public void setCreated_time(String created_time) {
		this.created_time = created_time;
	}
}
