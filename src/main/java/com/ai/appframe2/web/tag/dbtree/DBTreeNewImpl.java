/*
 * Renders a tree tag as nested divs and serves later child loads for the same tree. doEndTag gets
 * the model through getModel and names the root after treeid. It loads one level under the root
 * when initial is set and the root has none, registers this object with DBTreeNewInterfaceManager,
 * then writes the outer div and the nodes two levels deep. getDBTreeChildHtml later asks the same
 * model for a node's children and writes only those. writeNode passes each ancestor's last-node
 * flag down in a map keyed by level.
 */
package com.ai.appframe2.web.tag.dbtree;

import com.ai.appframe2.common.Util;
import com.ai.appframe2.web.WebClassLoader;

import java.io.Writer;
import java.util.HashMap;
import java.util.Iterator;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.PageContext;

/**
 * Renders a DB tree: a div holding the root node and, when initial, its first level of
 * children. Each node is a div carrying what the page sends back to DBTreeServlet to expand it
 * (nodeid, value, text, userobj, level, pictures, last-node flag). The tree is kept under a pk
 * in DBTreeNewInterfaceManager for those requests.
 */
public class DBTreeNewImpl implements DBTreeNewInterface {
	/**
	 * Makes getModel call init only once per tree object, on the first request that reaches it.
	 */
	private boolean inited = false;
	private String datamodel;
	/**
	 * A model given through setDataModel is used as is, and the datamodel class name is then never
	 * loaded.
	 */
	private DBTreeNewDataModelInterface dataModel;
	private String treeid;
	private String width = "200px";
	private String height = "300px";
	private String multiselect = "false";
	private String onclick;
	private String oncheckboxclick;
	private String ondblclick;
	private String onrightclick;
	private String onwillexpand;
	private boolean isHaveLine = false;
	private boolean isDrag = false;
	private boolean initial = true;
	private boolean explanonselect = true;

	public DBTreeNewImpl() {
	}

	/** A tree rebuilt from a request (isUseLocalCache); its model is initialised from it. */
	public DBTreeNewImpl(HttpServletRequest aRequest) {
	}

	private DBTreeNewDataModelInterface getModel(HttpServletRequest req) throws Exception {
		if (dataModel == null) {
			// The named class needs a public no-argument constructor.
			dataModel = (DBTreeNewDataModelInterface) WebClassLoader.loadClass(datamodel).newInstance();
		}
		if (!inited) {
			dataModel.init(req);
			inited = true;
		}
		return dataModel;
	}

	public int doEndTag(PageContext pageContext) throws Exception {
		HttpServletRequest req = (HttpServletRequest) pageContext.getRequest();
		DBTreeNewDataModelInterface model = getModel(req);
		AIDBTreeNode root = (AIDBTreeNode) model.getRootNode();
		// Id and level are set before any children load, since addChild derives each child's id
		// and level from its parent: treeid "t" gives children "t_0" and "t_1".
		root.setTreeNodeId(treeid);
		root.setLevel(0);
		// A model whose root already holds children is not asked again.
		if (initial && root.getChildren().isEmpty()) {
			model.getChildren(root, 1);
		}
		// The pk written on the div is the key under which this tree object is registered for the
		// session.
		long pk = DBTreeNewInterfaceManager.addDBTreeInterface(req.getSession().getId(), this);
		Writer out = pageContext.getOut();
		out.write("<div id='" + esc(treeid) + "' isDBTree='true' pk='" + pk + "'");
		writeAttr(out, "datamodel", model.getClass().getName());
		writeAttr(out, "multiselect", multiselect);
		writeAttr(out, "ishaveline", String.valueOf(isHaveLine));
		writeAttr(out, "isdrag", String.valueOf(isDrag));
		writeAttr(out, "explanonselect", String.valueOf(explanonselect));
		writeAttr(out, "onselect", onclick);
		writeAttr(out, "oncheckboxclick", oncheckboxclick);
		writeAttr(out, "ondblclick", ondblclick);
		writeAttr(out, "onrightclick", onrightclick);
		writeAttr(out, "onwillexpand", onwillexpand);
		out.write(" style='width:" + esc(width) + ";height:" + esc(height) + ";overflow:auto'>");
		// Depth 2 writes the root and one level of its loaded children.
		writeNode(out, root, new HashMap(), 2);
		out.write("</div>");
		// 6 is the value of Tag.EVAL_PAGE.
		return 6;
	}

	public void getDBTreeChildHtml(HttpServletRequest req, Writer writer, AIDBTreeNode pParentNode,
			HashMap pAllParentLastNodeHashMap, int pGetdeep) throws Exception {
		getModel(req).getChildren(pParentNode, pGetdeep);
		// Only the children are written, with no div for the parent itself. The caller's map must
		// hold the ancestors' last flags for every level above the children.
		writeChildren(writer, pParentNode, pAllParentLastNodeHashMap, pGetdeep);
	}

