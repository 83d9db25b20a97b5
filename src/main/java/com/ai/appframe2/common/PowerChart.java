/*
 * Writes a whole HTML page straight to the response as UTF-8. The page has an optional escaped
 * message, then one Flash object whose movie URL carries the chart size and whose FlashVars carry
 * the chart's data XML. The object tag and the embed tag both get the same movie and vars strings.
 */
package com.ai.appframe2.common;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletResponse;

/**
 * Writes an HTML page that embeds a Flash chart (the chart's .swf under the web context) fed
 * with the chart's data XML, with an optional message above it.
 */
public class PowerChart {
  private PowerChart() {
  }

  public static void createChart(String contextPath, String swf, String dataXml, int width, int height,
      String msg, HttpServletResponse response) throws Exception {
    response.setContentType("text/html; charset=UTF-8");
    // The &amp; is the attribute form of &. For example, width 400 and height 300 give
    // swf?chartWidth=400&amp;chartHeight=300.
    String movie = contextPath + swf + "?chartWidth=" + width + "&amp;chartHeight=" + height;
    // Line breaks become spaces and the XML is escaped so that it fits inside one double-quoted
    // attribute.
    String vars = "&amp;dataXML=" + escape(dataXml.replace('\n', ' ').replace('\r', ' '));
    PrintWriter out = response.getWriter();
    out.println("<html><body>");
    if (msg != null && msg.length() > 0) {
      out.println("<div>" + escape(msg) + "</div>");
    }
    out.println("<object classid=\"clsid:d27cdb6e-ae6d-11cf-96b8-444553540000\" width=\"" + width
        + "\" height=\"" + height + "\" id=\"chart\">");
    out.println("<param name=\"movie\" value=\"" + movie + "\"/>");
    out.println("<param name=\"FlashVars\" value=\"" + vars + "\"/>");
    out.println("<param name=\"quality\" value=\"high\"/>");
    out.println("<embed src=\"" + movie + "\" FlashVars=\"" + vars + "\" quality=\"high\" width=\"" + width
        + "\" height=\"" + height + "\" name=\"chart\" type=\"application/x-shockwave-flash\"/>");
    out.println("</object>");
    out.println("</body></html>");
    out.flush();
  }

  /**
   * Escapes only <, >, & and the double quote, which is enough for text inside double-quoted
   * attributes.
   */
  private static String escape(String s) {
    StringBuffer sb = new StringBuffer(s.length());
    for (int i = 0; i < s.length(); i++) {
      char c = s.charAt(i);
      if (c == '<')
        sb.append("&lt;");
      else if (c == '>')
        sb.append("&gt;");
      else if (c == '&')
        sb.append("&amp;");
      else if (c == '"')
        sb.append("&quot;");
      else
        sb.append(c);
    }
    return sb.toString();
  }
}
