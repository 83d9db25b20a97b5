/*
 * Renders offline statistics from the IAppframeStat service as PNG time-series charts.
 * DrawStatChart1 draws one line per server id and DrawStatChart2 draws one line per statistic
 * name; otherwise the two methods follow the same steps. Each groups the rows by that key and
 * builds N time points from sDate to eDate in steps of T seconds. It then places each row's value
 * in the slot given by its period. The type parameter decides whether the plotted value is the
 * total count, the success count or the spend time.
 */
package com.ai.monitor.analyse;

import com.ai.appframe2.common.chart.TimeSeriasChart;
import com.ai.appframe2.service.ServiceFactory;
import com.ai.appframe2.web.HttpUtil;
import com.ai.appframe2.web.action.BaseAction;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class AnalyseAction extends BaseAction {
    
    public void DrawStatChart1(HttpServletRequest request,HttpServletResponse response)throws Exception
    {
        String hashCode = request.getParameter("hashCode");
        String statName = request.getParameter("statName");
        String sDate = request.getParameter("sDate");
        String eDate = request.getParameter("eDate");
        String type = request.getParameter("type");        
        // T is the bucket width in seconds. The same value goes to the service, which computes
        // each row's period from it, so the chart slots line up with those periods.
        long T = HttpUtil.getAsLong(request,"T");
        IAppframeStat service= (IAppframeStat)ServiceFactory.getService("com.ai.monitor.analyse.IAppframeStat");
        IStatChartByServerIdValue[] values = service.getData1(hashCode,sDate,eDate,type,T);
        TimeSeriasChart chart = new TimeSeriasChart("离线统计 "+type+" "+statName+"方法串",
                "起始时间："+sDate+"          时间           结束时间："+eDate,
				"数值");
        // Maps each server id to the list of its rows, in the order the service returned them.
        Map map = new HashMap();
        int  N = 0;
        for(int i=0;i<values.length;i++)
        {
            IStatChartByServerIdValue value = values[i];
            List list = (List)map.get(value.getServerId());
            if(list==null)
            {
                list = new ArrayList();
                map.put(value.getServerId(),list);
            }            	
            list.add(value);        	            
        }
        Set keySet = map.keySet();        
        String[] names = (String[])keySet.toArray(new String[0]);  
        SimpleDateFormat dat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"); 
        Date startDate = dat.parse(sDate);
        Date endDate = dat.parse(eDate);
        // N counts the time points. For a 300 s span with T = 60, 300000 % 60000 == 0, so N = 6.
        // For a 330 s span, N = 330000/60000 + 2 = 7, and the extra slot holds the partial last
        // bucket.
        if((endDate.getTime()-startDate.getTime())%(T*1000)==0)
        	N = (int)((endDate.getTime()-startDate.getTime())/(T*1000))+1;
        else
        	N = (int)((endDate.getTime()-startDate.getTime())/(T*1000))+2;
        Date[] dates = new Date[N];
        // dates[i] = start + i*T for i < N-1, and the last slot is eDate itself. With the
        // ceil-based period, slot k is the upper edge of the bucket (start+(k-1)T, start+kT].
        for(int i=0;i<N-1;i++)
        	dates[i] = new Date(startDate.getTime()+T*i*1000);
        dates[N-1] = endDate;
        
        long[][] vals = new long[names.length][] ;
        for(int i=0;i<names.length;i++)
        {
            List list = (List)map.get(names[i]);
            vals[i] = new long[N];
            for(int j=0;j<list.size();j++)
            {
                IStatChartByServerIdValue value = (IStatChartByServerIdValue)list.get(j);
                // The period is used directly as an array index, so it must lie in 0..N-1; any
                // other value throws ArrayIndexOutOfBoundsException. Slots that no row fills stay
                // 0.
                int k = (int)value.getPeriod();
                // Any type other than ALLNUMBER or SUCCESSNUMBER plots spendtime, the average time
                // per call.
                if(type.equals("ALLNUMBER"))
                    vals[i][k] = value.getAllnumber();
                else if(type.equals("SUCCESSNUMBER"))
                    vals[i][k] = value.getSuccessnumber();
                else
                    vals[i][k] = value.getSpendtime();
            }                
            chart.addLine(names[i], dates,vals[i]);
        }
        
        response.setContentType("image/png");
        // The PNG is written straight to the response stream at 980x550 pixels.
        chart.draw(response.getOutputStream(),(int)980,550);  
    }
    public void DrawStatChart2(HttpServletRequest request,HttpServletResponse response)throws Exception
    {
        String hashCode = request.getParameter("hashCode");
        String statName = request.getParameter("statName");
        String sDate = request.getParameter("sDate");
        String eDate = request.getParameter("eDate");
        String type = request.getParameter("type");        
        long T = HttpUtil.getAsLong(request,"T");
        IAppframeStat service= (IAppframeStat)ServiceFactory.getService("com.ai.monitor.analyse.IAppframeStat");
        IStatChartByTypeValue[] values = service.getData2(hashCode,sDate,eDate,type,T);
        TimeSeriasChart chart = new TimeSeriasChart("离线统计"+type,
                "起始时间："+sDate+"          时间           结束时间："+eDate,
				"数值");
        // Rows are grouped by statistic name here, so each line on this chart is one statistic
        // summed over all servers.
        Map map = new HashMap();
        for(int i=0;i<values.length;i++)
        {
            IStatChartByTypeValue value = values[i];
            List list = (List)map.get(value.getStatName());
            if(list==null)
            {
                list = new ArrayList();
                map.put(value.getStatName(),list);
            }             
            list.add(value);
        }
        Set keySet = map.keySet();
        
        String[] names = (String[])keySet.toArray(new String[0]);  
        SimpleDateFormat dat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"); 
        Date startDate = dat.parse(sDate);
        Date endDate = dat.parse(eDate);
        int N = 0;
        // Same slot count as DrawStatChart1. For example, a 90 s span with T = 60 gives 90000 %
        // 60000 != 0, so N = 1 + 2 = 3, with points at start, start+60 s and eDate.
        if((endDate.getTime()-startDate.getTime())%(T*1000)==0)
        	N = (int)((endDate.getTime()-startDate.getTime())/(T*1000))+1;
        else
        	N = (int)((endDate.getTime()-startDate.getTime())/(T*1000))+2;
        Date[] dates = new Date[N];
        for(int i=0;i<N-1;i++)
        	dates[i] = new Date(startDate.getTime()+T*i*1000);
        dates[N-1] = endDate;
        
        long[][] vals = new long[names.length][] ;
        for(int i=0;i<names.length;i++)
        {
            List list = (List)map.get(names[i]);
            vals[i] = new long[N];
            for(int j=0;j<list.size();j++)
            {
                IStatChartByTypeValue value = (IStatChartByTypeValue)list.get(j);
                int k = (int)value.getPeriod();
                if(type.equals("ALLNUMBER"))
                    vals[i][k] = value.getAllnumber();
                else if(type.equals("SUCCESSNUMBER"))
                    vals[i][k] = value.getSuccessnumber();
                else
                    vals[i][k] = value.getSpendtime();
            }                
            chart.addLine(names[i], dates,vals[i]);
        }
        
        response.setContentType("image/png");
        chart.draw(response.getOutputStream(),(int)980,550);   
    }
}
