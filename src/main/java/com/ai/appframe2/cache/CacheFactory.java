/*
 * Builds and holds one registry of ICache instances from a dom4j configuration element. init turns
 * each child element into a cache and registers it by key, records any reload timer expression,
 * and loads the cache at once when init is true. The lookup methods find a cache by key, call
 * creatTimer, then delegate to it. creatTimer puts a ReloadTimerTask on the shared Timer at most
 * once per cache, and does nothing once the cache reports it is loaded.
 */
package com.ai.appframe2.cache;

import com.ai.appframe2.cache.impl.FunctionCacheImpl;
import com.ai.appframe2.cache.impl.PropertyFileCacheImpl;
import com.ai.appframe2.cache.impl.ServiceCacheImpl;
import com.ai.appframe2.module.ModuleFactory;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.dom4j.Element;

public class CacheFactory {
	private static transient Log log = LogFactory.getLog(CacheFactory.class);

	/**
	 * Volatile so that the double-checked creation in getInstance never hands another thread a
	 * partly built instance.
	 */
	private static volatile CacheFactory factory = null;

	private static final String CACHE_TYPE_FILE = "file";

	private static final String CACHE_TYPE_SERVICE = "service";

	private static final String CACHE_TYPE_CLASS = "class";

	private static final String CACHE_TYPE_FILE_XML = ".xml";

	private static final String CACHE_TYPE_FUNCTION = "function";

	// 缓存Map，用以存放缓存的信息
	private Map cacheMap = new HashMap();

	// 定时加载的缓存列表
	private Map cacheTimerMap = new HashMap();

	// 已设置定时加载的缓存
	private Map scheduledCacheMap = new HashMap();

	/**
	 * Created lazily inside the synchronized creatTimer. One Timer thread runs every
	 * ReloadTimerTask in turn.
	 */
	private static Timer reloadTimer = null;
	// 使模块初使化的类在缓存初使化之前执行
	static {
		ModuleFactory.initail();
	}

	private CacheFactory() {
	}

	public static CacheFactory getInstance() {
		// Double-checked locking: only the first callers take the lock, and the inner check stops
		// two instances being built.
		if (factory == null) {
			synchronized (CacheFactory.class) {
				if (factory == null) {
					factory = new CacheFactory();
				}
			}
		}
		return factory;
	}

	/**
	 * 根据配置数据初使化各个缓存
	 * 
	 * @param configData
	 *            缓存配置数据
	 */
	public void init(Element configData) throws Exception {
		// A missing configuration fails loudly rather than leaving an empty registry.
		if (configData == null) {
			throw new Exception("没有缓存配置数据");
		}
		// Each direct child is one cache definition. Its own children are passed to the cache's
		// init as its properties.
		List list = configData.elements();
		for (int i = 0; i < list.size(); i++) {
			Element eCache = (Element) list.get(i);
			String type = eCache.attributeValue("type");
			String key = eCache.attributeValue("key");
			String init = eCache.attributeValue("init");
			String timer = eCache.attributeValue("timer");
			try {
				// 读取各个缓存，并将缓存初使化
				String className = null;
				if (type != null && type.equalsIgnoreCase(CACHE_TYPE_FILE)) {
					// An .xml key is skipped and never registered, so later lookups of that key
					// throw. A null key fails here and is logged by the catch.
					if (key.endsWith(CACHE_TYPE_FILE_XML)) {
						log.error("默认不支持.xml文件的加载");
						continue;
					} else {
						className = PropertyFileCacheImpl.class.getName();
					}
				} else if (type != null
						&& type.equalsIgnoreCase(CACHE_TYPE_SERVICE)) {
					className = ServiceCacheImpl.class.getName();
				} else if (type != null
						&& type.equalsIgnoreCase(CACHE_TYPE_FUNCTION)) {
					className = FunctionCacheImpl.class.getName();
				} else {
					// 如果是类型直接指定的类，则直接加载
					className = key;
				}

				// For any other type the key is taken as a class name. That class must implement
				// ICache, or the cast fails and is logged below.
				ICache cacheClazz = (ICache) Class.forName(className)
						.newInstance();
				List eProperties = eCache.elements();
				cacheClazz.init(key, eProperties);
				// A duplicate key replaces the earlier cache.
				cacheMap.put(key, cacheClazz);
				// 缓存定时加载的属性，用以在真正初使化时创建定时器
				if (timer != null && !timer.equals("")) {
					cacheTimerMap.put(key, timer);
				}
				// creatTimer must run before loadData, because it returns early once isCacheLoaded
				// is true.
				if(StringUtils.isNotBlank(init)&&init.equalsIgnoreCase("true")){
					// 创建定时器，进行数据的定时重新加载
					creatTimer(cacheClazz);
					// 加载数据
					cacheClazz.loadData();
				}
			} catch (Throwable t) {
				// One failing cache is logged and the loop goes on to the next definition.
				log.error(key + "加载失败: " + t.getMessage(), t);
			}

		}

	}

