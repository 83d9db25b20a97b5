/*
 * Builds aggregate SQL over the appframe_stat table and hands it, with a parameter map, to the
 * matching engine, which turns the result rows into value beans. Every query sums the call counts,
 * success counts and failure counts, and computes the average spend time as total spend time over
 * total calls. The two getData methods also assign each row a period number from its end_time
 * relative to sDate in steps of T seconds. The caller's condition is inserted after "where", and
 * any ordering text must pass checkOrder.
 */
package com.ai.monitor.analyse;

import java.util.Map;

public class AppframeStatDAOImpl implements IAppframeStatDAO
{
    public IAppframeStatSelectByServerIdValue[]  qryByServerId(String cond,Map paramMap,String order1,String order2)throws Exception
    {
        String sql = "select server_id,stat_name,name_hash_code,stat_type,stat_name,sum(success_num+fail_num) allnumber,sum(success_num) successnumber,sum(fail_num) failnumber,sum(spend_time)/sum(success_num+fail_num) spendtime from appframe_stat ";
        if(cond!=null&&!cond.equals("")) 
        	sql+=" where "+cond; 
        // order1 and order2 are joined and validated together. A null part becomes the text
        // "null", which the pattern rejects.
        sql +=  " group by server_id,stat_name,name_hash_code,stat_type,server_id " + checkOrder(order1+order2);
        return AppframeStatSelectByServerIdEngine.getBeansFromSql(sql,paramMap);
    }
    public IAppframeStatSelectByServerIdValue[]  qryByType(String cond,Map paramMap,String order1,String order2)throws Exception
    {
        String sql = "select stat_name,name_hash_code,stat_type,stat_name,sum(success_num+fail_num) allnumber,sum(success_num) successnumber,sum(fail_num) failnumber,sum(spend_time)/sum(success_num+fail_num) spendtime from appframe_stat ";
        if(cond!=null&&!cond.equals("")) 
        	sql+=" where "+cond; 
        sql +=  " group by stat_name,name_hash_code,stat_type " + checkOrder(order1+order2);
        return AppframeStatSelectByServerIdEngine.getBeansFromSql(sql,paramMap);
    }
    public IStatChartByServerIdValue[]  getData1(String cond,Map paramMap,String sDate,long T)throws Exception
    {
    	Long t = new Long(T);
    	// 转义单引号，防止日期串破坏SQL
    	String safeDate = sDate == null ? null : sDate.replace("'", "''");
    	// The period is ceil((end_time - start) * 86400 / T), since subtracting two dates gives
    	// days. For example, an end_time 90 s after the start with T = 60 gives ceil(1.5) = 2.
    	String sql = "select server_id,stat_name,sum(success_num+fail_num) allnumber,sum(success_num) successnumber,sum(fail_num) failnumber,sum(spend_time)/sum(success_num+fail_num) spendtime,ceil((end_time - to_date(' "+safeDate+"','yyyy-mm-dd hh24:mi:ss'))*3600*24/"+T+") period from appframe_stat ";
        if(cond!=null&&!cond.equals("")) 
        	sql+=" where "+cond; 
        sql +=  " group by server_id,stat_name,ceil((end_time - to_date(' "+safeDate+"','yyyy-mm-dd hh24:mi:ss'))*3600*24/"+T+"  ) order by server_id,stat_name,ceil((end_time - to_date(' "+safeDate+"','yyyy-mm-dd hh24:mi:ss'))*3600*24/"+T+"  )";        
        // Adds sDate and T to the caller's map under pa1 and pa2, so the map is changed and passed
        // to the engine along with the SQL.
        paramMap.put("pa1",sDate);
        paramMap.put("pa2",t);
        return StatChartByServerIdEngine.getBeansFromSql(sql,paramMap);
    }
    public IStatChartByTypeValue[]  getData2(String cond,Map paramMap,String sDate,long T)throws Exception
    {
    	Long t = new Long(T);
    	// 转义单引号，防止日期串破坏SQL
    	String safeDate = sDate == null ? null : sDate.replace("'", "''");
    	String sql = "select stat_name,sum(success_num+fail_num) allnumber,sum(success_num) successnumber,sum(fail_num) failnumber,sum(spend_time)/sum(success_num+fail_num) spendtime,ceil((end_time - to_date(' "+safeDate+"','yyyy-mm-dd hh24:mi:ss'))*3600*24/"+T+" ) period from appframe_stat ";
        if(cond!=null&&!cond.equals("")) 
        	sql+=" where "+cond; 
        sql +=  " group by stat_name,ceil((end_time - to_date(' "+safeDate+"','yyyy-mm-dd hh24:mi:ss'))*3600*24/"+T+"  ) order by stat_name,ceil((end_time - to_date(' "+safeDate+"','yyyy-mm-dd hh24:mi:ss'))*3600*24/"+T+"  )";
        paramMap.put("pa1",sDate);
        paramMap.put("pa2",t);
        // Uses the by-type engine, whose beans have no server id, matching the select list without
        // server_id.
        return StatChartByTypeEngine.getBeansFromSql(sql,paramMap);
    }
    private static String checkOrder(String order) throws Exception
    {
        // Accepts only an empty clause, or "order by" followed by comma-separated names made of
        // word characters and dots, each optionally followed by asc or desc, in any letter case.
        // Anything else throws IllegalArgumentException.
        if(order.matches("(?i)\\s*(order\\s+by\\s+[\\w.]+(\\s+(asc|desc))?(\\s*,\\s*[\\w.]+(\\s+(asc|desc))?)*)?\\s*"))
            return order;
        throw new IllegalArgumentException("invalid order clause");
    }
}
