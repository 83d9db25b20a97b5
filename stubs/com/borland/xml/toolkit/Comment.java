/*
 * Stand-in for the comment node of the outside XML data-binding runtime (no served package has
 * it).
 */
package com.borland.xml.toolkit;

public class Comment {
	private String text;

	public Comment(String text) {
		this.text = text;
	}

	public String getText() {
		return text;
	}
}
