package com.ai.appframe2.common;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A thread local that the framework can clear for the current thread at the end of a request
 * (SessionManager.clearThreadLocals).
 */
public class AIThreadLocal extends ThreadLocal {
  private static final List s_all = new ArrayList();

  public AIThreadLocal() {
    synchronized (s_all) {
      s_all.add(new WeakReference(this));
    }
  }

  /**
   * Removes the current thread's value of every AIThreadLocal.
   */
  public static void clearAll() {
    synchronized (s_all) {
      for (Iterator it = s_all.iterator(); it.hasNext();) {
        ThreadLocal tl = (ThreadLocal) ((WeakReference) it.next()).get();
        if (tl == null) {
          it.remove();
        } else {
          tl.remove();
        }
      }
    }
  }
}
