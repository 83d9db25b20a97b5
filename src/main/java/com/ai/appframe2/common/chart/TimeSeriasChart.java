package com.ai.appframe2.common.chart;

import java.awt.Color;
import java.io.OutputStream;
import java.util.Date;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartUtilities;
import org.jfree.chart.JFreeChart;
import org.jfree.data.time.FixedMillisecond;
import org.jfree.data.time.TimeSeries;
import org.jfree.data.time.TimeSeriesCollection;

/**
 * A line chart over time: one line per name, each a value at a point in time, drawn as a PNG.
 */
public class TimeSeriasChart {
  private String title;
  private String xLabel;
  private String yLabel;
  private TimeSeriesCollection dataset = new TimeSeriesCollection();

  public TimeSeriasChart(String title, String xLabel, String yLabel) {
    this.title = title;
    this.xLabel = xLabel;
    this.yLabel = yLabel;
  }

  /**
   * Adds a line; a later value at the same time replaces an earlier one.
   */
  public void addLine(String name, Date[] times, double[] values) {
    TimeSeries series = new TimeSeries(name);
    for (int i = 0; i < times.length && i < values.length; i++) {
      series.addOrUpdate(new FixedMillisecond(times[i]), values[i]);
    }
    dataset.addSeries(series);
  }

  public void addLine(String name, Date[] times, long[] values) {
    double[] d = new double[values.length];
    for (int i = 0; i < values.length; i++) {
      d[i] = values[i];
    }
    addLine(name, times, d);
  }

  public void draw(OutputStream out, int width, int height) throws Exception {
    JFreeChart chart = ChartFactory.createTimeSeriesChart(title, xLabel, yLabel, dataset, true, true, false);
    chart.setBackgroundPaint(Color.white);
    ChartUtilities.writeChartAsPNG(out, chart, width, height);
  }
}
