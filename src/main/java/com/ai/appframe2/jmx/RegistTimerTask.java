/*
 * Timer job, scheduled by MBeanManager.initial, that re-registers this JVM through AIRootConfig.
 */
package com.ai.appframe2.jmx;

import com.ai.appframe2.common.AIRootConfig;
import com.ai.appframe2.common.JVM;

import java.util.TimerTask;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

class RegistTimerTask extends TimerTask{
    private static transient Log log = LogFactory.getLog(RegistTimerTask.class);
	@Override
	public void run() {
		try{
			AIRootConfig.getInstance().register(JVM.getJVMInstance());
		}catch(Exception ex){
			// The Exception is logged, not thrown, so the Timer thread survives and the next run
			// still happens.
			log.error("向服务器注册失败：" + ex.getMessage());
		}
	}

}
