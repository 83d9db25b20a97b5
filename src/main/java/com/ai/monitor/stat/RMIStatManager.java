/*
 * Fetches the latest statistic items for named statistics, locally or over RMI, and draws them as
 * PNG line charts written to a stream the caller supplies. Both methods get a stat source for each
 * URL from RMIStatManagerFactory.getInstance and call getLastStatItems once per name. Each
 * requested type is then mapped to a number from the item's totals through the same chain of type
 * checks. drawStatPicture plots one server into a JFreeChart category dataset keyed by sample
 * position, while drawMultiServerChart plots one time-stamped line per server, name and type into
 * a TimeSeriasChart.
 */
package com.ai.monitor.stat;

import com.ai.appframe2.common.DataType;
import com.ai.appframe2.common.chart.TimeSeriasChart;
import com.ai.appframe2.monitor.stat.IStatManagerFactoryRemote;
import com.ai.appframe2.monitor.stat.StatItem;

import java.awt.Color;
import java.io.OutputStream;
import java.sql.Date;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartUtilities;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.data.category.DefaultCategoryDataset;

public class RMIStatManager
{
	/**
	 * Shared by both methods to report unsupported data types.
	 */
	private static transient Log log = LogFactory.getLog(RMIStatManager.class);
	
	/**
	 * Series are keyed by stat name plus type, and the category axis is the sample position, so
	 * items from different names line up by index rather than by time.
	 */
	public static void drawStatPicture(OutputStream out, String rmiUrl, String[] aName, String[] aTypes, int aFetchNum, String aTitle, int aWith, int aHeight) 
        throws Exception
    {
        IStatManagerFactoryRemote statMgr = RMIStatManagerFactory.getInstance(rmiUrl);
        Object[] list = new Object[aName.length];
        for (int i = 0; i < aName.length; i++)
        {
			// One call per name, and all results are gathered before any plotting starts.
			list[i] = statMgr.getLastStatItems(aName[i], aFetchNum);
        }

		// The x-axis label is reassigned for every name that has items, so it shows the time span
		// of the last such name; the y-axis label stays empty.
		String xTitle = "";
		String yTitle = "";
        DefaultCategoryDataset dataset = new DefaultCategoryDataset();
        for (int i = 0; i < aName.length; i++)
        {
            StatItem[] item = (StatItem[]) list[i];
            if(item.length > 0)
            {
                // Built from the start times of the first and last item, formatted with the "Time"
                // pattern.
                xTitle = "时间【"+ DataType.transferToString(new Date(item[0].getStartTime()),"Time")+"--" +
                         DataType.transferToString(new Date(item[item.length-1].getStartTime()),"Time")+"】";   
            }

            for (int j = 0; j < item.length; j++)
            {
                // The category key is the 1-based position, so the third item of every series
                // falls under "3".
                String s = ""+(j+1);
                for(int k = 0; k < aTypes.length; k++)
                {

                    if(aTypes[k].equalsIgnoreCase(StatItem.S_TYPE_FETNUM))
                    {
                        dataset.addValue(item[j].getTotal().getFetNum(), aName[i]+""+aTypes[k], s);
                    }
                    else if(aTypes[k].equalsIgnoreCase(StatItem.S_TYPE_EXENUM))
                    {
                        // Executions are counted as successes plus failures, e.g. 7 successes and
                        // 3 failures plot as 10.
                        dataset.addValue(item[j].getTotal().getSucessNum()+item[j].getTotal().getFailNum(), aName[i]+""+aTypes[k], s);
                    }
                    else if(aTypes[k].equalsIgnoreCase(StatItem.S_TYPE_SUCESSNUM))
                    {
                        dataset.addValue(item[j].getTotal().getSucessNum(), aName[i]+""+aTypes[k], s);
                    }
                    else if(aTypes[k].equalsIgnoreCase(StatItem.S_TYPE_FAILNUM))
                    {
                        dataset.addValue(item[j].getTotal().getFailNum(), aName[i]+""+aTypes[k], s);
                    }
                    else if(aTypes[k].equalsIgnoreCase(StatItem.S_TYPE_AVGTIME))
                    {
                        // Average time is spend time divided by executions, e.g. a spend of 500
                        // over 4+1 runs gives 100; with zero executions the point is plotted as 0
                        // instead of dividing by zero.
                        if((item[j].getTotal().getSucessNum()+item[j].getTotal().getFailNum())>0)
                        {
                            dataset.addValue(item[j].getTotal().getSpendTime()/(item[j].getTotal().getSucessNum()+item[j].getTotal().getFailNum()),aName[i]+""+aTypes[k], s);
                        }
                        else
                        {
                            dataset.addValue(0,aName[i]+""+aTypes[k], s);
                        }
                    }
                    else if(aTypes[k].equalsIgnoreCase(StatItem.S_TYPE_MAXTIME))
                    {
                        dataset.addValue(item[j].getTotal().getMaxTime(), aName[i]+""+aTypes[k], s);
                    }
                    else if(aTypes[k].equalsIgnoreCase(StatItem.S_TYPE_MINTIME))
                    {
                        dataset.addValue(item[j].getTotal().getMinTime(), aName[i]+""+aTypes[k], s);
                    }
                    else if(aTypes[k].equalsIgnoreCase(StatItem.S_TYPE_BEYONDTIMENUM))
                    {
                        dataset.addValue(item[j].getTotal().getBeyondNum(), aName[i]+""+aTypes[k], s);
                    }
                    else
                    {
                        // No value is added for an unknown type, so a series with only that type
                        // never appears in the chart.
                        log.error("不支持的数据类型："+aTypes[k]);
                    }
                }
            }

        }

        // Vertical line chart with the legend and tooltips turned on and URL generation turned
        // off.
        JFreeChart chart = ChartFactory.createLineChart(
            aTitle,
            xTitle,
            yTitle,
            dataset,
            PlotOrientation.VERTICAL,
            true,
            true,
            false);

        chart.setBackgroundPaint(Color.white);

        // Writes the PNG at the requested width and height directly to out.
        ChartUtilities.writeChartAsPNG(out,chart, aWith, aHeight);
    }

