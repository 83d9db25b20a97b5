/*
 * Maps a logical data source name plus a center id to a real data source name, held in cache maps
 * under keys of the form source_$_centerId. Setup code fills the maps through addDataSource.
 * getDataSourceName translates a name using the center on top of the current thread's
 * CenterFactory stack. The two getAll methods scan the keys by prefix and cache their result
 * arrays per source.
 */
package com.ai.appframe2.multicenter;

import com.ai.appframe2.common.ServiceManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 多中心数据源映射
 */
public class CenterDataSourceMapping {
	// 日志记录
	private static transient Log log = LogFactory
			.getLog(CenterDataSourceMapping.class);
	// 数据源中心信息  key=数据源_$_中心ID value=实际数据源
	private static final Map DATA_SOURCE = ServiceManager.getCacheManager()
			.getMap("CenterFactory_DATA_SOURCE");
	// 数据源中心信息  key=数据源 value1=实际数据源
	private static Map DATA_SOURCE_ALL = null;
	/**
	 * Created on first use, like DATA_SOURCE_ALL, and holds an array of center ids per source.
	 */
	private static Map DATA_CENTER_ALL = null;
	// 中心ID列表
	private static Map CENTER_LIST = ServiceManager.getCacheManager().getMap(
			"CenterFactory_DATA_CENTERID_LIST");

	/**
	 * CENTER_LIST is used as a set, so a center added for several sources is kept once.
	 */
	public synchronized static void addDataSource(String source, String centerId,
			String realSource) {
		DATA_SOURCE.put(getSourceKey(source,centerId), realSource);
		CENTER_LIST.put(centerId,centerId);
	}

	// 获取数据源所有的中心
	public static String[] getCenterIds() {
		return (String[]) CENTER_LIST.keySet().toArray(new String[] {});
	}

	// 根据中心标识取得实际的数据源
	public static String getDataSourceName(String source) {
		/**
		 * 根据数据源和中心ID转换数据源
		 * 逻辑：
		 * 1、获取当前中心ID，没找到就直接返回当前数据源
		 * 2、根据数据源和中心ID获取所转换后的数据源
		 */
		String realName = source;
		// With no center pushed, or no mapping for the pair, the name comes back unchanged; for
		// example, center c1 and an entry db_$_c1 to db1 turn db into db1.
		ICenterInfo centerInfo = CenterFactory.peekCenterInfo();
		if (centerInfo != null) {
			String center = centerInfo.getCenter();
			String key = getSourceKey(source, center);
			Object obj = DATA_SOURCE.get(key);
			if (obj != null) {
				realName = (String) obj;
			}
		}
		if (log.isDebugEnabled()) {
			log.debug("数据源转换：" + source + " -->" + realName);
		}
		return realName;
	}

	public static String[] getAllDataSource(String source){
		if(DATA_SOURCE_ALL == null){
			DATA_SOURCE_ALL = ServiceManager.getCacheManager()
				.getMap("CenterFactory_DATA_SOURCE_ALL");
		}
		Object obj = DATA_SOURCE_ALL.get(source);
		if(obj == null){
			List list = new ArrayList();
			Set keySet = DATA_SOURCE.keySet();
			// The prefix ends with the separator, so source db matches db_$_c1 but not dbx_$_c1.
			String sourceKey = getSourceKey(source,"");
			Iterator it = keySet.iterator();
			while(it.hasNext()){
				String key = (String)it.next();
				if(key.indexOf(sourceKey)==0){
					list.add((String)DATA_SOURCE.get(key));
				}
			}
			obj = (String[])list.toArray(new String[] {});
			// Once cached, this array is returned as is on later calls, even after more mappings
			// are added.
			DATA_SOURCE_ALL.put(source,obj);
		}
		return (String[]) obj;
	}
	
	public static String[] getAllCenterByDataSource(String source){
		if(DATA_CENTER_ALL == null){
			DATA_CENTER_ALL = ServiceManager.getCacheManager()
				.getMap("CenterFactory_DATA_CENTER_ALL");
		}
		Object obj = DATA_CENTER_ALL.get(source);
		if(obj == null){
			List list = new ArrayList();
			Set keySet = DATA_SOURCE.keySet();
			String sourceKey = getSourceKey(source,"");
			Iterator it = keySet.iterator();
			while(it.hasNext()){
				String key = (String)it.next();
				if(key.indexOf(sourceKey)==0){
					// getCenterId takes the text after the first separator, so db_$_c1 gives c1.
					list.add(getCenterId(key));
				}
			}
			obj = (String[])list.toArray(new String[] {});
			DATA_CENTER_ALL.put(source,obj);
		}
		return (String[]) obj;
	}
	
	private static String getSourceKey(String source,String centerId){
		return source + "_$_" + centerId;
	}
	
	private static String getCenterId(String key){
		return key.substring(key.indexOf("_$_")+3);
	}
}
