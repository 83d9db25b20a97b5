/*
 * Reads each "center" child element of the supplied configuration and passes its context,
 * region-id and real-context attributes to CenterServerContextMapping.addContext. setConfigData
 * must be called before initial, because initial reads configData directly. An error while
 * registering one entry is logged and the loop goes on to the next entry, so one bad entry does
 * not stop the others.
 */
package com.ai.appframe2.multicenter;

import com.ai.appframe2.module.ModuleInitial;

import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.dom4j.Element;

/**
 * 容器中心化Servlet上下文映射管理
 * 当容器中心化，所有的Servlet上下文均需要进行映射，此类的initial方法
 * 将读取配置文件中的配置，并根据配置文件生成上下文映射对象。
 */
public class ServerContextCenterInitial implements ModuleInitial {

	private static transient Log log = LogFactory
			.getLog(ServerContextCenterInitial.class);

	Element configData;

	public void setConfigData(Element configData) {
		this.configData = configData;
	}

	public ServerContextCenterInitial() {
	}

	/* (non-Javadoc)
	 * @see com.ai.appframe2.module.ModuleInitial#initial()
	 * 
	 * dom结构:
	 *  <center use="" context="" region-id="" real-context="" />
	 */
	public void initial() {
		List list = configData.elements("center");
		if (list != null && list.size() > 0) {
			for (int i = 0; i < list.size(); i++) {
				Element e = (Element) list.get(i);
				String isUse = e.attributeValue("use");
				// A missing or blank use attribute counts as enabled, and only "false" in any
				// letter case skips the entry; for example use="FALSE" is skipped, but use="no" is
				// still registered.
				if (isUse != null && isUse.trim().length() > 0
						&& isUse.equalsIgnoreCase("false"))
					continue;
				String context = e.attributeValue("context");
				String regionId = e.attributeValue("region-id");
				String realContext = e.attributeValue("real-context");
				try {
					// 登记上下文映射
					CenterServerContextMapping.addContext(context, regionId,
							realContext);
				} catch (Throwable t) {
					log.error(t.getMessage(), t);
				}
			}
		}
	}
}
