/*
 * Holds one row of named values plus its position in a tree. The six attribute setters store
 * strings in a map under the public key constants. get and getDispalyAttr read that map back. The
 * same key names (SET_METHOD, TYPE, VALUE) are the ones ServerMonitorAction.reset reads from
 * submitted rows. The tree fields are plain values behind ITreeNodeInfo getters and setters, and
 * this class never derives them from each other.
 */
package com.ai.monitor.server.impl;

import com.ai.appframe2.common.AIDataBase;
import com.ai.appframe2.util.ITreeNodeInfo;

import java.util.HashMap;
import java.util.Map;

public class ServerInfoBean implements AIDataBase, ITreeNodeInfo {
    private static final long serialVersionUID = 1L;
    public static final String NAME = "NAME";
    public static final String TYPE = "TYPE";
    public static final String ACCESS = "ACCESS";
    public static final String VALUE = "VALUE";
    public static final String QUEUE_ID = "QUEUE_ID";
    public static final String SET_METHOD = "SET_METHOD";

    /**
     * Backs all attribute getters; a key never set, or any unknown key, reads back as null.
     */
    Map VALUE_MAP = new HashMap();

    public void setName(String value) {
        VALUE_MAP.put(NAME, value);
    }

    public void setType(String value) {
        VALUE_MAP.put(TYPE, value);
    }

    public void setAccess(String value) {
        VALUE_MAP.put(ACCESS, value);
    }

    public void setValue(String value) {
        VALUE_MAP.put(VALUE, value);
    }

    public void setQueueId(String value) {
        VALUE_MAP.put(QUEUE_ID, value);
    }

    public void setSetMethod(String value) {
        VALUE_MAP.put(SET_METHOD, value);
    }

    public Object get(String key) {
        return VALUE_MAP.get(key);
    }

    /**
     * The attr argument is not used: this returns the same value as get(key).
     */
    public Object getDispalyAttr(String key, String attr) {
        return VALUE_MAP.get(key);
    }

    // ///////////////////////////////////////////////////////////////////
    // 树形结构需要实现的接口方法
    // ///////////////////////////////////////////////////////////////////
    protected long m_id = 0;
    /**
     * Parent id, id and sort id are independent; nothing here checks that a parent id refers to an
     * existing node.
     */
    protected long m_parentId = 0;
    protected long m_sortId = 1; // 排序id
    /**
     * Level and child count start at -1, not 0, until a setter assigns them.
     */
    protected int m_level = -1; // 行级别
    protected int m_childCount = -1; // 子Node数目
    /**
     * Starts empty rather than null, so a caller reading it before setChildRowIndexs gets "".
     */
    protected String m_childRowIndexs = ""; // 子node的行索引

    /**
     * 获得对象id
     * 
     * @return long
     */
    public long getId() {
        return m_id;
    }

    public void setId(long id) {
        m_id = id;
    }

    public long getSortId() {
        return m_sortId;
    }

    public void setSortId(long sortId) {
        m_sortId = sortId;
    }

    public long getParentId() {
        return m_parentId;
    }

    public void setParentId(long partneId) {
        m_parentId = partneId;
    }

    public int getChildCount() {
        return m_childCount;
    }

    public void setChildCount(int count) {
        m_childCount = count;
    }

    public int getLevel() {
        return m_level;
    }

    public void setLevel(int level) {
        m_level = level;
    }

    /**
     * 取得BO的树中关联的子行
     * 
     * @return String
     */
    public String getChildRowIndexs() {
        // Returned exactly as last stored; this class neither parses nor checks its format.
        return m_childRowIndexs;
    }

    public void setChildRowIndexs(String rows) {
        m_childRowIndexs = rows;
    }

}
