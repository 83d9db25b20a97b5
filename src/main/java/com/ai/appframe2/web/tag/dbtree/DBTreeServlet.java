/*
 * Serves tree-expansion requests for one tree object. Each GET or POST either drops cached tree
 * objects for the caller's session (action=clearobj), or, for action=getchild, rebuilds the parent
 * node from request parameters and streams that node's children as HTML inside an XML envelope.
 * The tree comes from DBTreeNewInterfaceManager, keyed by session id and the "pk" parameter, or,
 * when isUseLocalCache is true, is built fresh from the request with a data model class loaded by
 * name. The FLAG element tells the client the outcome: SUCCESS, ERROR_USER, ERROR_SYSTEM, or N
 * when no tree was found.
 */
package com.ai.appframe2.web.tag.dbtree;

import com.ai.appframe2.web.HttpUtil;
import com.ai.appframe2.web.WebClassLoader;
import com.ai.appframe2.web.tag.AITagException;

import java.io.IOException;
import java.io.Writer;
import java.util.HashMap;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class DBTreeServlet extends HttpServlet {
    private static transient Log log = LogFactory.getLog(DBTreeServlet.class);
    public DBTreeServlet() {
    }

    public void doPost(HttpServletRequest request, HttpServletResponse response)
        throws ServletException,
        IOException {
        // Delegates so that POST and GET requests are handled identically.
        doGet(request, response);

    }

    public void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {

        String action = request.getParameter("action");

        // Returns before the content type is set, so a clear request gets an empty response body.
        if (action != null && action.equalsIgnoreCase("clearobj")) {
            clearDBTreePK(request);
            return;
        }


        response.setContentType(HttpUtil.getXmlContentType());

        String parentNodeId = null;
        String parentVal = null;
        String parentText = null;
        String parentUserObj = null;
        String parentFoldOpenPicUrl = null;
        String parentFoldClosePicUrl = null;
        String parentLeafPicUrl = null;
        boolean parentCheckSts = false;
        String parentIsLastNode = null;
        int parentLevel = -1;

        int getdeep = 1;
        try {
            parentNodeId = HttpUtil.getParameter(request, "parentnodeid");
            parentVal = HttpUtil.getParameter(request, "parentval");
            parentUserObj = HttpUtil.getParameter(request, "parentuserobj");
            // A parentlevel that is not a valid integer throws NumberFormatException here, which
            // the outer catch turns into an IOException before any output is written.
            parentLevel = Integer.parseInt(HttpUtil.getParameter(request, "parentlevel"));
            parentText = HttpUtil.getParameter(request, "parenttext");
            parentFoldOpenPicUrl = HttpUtil.getParameter(request, "parentfoldopenpic");
            parentFoldClosePicUrl = HttpUtil.getParameter(request, "parentfoldclosepic");
            parentLeafPicUrl = HttpUtil.getParameter(request, "parentleafpic");
            parentIsLastNode = HttpUtil.getParameter(request, "parentislastnode");

            // getdeep defaults to 1, and a non-numeric value is logged and falls back to 1 instead
            // of failing the request.
            if (HttpUtil.getParameter(request, "getdeep") != null) {
                try {
                    getdeep = Integer.parseInt(HttpUtil.getParameter(request, "getdeep"));
                } catch (NumberFormatException ex2) {
                    getdeep = 1;
                    log.error("[DBTreeNew]获取子节点的层次数值出现错误。parentNodeId=" + parentNodeId + ",ex:"+ex2);
                }
            }

            // Only the text "true", in any case, checks the parent; any other value leaves it
            // unchecked.
            if (HttpUtil.getParameter(request, "parentchecksts") != null &&
                HttpUtil.getParameter(request, "parentchecksts").equalsIgnoreCase("true")) {
                parentCheckSts = true;
            }


        } catch (Exception ex) {
            // Any failure while reading the parameters is rethrown as an IOException that keeps
            // only the message, not the cause.
            throw new IOException(ex.getMessage());
        }

        String isUseLocalCache = request.getParameter("isUseLocalCache");

        DBTreeNewInterface tree = null;
        if ("true".equalsIgnoreCase(isUseLocalCache)) {
            tree = getDBTreeFromRequest(request);
        } else {
            // In this branch pk is required: Long.parseLong sits outside any try, so a missing or
            // non-numeric pk propagates out of doGet.
            long pk = Long.parseLong(request.getParameter("pk"));
            tree = DBTreeNewInterfaceManager.findDBTreeInterface(request.getSession().getId(), pk);
        }

        Writer writer = response.getWriter();


        writer.write(
            "<?xml version =\'1.0\' encoding = \'GB2312\'?>\n\n");
        // A null tree means either a cache miss for this session and pk, or a local build that
        // failed and was logged in getDBTreeFromRequest.
        if (tree == null) {
            writer.write("<DBTreeData>");
            writer.write("<FLAG>N</FLAG>");
            writer.write("<Data><![CDATA[");
            writer.write("查询条件已经过期,请重新刷新本页面..........");
            writer.write("]]></Data>");
            writer.write("</DBTreeData>");
        } else {
            //获取子节点的节点树状结构Html代码
            if ("getchild".equalsIgnoreCase(action)) {
                writer.write("<DBTreeData>");
                writer.write("<DATA><![CDATA[");
                try {
                    // The parent is rebuilt entirely from state the client sends back, so the
                    // client must echo every parent* parameter it received.
                    AIDBTreeNode parentNode = new AIDBTreeNode();
                    parentNode.setTreeNodeId(parentNodeId);
                    parentNode.setLevel(parentLevel);
                    parentNode.setValue(parentVal);
                    parentNode.setLabel(parentText);
                    parentNode.setChecked(parentCheckSts);
                    parentNode.setUserObj(parentUserObj);
                    parentNode.setFoldOpenPicUrl(parentFoldOpenPicUrl);
                    parentNode.setFoldClosePicUrl(parentFoldClosePicUrl);
                    parentNode.setLeafPicUrl(parentLeafPicUrl);

                    HashMap pAllParentLastNodeHashMap = new HashMap();
                    // commons-lang split treats each '|' as a separator and merges runs of them,
                    // so "false|||true" yields ["false","true"]: map {0:"false", 1:"true"} with
                    // one flag per ancestor level, and the last flag marks the parent itself. A
                    // null or empty value fails at the indexing below and is reported as
                    // ERROR_SYSTEM.
                    String[] isParentLastNodes = StringUtils.split(parentIsLastNode, "|||");
                    for (int i = 0; i < isParentLastNodes.length; i++) {
                        pAllParentLastNodeHashMap.put(new Integer(i), isParentLastNodes[i]);
                    }
                    // new Boolean(String) is true only for "true", ignoring case; any other text
                    // gives false.
                    parentNode.setLastNode(new Boolean(isParentLastNodes[isParentLastNodes.length - 1]));

                    // The child HTML is written straight into the open CDATA section, so on
                    // failure some of it may already precede the error text.
                    tree.getDBTreeChildHtml(request, writer, parentNode, pAllParentLastNodeHashMap, getdeep);
                    writer.write("]]></DATA>");

                    writer.write("<FLAG>");
                    writer.write("SUCCESS");
                    writer.write("</FLAG>");
                    writer.write("</DBTreeData>");
                } catch (AITagException e) {
                    try {
                        writer.write(e.toXmlString());
                        writer.write("]]></DATA>");

                        writer.write("<FLAG>");
                        writer.write("ERROR_USER");
                        writer.write("</FLAG>");
                        writer.write("</DBTreeData>");
                    } catch (Exception ex3) {
                        log.error("发生自定义错误信息出错.ex:"+ex3.getCause().getMessage());
                    }
                } catch (Exception ex1) {
                    // Writes the wrapped cause's message when there is one, otherwise the
                    // exception's own message.
                    writer.write(
                        ex1.getCause() == null ? ex1.getMessage() : ex1.getCause().getMessage());
                    writer.write("]]></DATA>");

                    writer.write("<FLAG>ERROR_SYSTEM</FLAG>");
                    writer.write("</DBTreeData>");
                    log.error("构造子节点的html时出错.parentNodeId=" + parentNodeId + ",parentVal=" + parentVal + ",isGetAll=" + getdeep+",ex:"+ex1.getMessage(),ex1);

                }

            }
        }
    }

    /**
     * pks is semicolon-separated and empty segments are skipped. For example, "12;;34;" clears 12
     * and 34. A non-numeric segment throws NumberFormatException out of doGet.
     */
    private void clearDBTreePK(HttpServletRequest request) {
        String str = request.getParameter("pks");
        if (str == null || str.equals("")) {
            return;
        }
        String[] pks = str.split(";");
        for (int i = 0; i < pks.length; i++) {
            if (pks[i].equals("")) {
                continue;
            }
            java.lang.Long PK = new java.lang.Long(pks[i]);
            DBTreeNewInterfaceManager.clearSingleObj(request.getSession().getId(), PK);
        }


    }

    /**
     * Builds a tree for this request only, without touching the session cache. Every failure,
     * including a dataModel class that does not implement DBTreeNewDataModelInterface, is logged
     * and turned into null, which the caller reports as an expired query.
     */
    private DBTreeNewInterface getDBTreeFromRequest(HttpServletRequest request) {
        try {
            DBTreeNewImpl impl = new DBTreeNewImpl(request);
            String dataModel = HttpUtil.getParameter(request, "dataModel", "UTF8");
            Class dataModelClass = WebClassLoader.loadClass(dataModel);
            if (!DBTreeNewDataModelInterface.class.isAssignableFrom(dataModelClass)) {
                throw new ClassCastException(dataModel);
            }
            // newInstance needs an accessible no-argument constructor on the model class.
            DBTreeNewDataModelInterface modelImpl = (DBTreeNewDataModelInterface) dataModelClass.newInstance();
            impl.setDataModel(modelImpl);
            impl.setTreeid(HttpUtil.getParameter(request, "treeid", "UTF8"));
            impl.setMultiselect(HttpUtil.getParameter(request, "isMultiSelect", "UTF8"));
            String isHaveLine = HttpUtil.getParameter(request,"isHaveLine","UTF8");
            // Line drawing is switched on only for "true"; any other value leaves the impl's
            // default.
            if ("true".equalsIgnoreCase(isHaveLine)) {
                impl.setIsHaveLine(true);
            }
            return impl;
        } catch (Exception ex) {
            log.error("从request获取dbtree对象失败：", ex);
            return null;
        }
    }
}
