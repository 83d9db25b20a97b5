/*
 * Module hook that passes its configuration element to the CacheFactory singleton. setConfigData
 * must come first, and a missing configuration or a failed init is only logged, never rethrown.
 */
package com.ai.appframe2.cache;

import com.ai.appframe2.module.ModuleInitial;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.dom4j.Element;

public class CacheInitial implements ModuleInitial {
	private static transient Log log = LogFactory.getLog(CacheInitial.class);

	Element configData;

	public void setConfigData(Element configData) {
		this.configData = configData;
	}

	public void initial() {
		CacheFactory factory = CacheFactory.getInstance();
		try {
			factory.init(configData);
		} catch (Exception e) {
			log.error("缓存模块加载失败:" + e.getMessage(), e);
		}
	}

}
