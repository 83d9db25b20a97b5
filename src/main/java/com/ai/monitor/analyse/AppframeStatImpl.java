/*
 * Turns optional filter arguments into a SQL condition string and a map of named bind values, then
 * passes both to the IAppframeStatDAO service, which runs the query and returns typed rows. Each
 * method starts from "1 = 1" so that each later filter can be appended as " and ..." no matter
 * which filters came before. Any argument that is null, empty or whitespace adds no filter. Text
 * and date filters are bound by name. The statType and hashCode lists are placed directly into an
 * IN clause, so they must first match a pattern or the call throws IllegalArgumentException.
 */
package com.ai.monitor.analyse;

import com.ai.appframe2.service.ServiceFactory;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;

/**
 * 实现接口
 */
public class AppframeStatImpl implements IAppframeStat {
  // Comma-separated list of plain or single-quoted tokens, inlined into an IN clause
  private static final Pattern STAT_TYPE_LIST = Pattern.compile("^\\s*'?[\\w.\\-]+'?(\\s*,\\s*'?[\\w.\\-]+'?)*\\s*$");
  // Comma-separated list of numeric hash codes, inlined into an IN clause
  private static final Pattern HASH_CODE_LIST = Pattern.compile("^\\s*-?\\d+(\\s*,\\s*-?\\d+)*\\s*$");

  /**
   * Builds the server view condition. For example, serverId "app1" and statType "'A','B'" give " 1
   * = 1  and server_id like :arg0  and stat_type in ('A','B')" with arg0 bound to "%app1%". With
   * every filter blank, the condition is only " 1 = 1 ", so every row matches. The order1 and
   * order2 arguments go to the DAO unchanged.
   */
  @SuppressWarnings("unchecked")
  public IAppframeStatSelectByServerIdValue[] qryByServerId(String serverId, String statType,
      String statName, String startDate, String endDate, String order1, String order2) throws Exception {
    IAppframeStatSelectByServerIdValue[] values = new IAppframeStatSelectByServerIdValue[0];
    StringBuffer sb = new StringBuffer();
    Map param = new HashMap();
    sb.append(" 1 = 1 ");
    if(StringUtils.isNotBlank(serverId)){
    	sb.append(" and server_id like :arg0 ");
    	// The % on both sides makes this a substring match, so "app" also finds "app10".
    	param.put("arg0", "%" +  serverId +  "%");
    }
    if(StringUtils.isNotBlank(statType)){
    	// The list is spliced into the SQL text instead of being bound, so it must be a comma list
    	// of word, dot or dash tokens, each optionally quoted. "A, 'B'" passes; "A,,B" throws
    	// before any SQL is built.
    	if(!STAT_TYPE_LIST.matcher(statType).matches()){
    		throw new IllegalArgumentException("Invalid statType: " + statType);
    	}
    	sb.append(" and stat_type in ("+statType+")");
    }
    if(StringUtils.isNotBlank(statName)){
    	sb.append(" and stat_name like :arg2 ");
    	param.put("arg2", "%" +  statName +  "%");
    }
    if(StringUtils.isNotBlank(startDate)){
    	// The date must be text in the yyyy-mm-dd hh24:mi:ss form given to to_date. The start
    	// bound tests start_time and the end bound tests end_time, and both bounds are inclusive.
    	sb.append(" and start_time >= to_date( :arg3 ,'yyyy-mm-dd hh24:mi:ss') ");
    	param.put("arg3", startDate);
    }
    if(StringUtils.isNotBlank(endDate)){
    	sb.append(" and end_time <= to_date( :arg4 ,'yyyy-mm-dd hh24:mi:ss') ");
    	param.put("arg4", endDate);
    }
    
    // The DAO is looked up from ServiceFactory by interface name on every call.
    IAppframeStatDAO dao=(IAppframeStatDAO)ServiceFactory.getService("com.ai.monitor.analyse.IAppframeStatDAO");
    values=dao.qryByServerId(sb.toString(),param,order1,order2);
    return values;
  }
  
