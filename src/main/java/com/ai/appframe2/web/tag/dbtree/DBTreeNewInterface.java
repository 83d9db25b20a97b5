package com.ai.appframe2.web.tag.dbtree;

import java.io.Writer;
import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;

/**
 * A rendered DB tree kept for its page: it writes the HTML of the children of a node.
 */
public interface DBTreeNewInterface {
	/**
	 * @param pAllParentLastNodeHashMap level (Integer) to "true"/"false": whether the ancestor at
	 *            that level is the last of its siblings (for the lines)
	 */
	public void getDBTreeChildHtml(HttpServletRequest request, Writer writer, AIDBTreeNode pParentNode,
			HashMap pAllParentLastNodeHashMap, int pGetdeep) throws Exception;
}
