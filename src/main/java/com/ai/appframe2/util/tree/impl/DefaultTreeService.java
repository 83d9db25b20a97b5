/*
 * Serves tree-node configuration taken from one XML document that is shared by all instances
 * through a cache map. loadData fetches the XML, parses it and caches its "nodes" and "node-types"
 * sections under two keys. It reads the XML from the "common-tree" project config kind first and
 * falls back to a named config file. getTreeNodeMethod and getStaticTreeNode each read their
 * section from the cache, call loadData when the section is absent, and scan child elements by
 * their id attribute to fill beans.
 */
package com.ai.appframe2.util.tree.impl;

import com.ai.appframe2.common.AIRootConfig;
import com.ai.appframe2.common.ProConfigManager;
import com.ai.appframe2.common.ServiceManager;
import com.ai.appframe2.util.XmlUtil;
import com.ai.appframe2.util.tree.ICommonTreeService;
import com.ai.appframe2.util.tree.ITreeNodeTypeValue;
import com.ai.appframe2.util.tree.ITreeNodeValue;
import com.ai.appframe2.web.datamodel.CommonTreeModel;

import java.io.InputStream;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.dom4j.Element;

public class DefaultTreeService implements ICommonTreeService {

    /**
     * Config file name tried only when the "common-tree" config kind yields no stream.
     */
    private static String TREE_NODE_FILE = "CommonTreeNode.xml";
    /**
     * Cache map named after the tree package and shared across instances; it holds exactly the two
     * section elements keyed below.
     */
    private static Map commonTreeMap = ServiceManager.getCacheManager()
        .getMap("com.ai.appframe2.util.tree.CommonTree");
    private static final String KEY_NODE_TYPE = "treeNodeType";
    private static final String KEY_NODE = "treeNode";
    /**
     * Instance copies of the cached sections; each lookup method overwrites them from the cache
     * before use, and loadData sets them when it parses.
     */
    private Element nodeTypeElement = null;
    private Element nodeElement = null;

    public DefaultTreeService() {
    }

    public void loadData() throws Exception {
        // The outer check skips locking once data is cached; the inner check repeats it because
        // another thread may have filled the map while this one waited for the lock.
        if (commonTreeMap.isEmpty()) {
            synchronized (commonTreeMap) {
                if (commonTreeMap.isEmpty()) {
                    InputStream in = null;
                    // Any failure from the config source is swallowed so the code can fall through
                    // to the file, or to the exception below if both give nothing.
                    try {
                        in = ProConfigManager.getConfigKindReload("common-tree");
                    }
                    catch (Throwable t) {
                    }
                    if (in == null) {
                        try {
                            in = AIRootConfig.getConfigInfo(TREE_NODE_FILE);
                        }
                        catch (Throwable t) {
                        }
                    }
                    if (in == null)
                        throw new Exception("没有在项目配置文件中配置树结点信息，也没有树结点配置文件:" +
                                            TREE_NODE_FILE);
                    Element root;
                    try {
                        root = XmlUtil.parseXml(in);
                    }
                    finally {
                        try {
                            in.close();
                        }
                        catch (Exception ex) {
                        }
                    }
                    nodeElement = root.element("nodes");
                    nodeTypeElement = root.element("node-types");
                    // Both sections are required; when one is missing nothing is cached, so the
                    // next call tries to load again.
                    if (nodeElement == null || nodeTypeElement == null)
                        throw new Exception("树结点信息不完整，请检查");
                    commonTreeMap.put(KEY_NODE, nodeElement);
                    commonTreeMap.put(KEY_NODE_TYPE, nodeTypeElement);
                }
            }
        }
    }

    public ITreeNodeTypeValue getTreeNodeMethod(String nodeTypeId) throws Exception, RemoteException {

        // Reads from the shared cache rather than the field, so a new instance sees data another
        // instance already loaded.
        nodeTypeElement = (Element) commonTreeMap.get(KEY_NODE_TYPE);
        if (nodeTypeElement == null)
            loadData();
        List l = nodeTypeElement.elements("node-type");
        ITreeNodeTypeValue returnValue = null;
        // The first node-type whose id matches wins; null is returned when none matches. With ids
        // "dept" and "org" and nodeTypeId "org", the second element is mapped.
        for (int i = 0; i < l.size(); i++) {
            Element e = (Element) l.get(i);
            String typeId = e.attributeValue("id");
            if (typeId.equals(nodeTypeId)) {
                returnValue = new TreeNodeTypeBean();
                returnValue.setNodeTypeId(typeId);
                returnValue.setNodeType(e.attributeValue("type"));
                returnValue.setServiceId(e.attributeValue("service-id"));
                returnValue.setMethodName(e.attributeValue("method"));
                break;
            }
        }
        return returnValue;
    }

    public ITreeNodeValue[] getStaticTreeNode(HashMap map) throws Exception {

        // An empty array, not null, is returned when no tree has the requested id.
        ITreeNodeValue[] returnValue = new ITreeNodeValue[0];
        String treeTypeId = (String) map.get(CommonTreeModel.TREE_TYPE_ID);
        String parentNodeId = (String) map.get(CommonTreeModel.PARENT_NODE_ID);
        nodeElement = (Element) commonTreeMap.get(KEY_NODE);
        if (nodeElement == null)
            loadData();
        List l = nodeElement.elements("tree");
        for (int i = 0; i < l.size(); i++) {
            Element tree = (Element) l.get(i);
            String typeId = tree.attributeValue("id");
            if (typeId.equals(treeTypeId)) {
                List valueList = new ArrayList();
                List nodeList = tree.elements("node");
                for (int j = 0; j < nodeList.size(); j++) {
                    Element node = (Element) nodeList.get(j);
                    String parentId = node.attributeValue("parent-id"); // 判断父结点
                    // 过滤不使用节点
                    String use = node.attributeValue("use");
                    // A node is dropped only when use is exactly "false"; a node with no use
                    // attribute is kept.
                    if (!"false".equals(use)) {
                        // Only direct children are returned: for parentNodeId "0", nodes with
                        // parent-id "0" match and their own children do not.
                        if (parentId.equals(parentNodeId)) {
                            ITreeNodeValue tmp = new TreeNodeBean();
                            tmp.setNodeId(node.attributeValue("id"));
                            tmp.setNodeName(node.attributeValue("value"));
                            tmp.setChildNodeType(node.attributeValue("child-node-type"));
                            tmp.setWebUrl(node.attributeValue("web-url"));
                            tmp.setOpenPicUrl(node.attributeValue("open-pic"));
                            tmp.setClosePicUrl(node.attributeValue("close-pic"));
                            tmp.setLeafPicUrl(node.attributeValue("leaf-pic"));
                            valueList.add(tmp);
                        }
                    }
                }
                // Result order follows document order of the matching nodes.
                returnValue = (ITreeNodeValue[]) valueList.toArray(new ITreeNodeValue[0]);
                // Only the first tree with the id is read.
                break;
            }
        }
        return returnValue;
    }
}
