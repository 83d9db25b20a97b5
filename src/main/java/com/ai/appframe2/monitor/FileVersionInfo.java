package com.ai.appframe2.monitor;

/**
 * One line of version.info: a source file, its revision, its check-in date and its sticky tag.
 */
public class FileVersionInfo {
	private String filename;
	private String version;
	private String updatedate;
	private String tagname;

	public FileVersionInfo(String filename, String version, String updatedate, String tagname) {
		this.filename = filename;
		this.version = version;
		this.updatedate = updatedate;
		this.tagname = tagname;
	}

	public String getFilename() {
		return filename;
	}

	public String getVersion() {
		return version;
	}

	public String getUpdatedate() {
		return updatedate;
	}

	public String getTagname() {
		return tagname;
	}
}
