package com.ai.appframe2.express;

import java.util.ArrayList;
import java.util.List;

/**
 * 表达式中引入的包，用于把类的简称或全称解析为类。默认引入 java.lang.*
 */
class OperationImport {
    private List m_packages = new ArrayList();

    public OperationImport() {
        addPackage("java.lang.*");
    }

    private static String packageName(String aPackageName) {
        String s = aPackageName.trim();
        if (s.endsWith(".*"))
            s = s.substring(0, s.length() - 2);
        return s;
    }

    public void addPackage(String aPackageName) {
        String s = packageName(aPackageName);
        if (!m_packages.contains(s))
            m_packages.add(s);
    }

    public void removePackage(String aPackageName) {
        m_packages.remove(packageName(aPackageName));
    }

    public void resetPackages() {
        m_packages.clear();
    }

    /**
     * The class of that full name, or of that name in an imported package; null if none.
     */
    public Class getClass(String name) {
        Class c = load(name);
        for (int i = 0; c == null && i < m_packages.size(); i++)
            c = load(m_packages.get(i) + "." + name);
        return c;
    }

    private static Class load(String name) {
        try {
            return Class.forName(name);
        } catch (Throwable ex) {
            // ClassNotFoundException, or NoClassDefFoundError for a name differing in case
            return null;
        }
    }
}
