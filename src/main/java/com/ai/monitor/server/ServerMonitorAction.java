/*
 * Handles web requests that create queues, start or stop a queue's schedule, change queue
 * parameters, and set log levels on a server chosen by the "rmiUrl" parameter. The queue handlers
 * check their required parameters first and then pass the work to an IServerMonitor service. The
 * service is looked up again on every call. Each handler reports its result through
 * HttpUtil.showInfo or showError. Any exception inside a handler is logged and turned into an
 * error message carrying the exception text. reset and setLogLevel also read rows of DataContainer
 * from the request body. setLogLevel applies levels in this JVM when rmiUrl is blank, and
 * otherwise through a remote MBean.
 */
package com.ai.monitor.server;

import com.ai.appframe2.bo.DataContainer;
import com.ai.appframe2.common.DataType;
import com.ai.appframe2.common.Util;
import com.ai.appframe2.jmx.AIRemoteMBeanServer;
import com.ai.appframe2.monitor.LogLevelSetter;
import com.ai.appframe2.service.ServiceFactory;
import com.ai.appframe2.web.DataContainerList;
import com.ai.appframe2.web.HttpUtil;
import com.ai.appframe2.web.action.BaseAction;
import com.ai.monitor.RMIClientManager;
import com.ai.monitor.server.impl.ServerInfoBean;
import com.ai.monitor.server.interfaces.IServerMonitor;

import java.util.List;

import javax.management.ObjectName;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;

public class ServerMonitorAction extends BaseAction {
    private static final Log log = Util.getLogger(ServerMonitorAction.class);

    private static List S_LOG_LIST;

    /**
     * Resolved from ServiceFactory by name on each call rather than cached in a field.
     */
    public IServerMonitor getService() {
        return (IServerMonitor) ServiceFactory.getService("com.ai.appframe.monitor.ServerMonitor");
    }

    public void createNewQueue(HttpServletRequest request, HttpServletResponse response) throws Exception {
        try {
            String rmi = request.getParameter("rmiUrl");
            String queueType = request.getParameter("queueType");
            String taskType = request.getParameter("taskType");

            if (rmi == null) {
                HttpUtil.showError(response, "rmi为空");
                return;
            }
            if (taskType == null) {
                HttpUtil.showError(response, "任务类型为空");
                return;
            }

            // Workflow queues are refused here with a pointer to use comframe; only other queue
            // types reach the service.
            if (queueType.equals("workflow")) {
                HttpUtil.showError(response, "此处未实现流程调度的创建，请使用comframe!");
                return;
            }

            // Only the server URL and task type are passed on; queueType serves just for the
            // workflow check above.
            this.getService().createNewQueue(rmi, taskType);

            HttpUtil.showInfo(response, "队列创建成功");

        } catch (Exception e) {
            log.error(e.getMessage(), e);
            HttpUtil.showError(response, "队列创建失败 " + e.getMessage());
        }
    }

    public void startSchedule(HttpServletRequest request, HttpServletResponse response) throws Exception {
        try {
            String rmi = request.getParameter("rmiUrl");
            String queueType = request.getParameter("queueType");
            String beanName = request.getParameter("beanName");

            if (rmi == null) {
                HttpUtil.showError(response, "rmi为空");
                return;
            }
            if (beanName == null) {
                HttpUtil.showError(response, "beanName为空");
                return;
            }

            // Succeeds only if the service call returns without throwing; any exception becomes
            // the "调度启动失败" message below.
            this.getService().startQueue(rmi, beanName);

            HttpUtil.showInfo(response, "调度启动成功");

        } catch (Exception e) {
            log.error(e.getMessage(), e);
            HttpUtil.showError(response, "调度启动失败 " + e.getMessage());
        }
    }

    public void stopSchedule(HttpServletRequest request, HttpServletResponse response) throws Exception {
        try {
            String rmi = request.getParameter("rmiUrl");
            String queueType = request.getParameter("queueType");
            String beanName = request.getParameter("beanName");

            if (rmi == null) {
                HttpUtil.showError(response, "rmi为空");
                return;
            }
            if (beanName == null) {
                HttpUtil.showError(response, "beanName为空");
                return;
            }

            this.getService().stopQueue(rmi, beanName);

            HttpUtil.showInfo(response, "调度停止成功");
        } catch (Exception e) {
            log.error(e.getMessage(), e);
            HttpUtil.showError(response, "调度停止失败 " + e.getMessage());
        }
    }

