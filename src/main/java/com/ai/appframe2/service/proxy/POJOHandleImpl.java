/*
 * Implements the AOPHandle callbacks by printing one console line for each stage of a proxied
 * call: before, ok, after and exception. Each line joins the method name, the proxy's service
 * name, the proxy's own toString and statement.getParent(), so a null statement or proxy throws
 * NullPointerException inside the callback. The args, return value and timing parameters are
 * accepted but never printed.
 */
package com.ai.appframe2.service.proxy;

import com.ai.appframe2.monitor.CallInfo;

import java.lang.reflect.Method;

public class POJOHandleImpl implements AOPHandle
{
    public void handleBefore(CallInfo statement,BaseProxy obj,Method method,
            Object[] args,long runTime)
    {
        System.out.println("POJOHandleImpl执行方法" + method.getName() + "（before）"
                + " of 服务（" + obj.getServiceName() + "）" + obj + " 调用者：" + statement.getParent() );
    }

    public void handleOK(CallInfo statement,BaseProxy obj,Method method,
            Object[] args,Object returnObj,long runTime,long finishTime)
    {
        System.out.println("POJOHandleImpl执行方法" + method.getName() + "（ok）"
                + "of 服务（" + obj.getServiceName() + "）" + obj + " 调用者：" + statement.getParent() );
    }

    public void handleAfter(CallInfo statement,BaseProxy obj,Method method,
            Object[] args,Object returnObj,Throwable exception,long runTime,long finishTime)
    {
        System.out.println("POJOHandleImpl执行方法" + method.getName() + "（after）"
                + " of 服务（" + obj.getServiceName() + "）" + obj + " 调用者：" + statement.getParent() );
    }
    
    public void handleException(CallInfo statement,BaseProxy obj,Method method,
            Object[] args,Throwable exception,long runTime,long finishTime)
    {
        // The stack trace goes to standard error first, then the summary line goes to standard
        // out.
        exception.printStackTrace();
        System.out.println("POJOHandleImpl执行方法" + method.getName() + "（exception）"
                + " of 服务（" + obj.getServiceName() + "）" + obj + " 调用者：" + statement.getParent() );
    }
}
