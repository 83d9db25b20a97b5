/*
 * Stand-in for the base class of the outside XML data-binding runtime (no served package has
 * it). Generated classes extend it: they marshal to an Element and unmarshal from one; this base
 * keeps the parent link, the comments before an element and at its bottom, and the encoding used
 * when writing.
 */
package com.borland.xml.toolkit;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;

public abstract class XmlObject {
	private XmlObject parent;
	private List comments;
	private List bottomComments;
	private String encoding = "UTF-8";

	public abstract Element marshal();

	public abstract String get_TagName();

	public ErrorList validate(boolean firstError) {
		return null;
	}

	public List _getChildren() {
		return new ArrayList();
	}

	public void _setParent(XmlObject parent) {
		this.parent = parent;
	}

	public List _marshalCommentList() {
		return comments;
	}

	public void _unmarshalCommentList(List list) {
		comments = list;
	}

	public List _marshalBottomCommentList() {
		return bottomComments;
	}

	public void _unmarshalBottomCommentList(List list) {
		bottomComments = list;
	}

	public void _setEncoding(String encoding) {
		this.encoding = encoding;
	}

	public void marshal(Writer writer) throws Exception {
		marshal().write(writer, encoding);
	}

	public void marshal(File file) throws Exception {
		Writer writer = new OutputStreamWriter(new FileOutputStream(file), encoding);
		try {
			marshal(writer);
		} finally {
			writer.close();
		}
	}
}
