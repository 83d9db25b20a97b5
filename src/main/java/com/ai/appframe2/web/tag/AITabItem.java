/*
 * Holds one tab's values, set once by the constructor and only read back through getters. Every
 * value is kept as a String, even the width and the flags.
 */
package com.ai.appframe2.web.tag;

/**
 * One tab of an AITabTag, as its Velocity template reads it.
 */
public class AITabItem {
	private String id;
	private String src;
	private String title;
	private String isdeletable;
	private String width;
	private String initial;

	/**
	 * Values are stored as given, without checks, so a null argument reaches the template as null.
	 */
	public AITabItem(String id, String src, String title, String isdeletable, String width, String initial) {
		this.id = id;
		this.src = src;
		this.title = title;
		this.isdeletable = isdeletable;
		this.width = width;
		this.initial = initial;
	}

	public String getId() {
		return id;
	}

	public String getSrc() {
		return src;
	}

	public String getTitle() {
		return title;
	}

	public String getIsdeletable() {
		return isdeletable;
	}

	public String getWidth() {
		return width;
	}

	public String getInitial() {
		return initial;
	}
}
