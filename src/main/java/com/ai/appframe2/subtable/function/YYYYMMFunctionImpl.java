/*
 * Turns a Date, or a yyyy-MM-dd string, into a six-digit year-and-month key, so each month of each
 * year maps to its own sub-table.
 */
package com.ai.appframe2.subtable.function;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 按月分表
 * @see 支持日期格式或者 yyyy-MM-dd格式的字符串
 */
public class YYYYMMFunctionImpl implements ISubTableFunction {

	public String convert(Object value) throws Exception {
		String rtn = null;
		// A string value of the form yyyy-07-dd comes out as yyyy07.
		DateFormat objDateFormat = new SimpleDateFormat("yyyyMM"); // 日期格式：yyyyMM
		if (value instanceof Date) {
			rtn = objDateFormat.format(value);
		} else if (value instanceof String) {
			SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd");
			Date date = dateTimeFormat.parse((String) value);
			rtn = objDateFormat.format(date);
		} else {
			// Null and any other type end here.
			throw new Exception("参数类型必须为日期类型，或者(yyyy-MM-dd)格式的字符串");
		}
		return rtn;
	}

}
