package com.ai.appframe2.web.tag;

import com.ai.appframe2.common.SessionManager;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.PageContext;

import org.apache.commons.configuration.Configuration;

/**
 * Writes the scripts a tag needs, each once per request: the JSConfig.properties entry of the
 * key (cached by ServletIniter as "JS"/"JSFile"), a comma list of paths under the context.
 */
public class JSHelper {
	public static void processJS(PageContext pageContext, HttpServletRequest request, String key) throws JspException {
		Configuration config = (Configuration) SessionManager.getCacheManager().get("JS", "JSFile");
		String[] scripts = config == null ? new String[0] : config.getStringArray(key);
		try {
			for (int i = 0; i < scripts.length; i++) {
				String done = "JSHelper_" + scripts[i].trim();
				if (request.getAttribute(done) != null) {
					continue;
				}
				request.setAttribute(done, Boolean.TRUE);
				pageContext.getOut().write("<script language='javascript' src='" + request.getContextPath() + scripts[i].trim()
						+ "'></script>\n");
			}
		} catch (IOException ex) {
			throw new JspException(ex);
		}
	}
}
