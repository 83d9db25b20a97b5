package com.ai.appframe2.web.fileupload;

import com.ai.appframe2.web.CustomProperty;
import com.ai.appframe2.web.HttpUtil;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.commons.fileupload.servlet.ServletFileUpload;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Reads multipart/form-data requests with commons-fileupload.
 */
public class ApacheUploadTool {

	private static transient Log log = LogFactory.getLog(ApacheUploadTool.class);

	/**
	 * The uploaded files and the plain form fields of a multipart request:
	 * {List of FileItem, Map of field name to value}. Names and fields are read in the request's
	 * encoding, the pages' (HttpUtil.getEncoding) when it names none.
	 */
	public static Object[] getUploadFileInfo(HttpServletRequest request) throws Exception {
		String encoding = request.getCharacterEncoding() == null ? HttpUtil.getEncoding() : request.getCharacterEncoding();
		ServletFileUpload upload = new ServletFileUpload(new DiskFileItemFactory());
		upload.setHeaderEncoding(encoding);
		List files = new ArrayList();
		Map paras = new HashMap();
		for (Iterator it = upload.parseRequest(request).iterator(); it.hasNext();) {
			FileItem item = (FileItem) it.next();
			if (item.isFormField()) {
				paras.put(item.getFieldName(), item.getString(encoding));
			} else if (item.getName() != null && item.getName().length() > 0) {
				files.add(item);
			}
		}
		if (log.isDebugEnabled()) {
			log.debug("upload: " + files.size() + " file(s), fields " + paras.keySet());
		}
		return new Object[] { files, paras };
	}

	/**
	 * Answers the upload form with the message as CustomProperty XML, in the pages' encoding.
	 */
	public static void showFileUploadMsg(HttpServletResponse response, CustomProperty cp) throws Exception {
		response.setContentType(HttpUtil.getXmlContentType());
		PrintWriter out = response.getWriter();
		out.print(HttpUtil.getXmlDeclare());
		out.print(cp.toXmlString());
		out.flush();
	}
}