  /**
   * Builds the same condition as qryByServerId but without the server_id filter, keeping the bind
   * names arg2 to arg4. The result comes from the DAO's qryByType.
   */
  @SuppressWarnings("unchecked")
  public IAppframeStatSelectByServerIdValue[] qryByType(String serverId, String statType,
	      String statName, String startDate, String endDate, String order1, String order2) throws Exception{
	  IAppframeStatSelectByServerIdValue[] values =new IAppframeStatSelectByServerIdValue[0] ;
	    StringBuffer sb = new StringBuffer();
	    Map param=new HashMap();
	    sb.append(" 1 = 1 ");
	    if(StringUtils.isNotBlank(statType)){
	    	if(!STAT_TYPE_LIST.matcher(statType).matches()){
	    		throw new IllegalArgumentException("Invalid statType: " + statType);
	    	}
	    	sb.append(" and stat_type in ("+statType+")");
	    }
	    if(StringUtils.isNotBlank(statName)){
	    	sb.append(" and stat_name like :arg2 ");
	    	param.put("arg2", "%" +  statName +  "%");
	    }
	    if(StringUtils.isNotBlank(startDate)){
	    	sb.append(" and start_time >= to_date( :arg3 ,'yyyy-mm-dd hh24:mi:ss') ");
	    	param.put("arg3", startDate);
	    }
	    if(StringUtils.isNotBlank(endDate)){
	    	sb.append(" and end_time <= to_date( :arg4 ,'yyyy-mm-dd hh24:mi:ss') ");
	    	param.put("arg4", endDate);
	    }
	    
	    IAppframeStatDAO dao=(IAppframeStatDAO)ServiceFactory.getService("com.ai.monitor.analyse.IAppframeStatDAO");
	    values=dao.qryByType(sb.toString(),param,order1,order2);
	    return values;
  }
  
  /**
   * Builds the chart condition from an optional IN list of name hash codes and an end_time window;
   * both date bounds test end_time. sDate and T are passed to the DAO separately, alongside the
   * condition and the bound values.
   */
  @SuppressWarnings("unchecked")
  public IStatChartByServerIdValue[] getData1(String hashCode, String sDate, String eDate, String type, long T) throws Exception{
	  IStatChartByServerIdValue[] values =new IStatChartByServerIdValue[0] ;
	    StringBuffer sb = new StringBuffer();
	    Map param=new HashMap();
	    sb.append(" 1 = 1 ");
	    if(StringUtils.isNotBlank(hashCode)){
	    	// Only comma-separated signed integers pass, such as "12, -34". Input like "12,a" or a
	    	// trailing comma throws IllegalArgumentException.
	    	if(!HASH_CODE_LIST.matcher(hashCode).matches()){
	    		throw new IllegalArgumentException("Invalid hashCode: " + hashCode);
	    	}
	    	sb.append(" and name_hash_code in ("+hashCode+") ");
	    }
	    if(StringUtils.isNotBlank(sDate)){
	    	// Here the bind names are arg1 and arg2, not arg3 and arg4 as in the query methods.
	    	// The keys put into param must match these placeholders.
	    	sb.append(" and end_time >= to_date( :arg1 ,'yyyy-mm-dd hh24:mi:ss') ");
	    	param.put("arg1", sDate);
	    }
	    if(StringUtils.isNotBlank(eDate)){
	    	sb.append(" and end_time <= to_date( :arg2 ,'yyyy-mm-dd hh24:mi:ss') ");
	    	param.put("arg2", eDate);
	    }
	    
	    IAppframeStatDAO dao=(IAppframeStatDAO)ServiceFactory.getService("com.ai.monitor.analyse.IAppframeStatDAO");
	    values=dao.getData1(sb.toString(),param,sDate,T);
	    return values;
  }
  
  /**
   * Uses the same condition as getData1, but reads the result from the DAO's getData2 as
   * IStatChartByTypeValue rows.
   */
  @SuppressWarnings("unchecked")
  public IStatChartByTypeValue[] getData2(String hashCode, String sDate, String eDate, String type, long T) throws Exception{
	  IStatChartByTypeValue[] values =new IStatChartByTypeValue[0] ;
	    StringBuffer sb = new StringBuffer();
	    Map param=new HashMap();
	    sb.append(" 1 = 1 ");
	    if(StringUtils.isNotBlank(hashCode)){
	    	if(!HASH_CODE_LIST.matcher(hashCode).matches()){
	    		throw new IllegalArgumentException("Invalid hashCode: " + hashCode);
	    	}
	    	sb.append(" and name_hash_code in ("+hashCode+") ");
	    }
	    if(StringUtils.isNotBlank(sDate)){
	    	sb.append(" and end_time >= to_date( :arg1 ,'yyyy-mm-dd hh24:mi:ss') ");
	    	param.put("arg1", sDate);
	    }
	    if(StringUtils.isNotBlank(eDate)){
	    	sb.append(" and end_time <= to_date( :arg2 ,'yyyy-mm-dd hh24:mi:ss') ");
	    	param.put("arg2", eDate);
	    }
	    
	    IAppframeStatDAO dao=(IAppframeStatDAO)ServiceFactory.getService("com.ai.monitor.analyse.IAppframeStatDAO");
	    values=dao.getData2(sb.toString(),param,sDate,T);
	    return values;
  }

}
