/*
 * Turns a Date, or a yyyy-MM-dd string, into its two-digit month from 01 to 12, so a July value
 * gives 07 whatever its year.
 */
package com.ai.appframe2.subtable.function;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 以月01-12分表
 * @see 支持日期格式或者 yyyy-MM-dd格式的字符串
 */
public class MMFunctionImpl implements ISubTableFunction {

  public String convert(Object value) throws Exception {
    String rtn = null;
    DateFormat objDateFormat = new SimpleDateFormat("MM"); // 日期格式：MM
    if (value instanceof Date) {
      rtn = objDateFormat.format(value);
    }
    else if (value instanceof String) {
      SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd");
      // A string that does not start with a yyyy-MM-dd date throws ParseException; lenient parsing
      // rolls over out-of-range fields.
      Date date = dateTimeFormat.parse((String) value);
      rtn = objDateFormat.format(date);
    }
    else {
      // A null value also lands here, since instanceof is false for null.
      throw new Exception("参数类型必须为日期类型，或者(yyyy-MM-dd)格式的字符串");
    }
    return rtn;
  }

}