	public boolean containsKey(String cacheKey, Object dataKey)
			throws Exception {
		ICache cacheClazz = (ICache) cacheMap.get(cacheKey);
		if (cacheClazz == null) {
			throw new Exception("没有" + cacheKey + "类型的缓存");
		} else {
			// Schedules reloading on first access for caches that were not loaded at startup.
			creatTimer(cacheClazz);
			return cacheClazz.containsKey(dataKey);

		}
	}

	public Map getDataMap(String cacheKey) throws Exception {
		ICache cacheClazz = (ICache) cacheMap.get(cacheKey);
		if (cacheClazz == null) {
			throw new Exception("没有" + cacheKey + "类型的缓存");
		} else {
			creatTimer(cacheClazz);
			return cacheClazz.getDataMap();
		}
	}

	public Object getData(String cacheKey, Object dataKey) throws Exception {
		ICache cacheClazz = (ICache) cacheMap.get(cacheKey);
		if (cacheClazz == null) {
			throw new Exception("没有" + cacheKey + "类型的缓存");
		} else {
			creatTimer(cacheClazz);
			return cacheClazz.getData(dataKey);
		}
	}

	/**
	 * 创建数据定时加载的定时器
	 */
	private synchronized void creatTimer(ICache cacheClazz) throws Exception {
		// The method is synchronized on the factory, so concurrent first accesses cannot put two
		// tasks on the timer for one cache.
		if (cacheClazz.isCacheLoaded()) {
			return;
		}
		String timer = (String) cacheTimerMap.get(cacheClazz.getCacheKey());
		// 如果未指定定时刷新则返回
		if (timer == null || timer.equals("")) {
			return;
		}
		if (scheduledCacheMap.containsKey(cacheClazz)) {
			return;
		}
		if (reloadTimer == null) {
			reloadTimer = new Timer();
		}
		// Fields must be separated by single spaces, because two spaces give an empty field and
		// break the count of five. Only minute and hour are used; day, month and weekday are
		// ignored.
		String[] timers = timer.split(" ");
		if (timers == null || timers.length != 5) {
			log.error("定时器配置格式错误，应该为: 分钟 小时 日期 月份 星期");
			return;

		} else {
			try {
				// 获得分钟间隔
				long period = 0;
				int minute = 0;
				int hour = 0;
				if (timers[0].indexOf("*/") == 0) {
					period = period + Long.parseLong(timers[0].substring(2));
				} else if (StringUtils.isNumeric(timers[0])) {
					minute = Integer.parseInt(timers[0]);
				}
				if (timers[1].indexOf("*/") == 0) {
					period = period
							+ Long.parseLong(timers[1].substring(2)) * 60;
				} else if (StringUtils.isNumeric(timers[1])) {
					hour = Integer.parseInt(timers[1]);
				}
				// With no interval, for example "30 2 * * *", the first run is tomorrow at 02:30
				// and then every 86,400,000 ms. It starts tomorrow even if today's time has not
				// yet passed.
				if (period == 0) {
					// 此处为指定小时和分钟执行
					period = 24 * 60 * 60 * 1000;
					Calendar calendar = Calendar.getInstance();
					calendar.add(Calendar.DATE, 1);
					calendar.set(Calendar.HOUR_OF_DAY, hour);
					calendar.set(Calendar.MINUTE, minute);
					calendar.set(Calendar.SECOND, 0);

					reloadTimer.schedule(new ReloadTimerTask(cacheClazz),
							calendar.getTime(), period);
				} else {
					// period按小时和分钟配置
					period = period * 60 * 1000;
					reloadTimer.schedule(new ReloadTimerTask(cacheClazz),
							period, period);
				}
				scheduledCacheMap.put(cacheClazz, timer);
			} catch (Throwable t) {
				log.error("设置缓存定时刷新器失败：" + t.getMessage(), t);
			}
		}

	}

	/**
	 * 定时重新加载数据task
	 * 
	 */
	class ReloadTimerTask extends TimerTask {
		ICache cacheClazz = null;

		public ReloadTimerTask(ICache cacheClazz) {
			this.cacheClazz = cacheClazz;
		}

		public void run() {
			// Catching everything keeps the task from throwing, since an uncaught exception in a
			// TimerTask cancels the whole Timer and stops every cache's reloads.
			try {
				log.info(cacheClazz.getCacheKey() + "开始重新加载。。。");
				cacheClazz.reloadData();
				log.info(cacheClazz.getCacheKey() + "重新加载结束。。。");
			} catch (Throwable t) {
				log.error(cacheClazz.getCacheKey() + "缓存定时刷新失败:"
						+ t.getMessage(), t);
			}
		}
	}
}