    /**
     * Unlike drawStatPicture, each line uses real end-time stamps, so samples from several servers
     * share one time axis; a name with no items on a server contributes no lines.
     */
    public static void drawMultiServerChart(OutputStream out, String[] rmiUrl, String[] aName, String[] aTypes, int aFetchNum, String aTitle, int aWith, int aHeight)
        throws Exception
    {
		TimeSeriasChart chart = new TimeSeriasChart(aTitle,"时间","");
        for (int n = 0; n < rmiUrl.length; n++)
        {
            // Each URL gets its own stat source, and an empty or blank URL reads local statistics
            // instead of connecting remotely.
            IStatManagerFactoryRemote statMgr = RMIStatManagerFactory.getInstance(rmiUrl[n]);
            Object[] list = new Object[aName.length];
            for (int i = 0; i < aName.length; i++)
            {
                list[i] = statMgr.getLastStatItems(aName[i], aFetchNum);
            }

            for (int i = 0; i < aName.length; i++)
            {
                StatItem[] item = (StatItem[]) list[i];
                if (item.length > 0)
                {
                    for (int k = 0; k < aTypes.length; k++)
                    {
                        // New arrays are made for each type, so every line holds exactly one point
                        // per item.
                        java.util.Date[] datePoints = new java.util.Date[item.length];
                        double[] values = new double[item.length];
                        for (int j = 0; j < item.length; j++)
                        {
                            // Points are placed at each item's end time, whereas drawStatPicture's
                            // label uses start times.
                            datePoints[j] = new java.util.Date(item[j].getEndTime());

                            if (aTypes[k].equalsIgnoreCase(StatItem.S_TYPE_FETNUM))
                            {
                                values[j] = item[j].getTotal().getFetNum();
                            }
                            else if (aTypes[k].equalsIgnoreCase(StatItem.S_TYPE_EXENUM))
                            {
                                values[j] = item[j].getTotal().getSucessNum() + item[j].getTotal().getFailNum();
                            }
                            else if (aTypes[k].equalsIgnoreCase(StatItem.S_TYPE_SUCESSNUM))
                            {
                                values[j] = item[j].getTotal().getSucessNum();
                            }
                            else if (aTypes[k].equalsIgnoreCase(StatItem.S_TYPE_FAILNUM))
                            {
                                values[j] = item[j].getTotal().getFailNum();
                            }
                            else if (aTypes[k].equalsIgnoreCase(StatItem.S_TYPE_AVGTIME))
                            {
                                if ((item[j].getTotal().getSucessNum() + item[j].getTotal().getFailNum()) > 0)
                                {
                                    // Same average rule as the single-server chart: spend time
                                    // over successes plus failures, or 0 when nothing ran.
                                    values[j] = item[j].getTotal().getSpendTime() / (item[j].getTotal().getSucessNum() + item[j].getTotal().getFailNum());
                                }
                                else
                                {
                                    values[j] = 0;
                                }
                            }
                            else if (aTypes[k].equalsIgnoreCase(StatItem.S_TYPE_MAXTIME))
                            {
                                values[j] = item[j].getTotal().getMaxTime();
                            }
                            else if (aTypes[k].equalsIgnoreCase(StatItem.S_TYPE_MINTIME))
                            {
                                values[j] = item[j].getTotal().getMinTime();
                            }
                            else if (aTypes[k].equalsIgnoreCase(StatItem.S_TYPE_BEYONDTIMENUM))
                            {
                                values[j] = item[j].getTotal().getBeyondNum();
                            }
                            else
                            {
                                // The point keeps the array's default of 0, and the line is still
                                // added below with that type in its name.
                                log.error("不支持的数据类型：" + aTypes[k]);
                            }
                        }
                        String name;
                        if("".equals(rmiUrl[n]))
                        {
                            name = "localhost"+"::"+aName[i] + aTypes[k];
                        }
                        else
                        {
                            name = rmiUrl[n].substring(6)+":"+aName[i] + aTypes[k];
                        }
                        chart.addLine(name, datePoints, values);
                    }
                }
            }
        }
        // Rendering happens once, after the lines from every server have been added.
        chart.draw(out, aWith, aHeight);
    }
}
