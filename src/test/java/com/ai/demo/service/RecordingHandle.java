/*
 * Records each phase the proxy reports to this handler (before, ok, after and exception) in one
 * shared static list. Each entry carries the statement of the call that CallManager holds at that
 * moment, so a test can read back both the order of the phases and which call was current for
 * each.
 */
package com.ai.demo.service;

import com.ai.appframe2.monitor.CallInfo;
import com.ai.appframe2.monitor.CallManager;
import com.ai.appframe2.service.proxy.AOPHandle;
import com.ai.appframe2.service.proxy.BaseProxy;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * A listener that records each phase it sees, with the call CallManager holds at that moment.
 */
public class RecordingHandle implements AOPHandle {
  /**
   * Static and shared by every instance. Nothing here clears it, so a test empties it before it
   * reads it.
   */
  public static final List<String> EVENTS = new ArrayList<String>();

  private static void add(String phase, Method method) {
    CallInfo call = CallManager.peekCall();
    // An entry reads phase:methodName:statement, for example before:echo:null when peekCall
    // returns null.
    EVENTS.add(phase + ":" + method.getName() + ":" + (call == null ? null : call.getStatement()));
  }

  public void handleBefore(CallInfo statement, BaseProxy obj, Method method, Object[] args, long runTime) {
    add("before", method);
  }

  public void handleOK(CallInfo statement, BaseProxy obj, Method method, Object[] args, Object returnObj, long runTime, long finishTime) {
    add("ok", method);
  }

  public void handleAfter(CallInfo statement, BaseProxy obj, Method method, Object[] args, Object returnObj, Throwable exception, long runTime, long finishTime) {
    add("after", method);
  }

  public void handleException(CallInfo statement, BaseProxy obj, Method method, Object[] args, Throwable exception, long runTime, long finishTime) {
    add("exception", method);
  }
}