	private void writeChildren(Writer out, AIDBTreeNodeInterface parent, HashMap lastNodes, int deep) throws Exception {
		for (Iterator it = parent.getChildren().iterator(); it.hasNext();) {
			writeNode(out, (AIDBTreeNodeInterface) it.next(), lastNodes, deep);
		}
	}

	/** Writes a node, and its loaded children down to deep levels. */
	private void writeNode(Writer out, AIDBTreeNodeInterface node, HashMap lastNodes, int deep) throws Exception {
		// A null flag counts as last.
		boolean isLast = node.getLastNode() == null || node.getLastNode().booleanValue();
		out.write("<div nodeid='" + esc(node.getTreeNodeId()) + "' level='" + node.getLevel() + "'");
		writeAttr(out, "value", node.getValue());
		writeAttr(out, "text", node.getLabel());
		writeAttr(out, "userobj", node.getUserObj());
		writeAttr(out, "foldopenpic", node.getFoldOpenPicUrl());
		writeAttr(out, "foldclosepic", node.getFoldClosePicUrl());
		writeAttr(out, "leafpic", node.getLeafPicUrl());
		writeAttr(out, "weburl", node.getWebUrl());
		StringBuffer lastPath = new StringBuffer();
		// islastnode lists one flag per level above the node, then its own, joined by |||. A
		// level-2 last child under a root that is last and a parent that is not gives
		// "true|||false|||true"; a level missing from the map prints null.
		for (int i = 0; i < node.getLevel(); i++) {
			lastPath.append(lastNodes.get(new Integer(i))).append("|||");
		}
		writeAttr(out, "islastnode", lastPath.append(isLast).toString());
		// True only when the node's children are already in memory.
		writeAttr(out, "loaded", String.valueOf(!node.getChildren().isEmpty()));
		// Nested divs add up, so each node sits 16 px further in than its parent; the root gets no
		// padding.
		out.write(" style='padding-left:" + (node.getLevel() > 0 ? 16 : 0) + "px'>");
		// The checkbox appears only when multiselect is "true", case ignored.
		if ("true".equalsIgnoreCase(multiselect)) {
			out.write("<input type='checkbox'" + (node.isChecked() ? " checked" : "") + "/>");
		}
		out.write("<span>" + (node.getLabel() == null ? "" : esc(node.getLabel())) + "</span>");
		if (deep > 1 && !node.getChildren().isEmpty()) {
			// Each node gets its own copy, so one subtree's flag never leaks into a sibling's
			// subtree.
			HashMap childLast = new HashMap(lastNodes);
			childLast.put(new Integer(node.getLevel()), String.valueOf(isLast));
			writeChildren(out, node, childLast, deep - 1);
		}
		out.write("</div>");
	}

	private static void writeAttr(Writer out, String name, String value) throws Exception {
		if (value != null) {
			// Values pass through Util.checkAndTransStr, as the tree id, width and height do.
			out.write(" " + name + "='" + esc(value) + "'");
		}
	}

	private static String esc(String s) {
		return Util.checkAndTransStr(s);
	}

	public void setDatamodel(String datamodel) {
		this.datamodel = datamodel;
	}

	public void setDataModel(DBTreeNewDataModelInterface dataModel) {
		this.dataModel = dataModel;
	}

	public void setTreeid(String treeid) {
		this.treeid = treeid;
	}

	public void setWidth(String width) throws Exception {
		this.width = width;
	}

	public void setHeight(String height) {
		this.height = height;
	}

	public void setMultiselect(String multiselect) {
		this.multiselect = multiselect;
	}

	public void setOnclick(String onclick) {
		this.onclick = onclick;
	}

	public void setOncheckboxclick(String oncheckboxclick) {
		this.oncheckboxclick = oncheckboxclick;
	}

	public void setOndblclick(String ondblclick) {
		this.ondblclick = ondblclick;
	}

	public void setOnrightclick(String onrightclick) {
		this.onrightclick = onrightclick;
	}

	public void setOnwillexpand(String onwillexpand) {
		this.onwillexpand = onwillexpand;
	}

	public void setIsHaveLine(boolean isHaveLine) {
		this.isHaveLine = isHaveLine;
	}

	public void setIsDrag(boolean isDrag) {
		this.isDrag = isDrag;
	}

	public void setInitial(boolean initial) {
		this.initial = initial;
	}

	public void setExplanonselect(boolean explanonselect) {
		this.explanonselect = explanonselect;
	}
}
