/*
 * Generic web action endpoints. They save posted data containers in one transaction, stream a
 * named field-type set as XML, and return the server's current date and time.
 */
package com.ai.appframe2.web;

import com.ai.appframe2.common.DataContainerInterface;
import com.ai.appframe2.common.DataType;
import com.ai.appframe2.common.GenFieldTypeSet;
import com.ai.appframe2.common.ObjectType;
import com.ai.appframe2.common.ServiceManager;
import com.ai.appframe2.common.SessionManager;
import com.ai.appframe2.util.StringUtils;
import com.ai.appframe2.web.action.BaseAction;

import java.io.PrintWriter;
import java.sql.Connection;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class DefaultAction extends BaseAction {
    private static transient Log log = LogFactory.getLog(DefaultAction.class);

    public DefaultAction() {
        // Turns off the user-validity check for every endpoint of this action.
        super.setCheckUserValid(false);
    }

    /**
     * Reads the XML from the raw request body, whereas saveByForm reads it from the "xml"
     * parameter; both then go through the same save.
     */
    public void saveByXmlHTTP(HttpServletRequest request, HttpServletResponse response) throws Exception {
        DataContainerList[] dcLists = HttpUtil.getDataContainerLists(request.getInputStream(), null);
        save(request, response, dcLists);
    }

    public void saveByForm(HttpServletRequest request, HttpServletResponse response) throws Exception {
        DataContainerList[] dcLists = HttpUtil.getDataContainerLists(HttpUtil.getParameter(request, "xml"), null);
        save(request, response, dcLists);
    }

    private void save(HttpServletRequest request, HttpServletResponse response, DataContainerList[] dcList)
            throws Exception {
        Connection conn = null;
        try {
            // The transaction is started before the connection is taken, so all column saves below
            // share it.
            ServiceManager.getSession().startTransaction();
            conn = ServiceManager.getSession().getConnection();
            for (int i = 0; i < dcList.length; i++) {
                // Lists with zero rows contribute nothing.
                for (int j = 0; dcList[i].getRowCount() > 0 && j < dcList[i].getBoCount(); j++) {
                    DataContainerInterface[] dcs = dcList[i].getColDataContainerInterface(j);
                    String[] keys = dcs[0].getKeyPropertyNames();
                    ObjectType type = dcs[0].getObjectType();
                    // Tables with no key properties skip id filling entirely. New rows lacking a
                    // key property get a generated id for the object type; rows that already carry
                    // a value keep it.
                    for (int k = 0; keys.length > 0 && k < dcs.length; k++) {
                        if (dcs[k].isNew()) {
                            for (int m = 0; m < keys.length; m++) {
                                if (!dcs[k].hasProperty(keys[m])) {
                                    dcs[k].set(keys[m], ServiceManager.getIdGenerator().getNewId(type));
                                }
                            }
                        }
                    }
                    // Each column is saved on the same connection, inside the open transaction.
                    ServiceManager.getDataStore().save(conn, dcs);
                }
            }
            // Commit happens only after every list and column has been saved.
            ServiceManager.getSession().commitTransaction();
            HttpUtil.showInfo(response, "保存正确");
        }
        catch (Exception e) {
            // Any failure rolls back the whole batch and is reported to the client as an error
            // instead of being thrown.
            ServiceManager.getSession().rollbackTransaction();
            log.error(e.getMessage(), e);
            HttpUtil.showError(response, "保存失败，出现异常!" + e.getMessage());
            return;
        }
        finally {
            // The connection is closed in finally, after either commit or rollback.
            if (conn != null) {
                conn.close();
            }
        }
    }

    public void queryRowSet(HttpServletRequest request, HttpServletResponse response) throws Exception {
        // The XML response is declared as GBK-encoded.
        response.setContentType("text/xml; charset=GBK");
        String param = HttpUtil.getParameter(request, "param");
        String setName = HttpUtil.getParameter(request, "setName");
        String fieldList = HttpUtil.getParameter(request, "fieldList");
        String[] fieldLists = null;
        // fieldList is comma-separated, so "A,B" becomes ["A","B"]; without the parameter, null is
        // passed on to the set.
        if (fieldList != null) {
            fieldLists = StringUtils.split(fieldList, ',');
        }
        PrintWriter writer = response.getWriter();
        // The XML declaration is written before the set's content.
        writer.print(HttpUtil.getXmlDeclare());
        GenFieldTypeSet genFieldTypeSet = SessionManager.getSetFactory().getGenFieldTypeSet(setName);
        genFieldTypeSet.toString(writer, param, null, fieldLists, -1, -1, true);
    }

    public void getSysDateTime(HttpServletRequest request, HttpServletResponse response) throws Exception {
        CustomProperty cp = CustomProperty.getInstance();
        // If the remote date cannot be fetched, the error is logged and the property object is
        // still sent, without a DateTime entry.
        try {
            cp.set("DateTime", DataType.transferToString(SessionManager.getRemoteDataStore().getSysDate(),
                    "DateTime"));
        }
        catch (Exception boex) {
            boex.printStackTrace();
            log.error(boex);
        }
        HttpUtil.showInfo(response, cp);
    }

    /**
	 * 获取系统时间毫秒值
	 * @param request
	 * @param response
	 * @throws Exception
	 */
    public void getSysTimeMillis(HttpServletRequest request, HttpServletResponse response) throws Exception {
        // Writes the remote system date as bare decimal milliseconds, with no content type set.
        String timeMillis = String.valueOf(SessionManager.getRemoteDataStore().getSysDate().getTime());
        response.getWriter().print(timeMillis);
    }
}
