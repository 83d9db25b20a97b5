package com.ai.appframe2.web.tag;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletRequest;

/**
 * Keeps the errors the tags of a request met, so the page can show them: request attribute
 * AITAG_EXCEPTION_DATA maps "kind_id" to the message.
 */
public class AITAGExceptionData {
	public static final String REQUEST_KEY = "AITAG_EXCEPTION_DATA";

	public static void putReq(String kind, String id, String msg, ServletRequest request) {
		Map data = (Map) request.getAttribute(REQUEST_KEY);
		if (data == null) {
			data = new HashMap();
			request.setAttribute(REQUEST_KEY, data);
		}
		data.put(kind + "_" + id, msg);
	}
}
