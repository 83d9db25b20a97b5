/*
 * Wraps one menu node and its ordered children to form a menu tree, and renders that tree as
 * nested menu XML elements. addChild keeps each node's children sorted by order sequence, and
 * toXmlString walks the subtree depth first, writing each node's args block before its children.
 */
package com.ai.frame.loginmgr;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

public class FuncNode implements Serializable {

    public static final long ROOT_FUNC_ID = 1;

    private MenuNodeInterface menuNode;

    /**
     * strBuff lasts across calls and is cleared at the start of each toXmlString call.
     */
    private StringBuffer strBuff = new StringBuffer();

    /**
     * Children kept sorted ascending by getOrderSeq; nodes with equal values keep the order in
     * which they were added.
     */
    List childArray = new ArrayList();

    public FuncNode(MenuNodeInterface nNode) throws Exception {
        menuNode = nNode;
    }

    public void addChild(FuncNode pChildNode) {
        if (childArray.isEmpty()) {
            childArray.add(pChildNode);
            return;
        }
        // Appends when the new value is not below the last child's value; otherwise inserts before
        // the first larger one. With children at 1, 3, 5, adding 4 lands at index 2 to give 1, 3,
        // 4, 5, while adding 5 goes after the existing 5.
        if (pChildNode.menuNode.getOrderSeq() < ((FuncNode) childArray.get(childArray.size() - 1)).menuNode
                .getOrderSeq()) {
            for (int i = 0; i < childArray.size(); i++) {
                if (pChildNode.menuNode.getOrderSeq() < ((FuncNode) childArray.get(i)).menuNode.getOrderSeq()) {
                    childArray.add(i, pChildNode);
                    return;
                }
            }

        } else {
            childArray.add(pChildNode);
            return;
        }

    }

    public long getParentId() {
        return menuNode.getParentId();
    }

    public long getMenuID() {
        return menuNode.getId();
    }

    public String toXmlString() {
        // Reset first, because the buffer is a field reused by every call on this node.
        strBuff.setLength(0);
        strBuff.append("<menu id1=\"" + menuNode.getId() + "\" caption=\"" + menuNode.getCaption() + "\" img=\""
                + menuNode.getImg() + "\" url=\"" + menuNode.getUrl() + "\">");
        strBuff.append(getArgXmlString());
        for (int i = 0; i < childArray.size(); i++) {
            String tmpStr = ((FuncNode) childArray.get(i)).toXmlString();
            strBuff.append(tmpStr);
        }
        strBuff.append("</menu>");
        return strBuff.toString();
    }

    private String getArgXmlString() {

        StringBuffer argBuffer = new StringBuffer();
        String argName = "";
        String argValue = "";
        String tmpStr = "";

        // No args block is produced when the args string is null or contains no '='.
        if ((menuNode.getArgs() == null) || (menuNode.getArgs() == "") || (menuNode.getArgs().indexOf("=") < 0)) {
            return "";
        }
        argBuffer.append("<args>");

        // Args are semicolon-separated name=value pairs: "a=1;b=2" becomes an args element holding
        // p elements named a and b with bodies 1 and 2. A piece with no '=', or one starting with
        // '=', is skipped, and a value keeps any later '='.
        StringTokenizer token = new StringTokenizer(menuNode.getArgs(), ";");

        while (token.hasMoreElements()) {
            tmpStr = (String) token.nextElement();

            if (tmpStr.indexOf("=") <= 0) {
                continue;
            }
            argName = tmpStr.substring(0, tmpStr.indexOf("="));
            argValue = tmpStr.substring(tmpStr.indexOf("=") + 1, tmpStr.length());
            argBuffer.append("<p n=\"" + argName + "\">");
            argBuffer.append(argValue);
            argBuffer.append("</p>\n");

        }
        argBuffer.append("</args>\n");
        return argBuffer.toString();
    }

}
