package com.ai.appframe2.web.fileupload;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;

import org.apache.commons.fileupload.FileItem;

/**
 * Stores attachments by name: on the local disk, under the web root or on an FTP server, as the
 * implementation's config says. Names are relative to the configured save path.
 */
public interface AttachManager {

	public Map saveFile(FileItem fileItem, String fileName, Map paras) throws Exception;

	public Map saveFile(InputStream fileInputStream, String fileName, Map paras) throws Exception;

	public Map saveFile(OutputStream fileOutputStream, String fileName) throws Exception;

	public boolean deleteFile(String fileName) throws Exception;

	public boolean moveFile(String oldFileName, String newFileName) throws Exception;

	/** The stored file's content, or null when it cannot be read. */
	public InputStream downLoadFile(String fileName) throws Exception;

	public OutputStream getUploadFileOutputStream(String fileName) throws Exception;
}
