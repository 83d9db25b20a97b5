/*
 * Handles web requests that view and adjust statistics, reading request parameters and writing
 * text, PNG images or chart output. resetPeriod, getStatNames, drawPicture and
 * drawMultiServerChart reach statistics through RMIStatManagerFactory and RMIStatManager, and a
 * blank rmiurl means local statistics. createStatChart instead reads stored values from
 * AppframeStatInfoDB and builds XML for PowerChart. Stat names arrive as a single "{a},{b}" style
 * string, which resetPeriod and both drawing actions split the same way.
 */
package com.ai.monitor.stat;

import com.ai.appframe2.common.PowerChart;
import com.ai.appframe2.monitor.stat.IStatManagerFactoryRemote;
import com.ai.appframe2.util.XmlUtil;
import com.ai.appframe2.web.HttpUtil;
import com.ai.appframe2.web.action.BaseAction;
import com.ai.monitor.stat.db.AppframeStatInfoDB;
import com.ai.monitor.stat.db.IAppframeStatValue;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.dom4j.Element;

/* 
 * 功能　 　：Stat的Action
 */

public class StatAction extends BaseAction
{

    /**
     * Prints how many pieces the name-splitting pattern yields; for this sample it prints 2.
     */
    public static void main(String[] args)
    {
        String s = "{sssss},{ssssssss}";
        String[] names = s.split("},\\{");
        System.out.println(names.length);


    }
    /**
     * 修改服务器上统计的时间间隔(秒)
     * @param request
     * @param response
     */
    public void resetPeriod(HttpServletRequest request, HttpServletResponse response) throws Exception
    {
        response.setContentType("text/html; charset=GBK");
        String rmiUrl = request.getParameter("rmiurl");
        String statName = HttpUtil.getAsString(request,"statname");
        // Splitting on "},{" leaves a leading "{" on the first piece and a trailing "}" on the
        // last, e.g. "{a},{b}" becomes "{a" and "b}", which the loop trims to "a" and "b"; a
        // single "{a}" stays one piece and becomes "a".
        String[] names = statName.split("},\\{");
        for(int i = 0; i < names.length; i++)
        {
            if(names[i].startsWith("{"))
            {
                names[i] = names[i].substring(1);
            }
            if(names[i].endsWith("}"))
            {
                names[i] = names[i].substring(0,names[i].length()-1);
            }
        }
        // The period comes in seconds and is converted to milliseconds below, e.g. 60 becomes
        // 60000.
        long period = HttpUtil.getAsLong(request,"period");
        // Its result is discarded; if this call fails, the exception ends the request before any
        // period changes.
        RMIStatManagerFactory.getInstance(rmiUrl).getStatNames();
        IStatManagerFactoryRemote statService = RMIStatManagerFactory.getInstance(rmiUrl);
        for(int i = 0; i < names.length; i++)
        {
            // Each name is updated separately, so a failure partway through leaves the earlier
            // names already changed.
            statService.setPeriod(names[i],period*1000L);
        }
        // The raw parameter is escaped before it is echoed into the HTML response.
        response.getWriter().write("统计周期设置成功 of "+escapeHtml(statName));
    }

    // 转义HTML特殊字符，防止请求参数原样回显到页面
    private static String escapeHtml(String text)
    {
        // Null passes through unchanged.
        if(text == null)
        {
            return null;
        }
        // The ampersand is replaced first so the entities added afterwards are not escaped again,
        // e.g. "<a&b>" becomes "&lt;a&amp;b&gt;".
        return text.replace("&","&amp;").replace("<","&lt;").replace(">","&gt;").replace("\"","&quot;").replace("'","&#39;");
    }

    /**
     * 获得所有的统计名称
     * @param request
     * @param response
     * @throws Exception
     */
    public void getStatNames(HttpServletRequest request,HttpServletResponse response) throws Exception
    {
        response.setContentType(HttpUtil.getHtmlContentType());
        String rmiUrl = request.getParameter("rmiurl");
        String[] names = RMIStatManagerFactory.getInstance(rmiUrl).getStatNames();
        StringBuffer sb = new StringBuffer();
        // Names are joined with commas and no braces, e.g. "x,y"; if there are no names, the body
        // is empty.
        for(int i = 0; i < names.length; i++)
        {
            if(i>0)
            {
                sb.append(",");
            }
            sb.append(names[i]);
        }
        response.getWriter().write(sb.toString());
    }

