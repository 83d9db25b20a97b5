/*
 * Decides, for each data source, whether the current process may connect and which statement
 * timeout in seconds applies, using the app-db-limit configuration. The first getInstance call
 * runs initial(). initial() reads the appframe.ServerName system property, picks the matching app
 * element (falling back to one named defaultAppName) and fills a static map from upper-cased data
 * source names to timeouts. After that, isAllowConnectDB and getStatementQueryTimeout only read
 * that map, the switch and the default timeout. Without a process name or a matching app element,
 * the switch is off and every data source is allowed.
 */
package com.ai.appframe2.transaction.dbconnmanager;

import com.ai.appframe2.common.ProConfigManager;
import com.ai.appframe2.util.XmlUtil;

import java.io.InputStream;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.math.NumberUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.dom4j.Element;

/**
 * @file DBLimitFactory.java
 * @description 根据当前进程的配置文件中数据库配置的资源要求<br>
 *              决定当前事务中是否允许该DB的连接，及DB的操作超时时间<br>
 */

public class DBLimitFactory {

	/**
	 * 日志
	 */
	private static transient Log log = LogFactory.getLog(DBLimitFactory.class);

	/**
	 * 当前进程名称
	 */
	private static String currentProcessName = null;

	/**
	 * 当前进程DS上的连接的限制 key=DS<br/>
	 * VALUE= Timeout 单位为秒
	 */
	private static HashMap MAP_DATASOURCE_LIMIT = new HashMap();

	/**
	 * 总开关
	 */
	private static boolean isDBLimit = true;

	/**
	 * 默认超时时间
	 */
	private static int defaultTimeout = 0;

	/**
	 * 类实例
	 */
	private static DBLimitFactory instance = null;

	/**
	 * 私有化类
	 */
	private DBLimitFactory() {
		initial();
	}

	/**
	 * 得到实例
	 */
	public static synchronized DBLimitFactory getInstance() {
		if (instance == null) {
			instance = new DBLimitFactory();
		}
		return instance;
	}

	/**
	 * 是否允许连接指定DB
	 * 
	 * @param dbSourceName
	 *            数据源名称
	 * @return
	 * @throws SQLException
	 */
	public boolean isAllowConnectDB(String dbSourceName) throws SQLException {

		// 如果总开关是false，则不受限制
		if (!isDBLimit) {
			// With the switch off no name is looked at, so even a null dbSourceName is allowed
			// here.
			return true;
		}

		// The lookup upper-cases the name but does not trim it, so "crm" matches an entry
		// configured as " Crm ", while " crm" does not. dbSourceName must be non-null on this
		// path.
		return MAP_DATASOURCE_LIMIT.containsKey(dbSourceName.toUpperCase());
	}

	/**
	 * 得到操作超时配置时间
	 * 
	 * @param dbSourceName
	 *            数据源名称
	 * @return
	 */
	public int getStatementQueryTimeout(String dbSourceName) {

		// 从map中取出该DB连接对应的数值
		Integer queryTimeout = (Integer) MAP_DATASOURCE_LIMIT.get(dbSourceName
				.toUpperCase());
		// Example: with <db name="crm" timeout="30"/>, "crm" maps to 30, and any source not listed
		// gets defaultTimeout, which is 0 unless configured. This method does not consult the
		// switch.
		if (queryTimeout != null) {
			return queryTimeout;
		} else {
			// 使用全局的超时时间
			return defaultTimeout;
		}
	}

	/**
	 * 得到当前进程名称
	 * 
	 * @return String
	 */
	public String getCurrentProcessName() {
		return currentProcessName;
	}