    public void reset(HttpServletRequest request, HttpServletResponse response) throws Exception {
        try {
            String rmi = request.getParameter("rmiUrl");
            String queueType = request.getParameter("queueType");
            String beanName = request.getParameter("beanName");

            if (rmi == null) {
                HttpUtil.showError(response, "rmi为空");
                return;
            }
            if (beanName == null) {
                HttpUtil.showError(response, "beanName为空");
                return;
            }

            // The body is parsed into lists of DataContainer rows. This happens only after rmiUrl
            // and beanName pass, so a bad request never reads the stream.
            DataContainerList[] dcLists = HttpUtil.getDataContainerLists(request.getInputStream(),
                    new Class[] { DataContainer.class });

            if (dcLists.length <= 0) {
                HttpUtil.showError(response, "未传入数据");
                return;
            }

            // Only the first list's first column of rows is used; any further lists in the body
            // are ignored.
            DataContainer[] beans = (DataContainer[]) dcLists[0].getColDataContainerInterface(0);

            if (beans == null || beans.length == 0) {
                HttpUtil.showError(response, "未传入数据");
                return;
            }

            for (int i = 0; i < beans.length; i++) {
                // Each row names a setter method, a type name and a raw value. DataType converts
                // the value to the Java class for that type before it is passed as the setter
                // argument.
                String method = beans[i].getAsString(ServerInfoBean.SET_METHOD);
                String type = beans[i].getAsString(ServerInfoBean.TYPE);
                Object value = beans[i].get(ServerInfoBean.VALUE);
                Object param = DataType.transfer(value, DataType.getJavaClass(type));
                // One service call per row with no rollback. If the third row fails, the first two
                // stay applied and the response still reports failure.
                this.getService().reset(rmi, beanName, method, param);
            }

            HttpUtil.showInfo(response, "参数修改成功");
        } catch (Exception e) {
            log.error(e.getMessage(), e);
            HttpUtil.showError(response, "参数修改失败 " + e.getMessage());
        }
    }

    public void setLogLevel(HttpServletRequest request, HttpServletResponse response) throws Exception {
        try {
            // Collects failure text; it stays null or empty when every package was set.
            String msg = null;
            String rmi = request.getParameter("rmiUrl");
            DataContainerList[] dcLists = HttpUtil.getDataContainerLists(request.getInputStream(),
                    new Class[] { DataContainer.class });
            if (dcLists.length <= 0) {
                HttpUtil.showError(response, "未传入数据");
                return;
            }

            DataContainer[] beans = (DataContainer[]) dcLists[0].getColDataContainerInterface(0);

            if (beans == null || beans.length == 0) {
                HttpUtil.showError(response, "未传入数据");
                return;
            }
            // A blank or whitespace-only URL means this JVM, so the whole row array goes to
            // LogLevelSetter in one call.
            if (rmi == null || rmi.trim().length() == 0) {
                msg = LogLevelSetter.getInstance().setLogLevelLocal(beans);
            } else {
                // One remote connection is fetched and reused for every row.
                AIRemoteMBeanServer rmiConn = RMIClientManager.getMBeanServer(rmi);
                StringBuffer sb = new StringBuffer();
                for (int i = 0; i < beans.length; i++) {
                    String pkg = (String) beans[i].get("LOG_PKG");
                    String level = (String) beans[i].get("LOG_LEVEL");
                    // Rows without a package name are skipped silently rather than reported.
                    if (pkg == null || pkg.trim().length() == 0) {
                        continue;
                    }
                    // Calls setLogLevel(pkg, level) on the "Appframe:name=LogLevelSetter" MBean. A
                    // non-empty return string counts as that package's failure text.
                    String tmp = (String) rmiConn.invoke(new ObjectName("Appframe:name=LogLevelSetter"),
                            "setLogLevel", new Object[] { pkg, level }, null);
                    // Each failure is put on its own line, so the error message lists one failed
                    // package per line.
                    if (tmp != null && tmp.length() > 0)
                        sb.append(tmp).append("\n");
                }
                msg = sb.toString();
            }
            // An empty result from either branch means success; otherwise the collected text
            // follows the failure heading.
            if (msg == null || msg.trim().length() == 0) {
                HttpUtil.showInfo(response, "设置成功");
            } else {
                HttpUtil.showError(response, "以下包设置失败:\n" + msg);
            }
        } catch (Exception e) {
            log.error(e.getMessage(), e);
            HttpUtil.showError(response, "设置失败:" + e.getMessage());
        }

    }

}