    /**
     * 获得已有的统计信息
     * @param request
     * @param response
     * @throws Exception
     */
    public void drawPicture(HttpServletRequest request,HttpServletResponse response) throws Exception
    {
        // Defaults used when width, height or fetchnum are absent: 800 by 600 pixels and the last
        // 20 items.
        String title = "";
        int with = 800;
        int height = 600;
        int fetchNum = 20;
        String rmiUrl = request.getParameter("rmiurl");
        String statName = HttpUtil.getAsString(request,"statname");
        String dataType = HttpUtil.getAsString(request,"datatype");
        if(request.getParameter("refresh")!=null)
        {
            // The value the client supplies is copied into the Refresh header, so the page asks
            // the browser to reload periodically.
            response.setHeader("Refresh", request.getParameter("refresh"));
        }
        String[] types = null;
        // Without a datatype, a single "总计" type is requested; otherwise the types are
        // comma-separated.
        if(dataType==null||dataType.trim().length()==0)
        {
            types = new String[]{"总计"};
        }
        else
        {
            types = dataType.split(",");
        }
        String[] names = statName.split("},\\{");
        for(int i = 0; i < names.length; i++)
        {
            if(names[i].startsWith("{"))
            {
                names[i] = names[i].substring(1);
            }
            if(names[i].endsWith("}"))
            {
                names[i] = names[i].substring(0,names[i].length()-1);
            }
        }
        // Each size parameter overrides its default only when present.
        if(request.getParameter("width")!=null)
        {
            with = HttpUtil.getAsInt(request,"width");
        }
        if(request.getParameter("height")!=null)
        {
            height = HttpUtil.getAsInt(request,"height");
        }

        if(request.getParameter("fetchnum")!=null)
        {
            fetchNum = HttpUtil.getAsInt(request,"fetchnum");
        }

        // The content type is set before the output stream is obtained and the PNG is written to
        // it.
        response.setContentType("image/png");
        RMIStatManager.drawStatPicture(response.getOutputStream(),rmiUrl, names,types,fetchNum, title,with,height);
    }
    /**
     * Plots stored max and min times for one server and name hash between two times as two spline
     * series, and passes the XML to PowerChart along with a notice when data was cut.
     */
    public void createStatChart(HttpServletRequest request,HttpServletResponse response)
    throws Exception
    {
        int width = 600;
        int height = 350;
        
        String serverId = HttpUtil.getAsString(request,"serverId");
        long nameHash = HttpUtil.getAsLong(request,"nameHash");
        String startTime = HttpUtil.getAsString(request,"startTime");
        String endTime = HttpUtil.getAsString(request,"endTime");
        
        if(request.getParameter("refresh")!=null)
        {
            response.setHeader("Refresh", request.getParameter("refresh"));
        }
       
        if(request.getParameter("width")!=null)
        {
            width = HttpUtil.getAsInt(request,"width");
        }
        if(request.getParameter("height")!=null)
        {
            height = HttpUtil.getAsInt(request,"height");
        } 
        
        AppframeStatInfoDB statService = AppframeStatInfoDB.getInstance();
        // Values come from the database, not over RMI, so rmiurl plays no part here.
        IAppframeStatValue[] values = statService.getAppframeStateValue(serverId,nameHash,startTime,endTime);
        
        
        // Root attributes configure the chart: palette 4, no values shown on points, 4 division
        // lines, line thickness 2 and one decimal place.
        Element elementRoot = XmlUtil.createElement("chart","");
        elementRoot.addAttribute("palette","4");
        elementRoot.addAttribute("caption","view");
        elementRoot.addAttribute("subcaption","");
        elementRoot.addAttribute("xAxisName","");
        elementRoot.addAttribute("yAxisMinValue","");
        elementRoot.addAttribute("yAxisName","");
        elementRoot.addAttribute("numberPrefix","");
        elementRoot.addAttribute("showValues","0");
        elementRoot.addAttribute("numdivlines","4");
        elementRoot.addAttribute("lineThickness","2");
        elementRoot.addAttribute("formatNumberScale","1");
        elementRoot.addAttribute("decimals","1");
        //element categories
        Element categories=elementRoot.addElement("categories");
        
        //element dataset
        
        Element dataset=elementRoot.addElement("dataset");     
        // The first series holds each value's max time and the second below holds the min time;
        // both get one set per category in the same order.
        dataset.addAttribute("seriesName","MaxTime");
        dataset.addAttribute("Color","EF5DD2");
        dataset.addAttribute("anchorBorderColor","EF5DD2");
        dataset.addAttribute("anchorBgColor","EF5DD2");
        
        Element dataset1=elementRoot.addElement("dataset");     
        dataset1.addAttribute("seriesName","MinTime");
        dataset1.addAttribute("Color","EF5D");
        dataset1.addAttribute("anchorBorderColor","EFD2");
        dataset1.addAttribute("anchorBgColor","5DD2");
        
        
        int startposition = 0;
        String mag = "";
        // Only the last 200 values are kept, e.g. with 250 values plotting starts at index 50, and
        // mag carries the notice shown with the chart.
        if(values.length>200)
        {
            startposition = values.length-200;
            mag = "数据量过大，自动截取最后两百个数据";
        }
        
        for(int r = startposition; r<values.length;r++)
        {
            Element childCategories=categories.addElement("category");
            // Labels are array indexes, so after trimming they start at the first kept index, e.g.
            // 50, not 0.
            childCategories.addAttribute("label",String.valueOf(r)); 
            
            Element set=dataset.addElement("set"); 
            set.addAttribute("value",String.valueOf(values[r].getMaxTime())); 
            Element set1=dataset1.addElement("set"); 
            set1.addAttribute("value",String.valueOf(values[r].getMinTime())); 
        }
        String data =XmlUtil.formatElement(elementRoot);
        // The XML is handed to the MSSpline chart under the application's context path, together
        // with the size and the notice.
        PowerChart.createChart(request.getContextPath(),"/chart/Charts/MSSpline.swf",data,width,height,mag,response);        
    }
    
    
    /**
     * 画多个server的统计信息
     * @param request
     * @param response
     * @throws Exception
     */
    public void drawMultiServerChart(HttpServletRequest request,HttpServletResponse response) throws Exception
    {
        // Same parameters and defaults as drawPicture, but rmiurl may list several servers.
        String title = "";
        int with = 800;
        int height = 600;
        int fetchNum = 20;
        String rmiUrl = request.getParameter("rmiurl");
        String statName = HttpUtil.getAsString(request,"statname");
        String dataType = HttpUtil.getAsString(request,"datatype");
        if(request.getParameter("refresh")!=null)
        {
            response.setHeader("Refresh", request.getParameter("refresh"));
        }
        String[] rmiUrls = rmiUrl.split("\\|");

        String[] types = null;
        if(dataType==null||dataType.trim().length()==0)
        {
            types = new String[]{"总计"};
        }
        else
        {
            types = dataType.split(",");
        }
        String[] names = statName.split("},\\{");
        for(int i = 0; i < names.length; i++)
        {
            if(names[i].startsWith("{"))
            {
                names[i] = names[i].substring(1);
            }
            if(names[i].endsWith("}"))
            {
                names[i] = names[i].substring(0,names[i].length()-1);
            }
        }
        if(request.getParameter("width")!=null)
        {
            with = HttpUtil.getAsInt(request,"width");
        }
        if(request.getParameter("height")!=null)
        {
            height = HttpUtil.getAsInt(request,"height");
        }

        if(request.getParameter("fetchnum")!=null)
        {
            fetchNum = HttpUtil.getAsInt(request,"fetchnum");
        }

        response.setContentType("image/png");
        // Every server is queried for the same names and types, and all of them are drawn on one
        // time-based chart.
        RMIStatManager.drawMultiServerChart(response.getOutputStream(),rmiUrls, names,types,fetchNum, title,with,height);
    }
}