	/**
	 * 初始化程序 获取当前进程名称后，将配置缓存之
	 */
	private synchronized void initial() {

		currentProcessName = System.getProperty("appframe.ServerName");

		// A property that is unset or only whitespace turns the switch off and leaves the map
		// empty, so every timeout lookup then returns the default of 0.
		if (currentProcessName == null
				|| currentProcessName.trim().equals("")) {
			isDBLimit = false;
			return;
		}

		try {

			// 根据当前进程名得到配置文件中的配置
			Element currentProcessElement = getProcessConfigElement(currentProcessName);

			// 如果没有读到对应项目的配置,则使用defaultAppName
			if (currentProcessElement == null) {
				currentProcessElement = getProcessConfigElement("defaultAppName");
			}

			if (currentProcessElement == null) {
				isDBLimit = false;
				return;
			}

			// 读取DBLimit属性
			String dblimitValue = currentProcessElement.attributeValue("dblimit");

			// 如果指定false 不做数据库连接资源控制
			if (dblimitValue != null
					&& dblimitValue.trim().equalsIgnoreCase("false")) {
				// This turns off only the permission check; the db entries below are still loaded,
				// so their timeouts keep applying.
				isDBLimit = false;
			}

			// 读取超时时间属性 单位：秒
			String defaultTimeoutValue = currentProcessElement
					.attributeValue("defaultTimeout");

			// isNumeric rejects signs and decimal points, so a value such as "-5" or "2.5" leaves
			// the default unchanged.
			if (defaultTimeoutValue != null
					&& StringUtils.isNumeric(defaultTimeoutValue)) {
				defaultTimeout = NumberUtils.toInt(defaultTimeoutValue, defaultTimeout);
			}

			// 读取所有Ds的配置项
			List dbList = currentProcessElement.elements("db");

			// defaultTimeout is already set at this point, so an entry without a numeric timeout
			// takes it. For example, defaultTimeout="20" with <db name="a"/> stores "A" mapped to
			// 20.
			for (int i = 0; i < dbList.size(); i++) {

				Element dbElement = (Element) dbList.get(i);

				// 读取数据源名字
				String dbSourceName = dbElement.attributeValue("name");
				// Entries without a name are skipped. A later entry with the same trimmed,
				// upper-cased name replaces an earlier one.
				if (dbSourceName == null || dbSourceName.trim().equals("")) {
					continue;
				}

				// 超时时间，使用defaultTimeout为默认时间
				int dbTimeOut = defaultTimeout;

				// 读取超时时间属性
				String timeout = dbElement.attributeValue("timeout");
				if (timeout != null && StringUtils.isNumeric(timeout)) {
					dbTimeOut = NumberUtils.toInt(timeout, dbTimeOut);
				}

				// 登记到Map中
				MAP_DATASOURCE_LIMIT.put(dbSourceName.trim().toUpperCase(),
						new Integer(dbTimeOut));
			}

		} catch (Throwable e) {
			// A failure stops loading. Entries and settings read so far are kept. A timeout that
			// is empty or too large for int is no failure: the entry takes the default.
			log.error("加载ProConfig.xml中的app-db-limit项出错", e);
		}
	}

	/**
	 * 得到当前进程在配置文件中的配置
	 * 
	 * @param currentAppName
	 * @return Element
	 */
	private Element getProcessConfigElement(String currentAppName)
			throws Exception {

		// Each call fetches and parses the configuration anew, so the defaultAppName fallback
		// reads it a second time.
		InputStream in = ProConfigManager.getConfigKind("app-db-limit");
		if (in == null) {
			return null;
		}

		// 得到配置文件
		Element root;
		try {
			root = XmlUtil.parseXml(in);
		} finally {
			// The stream is closed whether or not parsing succeeds.
			in.close();
		}

		// 得到所有配置
		List appList = root.elements("app");

		/**
		 * *读到当前进程的配置
		 */
		Element currentProcessConfig = null;

		for (int i = 0; i < appList.size(); i++) {

			Element appElement = (Element) appList.get(i);
			String appName = appElement.attributeValue("name");

			// The match ignores case and uses the trimmed requested name. An app element without a
			// name attribute never matches, and the first match wins.
			if (currentAppName.trim().equalsIgnoreCase(appName)) {

				currentProcessConfig = appElement;
				break;
			}
		}

		return currentProcessConfig;
	}
}
