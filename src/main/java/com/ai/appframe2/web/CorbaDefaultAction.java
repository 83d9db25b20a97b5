/*
 * Reads data-container lists from the request body and saves each business-object column through
 * an engine class found by naming convention. The outcome is reported to the client as an info or
 * error message.
 */
package com.ai.appframe2.web;

import com.ai.appframe2.common.CorbaBoEngine;
import com.ai.appframe2.common.DataContainerInterface;
import com.ai.appframe2.web.action.BaseAction;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class CorbaDefaultAction extends BaseAction {
    private static transient Log log = LogFactory.getLog(CorbaDefaultAction.class);

    public void saveByXmlHTTP(HttpServletRequest request, HttpServletResponse response) throws Exception {
        DataContainerList[] dcLists = HttpUtil.getDataContainerLists(request.getInputStream(), null);
        save(request, response, dcLists);
    }

    private void save(HttpServletRequest request, HttpServletResponse response, DataContainerList[] dcList)
            throws Exception {
        try {
            for (int i = 0; i < dcList.length; i++) {
                // Null lists and lists with no rows are skipped; j walks the business-object
                // columns of each list.
                for (int j = 0; dcList[i] != null && dcList[i].getRowCount() > 0 && j < dcList[i].getBoCount(); j++) {
                    DataContainerInterface[] dcs = dcList[i].getColDataContainerInterface(j);
                    // The engine is chosen from the first container's object type and applied to
                    // the whole column.
                    getCorbaBoEngineClassName(dcs[0].getObjectType().getFullName()).save(dcs);
                }
            }
            HttpUtil.showInfo(response, "保存正确");
        }
        catch (Exception e) {
            e.printStackTrace();
            HttpUtil.showError(response, "保存失败，出现异常!" + e.getMessage());
        }
    }

    private CorbaBoEngine getCorbaBoEngineClassName(String aBoName) throws Exception {
        // The engine class name is the full business-object name plus "Engine": "a.b.Staff"
        // becomes "a.b.StaffEngine". It is loaded through WebClassLoader, and a fresh no-argument
        // instance is created for each column.
        String className = aBoName + "Engine";
        Class tmpClass = WebClassLoader.loadClass(className);
        return (CorbaBoEngine) tmpClass.newInstance();
    }
}
