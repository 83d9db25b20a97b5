package com.ai.appframe2.listdatasource;

import com.ai.appframe2.common.ListDataSourceInterface;
import com.ai.appframe2.common.ListSourcePara;
import com.ai.appframe2.common.Util;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringEscapeUtils;

/**
 * The list-source factory (SessionManager.getListSrcFactory()): loads each .ds once, lists its
 * values (the options of a static source, or what its function or service returns), and writes
 * them as the options of a select.
 */
public class ListDataSourceFactory {
	private static ListDataSourceFactory s_instance = new ListDataSourceFactory();
	private Map m_sources = new HashMap();

	public static ListDataSourceFactory getInstance() {
		return s_instance;
	}

	public synchronized ListDataSourceInterface getListDataSource(String aName) {
		ListDataSourceInterface ds = (ListDataSourceInterface) m_sources.get(aName);
		if (ds == null) {
			ds = new UIDataSourceImpl(aName, true);
			m_sources.put(aName, ds);
		}
		return ds;
	}

	/** Static sources give {value, text} pairs; function and service sources what they return. */
	public Object getDataSourceObject(String aName, HashMap paras) throws Exception {
		ListDataSourceInterface ds = getListDataSource(aName);
		String type = ds.getDataSetType();
		if (UIDataSourceInterface.DS_TYPE_FUNCTION.equalsIgnoreCase(type)) {
			return ds.executeFunction(paras);
		}
		if (UIDataSourceInterface.DS_TYPE_SERVICE.equalsIgnoreCase(type)) {
			return ds.executeService(paras);
		}
		if (!UIDataSourceInterface.DS_TYPE_STATIC.equalsIgnoreCase(type)) {
			throw new Exception("不支持的枚举数据源类型:" + type + "(" + aName + ")");
		}
		Object[][] options = new Object[ds.getOptListLength()][];
		for (int i = 0; i < options.length; i++) {
			options[i] = new Object[] { ds.getOptListValue(i), ds.getOptListText(i) };
		}
		return options;
	}

	/**
	 * The options of a select over the data, the selected value marked; with hasNull an empty
	 * option (value nullId, text nullText) comes first.
	 */
	public String getStaticOutputByObj(String aName, String selName, String selectedValue, Object obj, boolean hasNull,
			String nullId, String nullText) throws Exception {
		ListDataSourceInterface ds = getListDataSource(aName);
		String textAttr = ds.getTextAttrLength() > 0 ? ds.getTextAttr(0) : "";
		CashedObject data = CashedObjectFactory.getInstance(obj, ds.getValueAttr(), textAttr);
		StringBuffer sb = new StringBuffer();
		if (hasNull) {
			sb.append(option(nullId, nullText, selectedValue));
		}
		for (int i = 0; i < data.count(); i++) {
			sb.append(option(String.valueOf(data.getId(i)), String.valueOf(data.getText(i)), selectedValue));
		}
		return sb.toString();
	}

	private static String option(String value, String text, String selectedValue) {
		return "<option value='" + Util.checkAndTransStr(value) + "'"
				+ (value != null && value.equals(selectedValue) ? " selected" : "") + ">"
				+ Util.checkAndTransStr(text) + "</option>";
	}

	public String getDynamicOutput(String aName, String selName, String selectedValue, ListSourcePara[] paras) {
		return getDynamicOutput(aName, "N", null, selName, selectedValue, paras);
	}

	/**
	 * A script that has the page fill the select from the source, passing each parameter's name,
	 * kind and value.
	 */
	public String getDynamicOutput(String aName, String hasNull, String nullId, String selName, String selectedValue,
			ListSourcePara[] paras) {
		StringBuffer sb = new StringBuffer("<script>ListDataSource_fill('" + js(selName) + "','" + js(aName) + "','"
				+ js(hasNull) + "','" + js(nullId) + "','" + js(selectedValue) + "',[");
		for (int i = 0; paras != null && i < paras.length; i++) {
			sb.append(i > 0 ? "," : "").append("['" + js(paras[i].getName()) + "','" + js(paras[i].getType()) + "','"
					+ js(paras[i].getValue()) + "']");
		}
		return sb.append("]);</script>").toString();
	}

	private static String js(String s) {
		return s == null ? "" : StringEscapeUtils.escapeJavaScript(s);
	}
}
