/*
 * Holds a per-thread monitoring switch and looks up a file's revision record in the version.info
 * resource written by FileVersionTask4CVS.
 */
package com.ai.appframe2.monitor;

import com.ai.appframe2.common.AIThreadLocal;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.log4j.Logger;

public class MonitorUtil {
    private static transient Logger log = Logger.getLogger(MonitorUtil.class);
    
    private static ThreadLocal monitorThreadLocal = new AIThreadLocal();

    /**
     * 设置对象的监控性
     *
     * @param monitorFlag 为<b>true</b>时表示可监控
     */
    public static void setMonitoring(boolean monitorFlag) {
        // The boolean is autoboxed to Boolean, which isMonitoring unboxes.
        monitorThreadLocal.set(monitorFlag);
    }

    /**
     * 判断对象是否可被监控
     *
     * @return 返回对象是否可被监控
     */
    public static boolean isMonitoring() {
    	Boolean monitorFlag = (Boolean) monitorThreadLocal.get();
    	if(monitorFlag != null) {
    		return ((Boolean) monitorFlag).booleanValue();
    	}
        // A thread that never set the flag counts as monitored.
        return true;
    }
    
    public static FileVersionInfo getFileVersion(String fileName) {
    	try {
    		InputStream in = MonitorUtil.class.getClassLoader().getResourceAsStream(FileVersionTask4CVS.VERSIONFILE);
    		// No version.info on the class path gives null, as does a name found on no line.
    		if (in == null) {
    			return null;
    		}
    		BufferedReader reader = new BufferedReader(new InputStreamReader(in));
    		try {
    		String line;
    		while((line = reader.readLine()) != null){
    			// Substring match: the first line containing the name anywhere wins, so "A.java"
    			// also matches a line for "/x/BA.java".
    			if(line.indexOf(fileName) > -1){
    				// The -1 limit keeps an empty trailing tag, so lines written by the task give
    				// four entries.
    				String[] infos = line.split("\\|", -1);
    				FileVersionInfo fInfo = new FileVersionInfo(infos[0], infos[1], infos[2], infos[3]); 
    				return fInfo;
    			}
    		}
    		} finally {
    			reader.close();
    		}
    	}catch(IOException e) {
    		log.error("读取代码文件版本信息错误：", e);
    		return null;
    	}
    	return null;
    }
}
