package com.ai.appframe2.multicenter;

import com.ai.appframe2.common.AIRootConfig;

import java.io.InputStream;
import java.util.Properties;

/**
 * The ICenter of route type "regionid": the center of a region id, from region-center.properties
 * (region id = center id).
 */
public class RegionIdCenterImpl implements ICenter {
	public static final String CONFIG_FILE = "region-center.properties";

	private final Properties regionCenters = new Properties();

	public RegionIdCenterImpl() throws Exception {
		InputStream in = AIRootConfig.getConfigInfo(CONFIG_FILE);
		if (in == null) {
			throw new Exception("没有找到区域中心配置文件：" + CONFIG_FILE);
		}
		try {
			regionCenters.load(in);
		} finally {
			in.close();
		}
	}

	/**
	 * The center of the region; a region without a center throws.
	 */
	public ICenterInfo getCenterByValue(String value) throws Exception {
		String center = value == null ? null : regionCenters.getProperty(value.trim());
		if (center == null) {
			throw new Exception("区域" + value + "没有对应的中心");
		}
		return new CenterInfo(center.trim(), value.trim());
	}
}
