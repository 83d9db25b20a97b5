/*
 * Copies a request's parameters into a plain event object. viewname and eventid, matched ignoring
 * case, fill their own fields, and every other parameter keeps all its values in a table keyed by
 * its exact name. While DecodeFlag is true, values are re-decoded from ISO-8859-1 bytes as GB2312.
 */
package com.ai.appframe2.web;

import java.util.Enumeration;
import java.util.Hashtable;

import javax.servlet.http.HttpServletRequest;

public class WebEvent {


  /**
   * Stays -1 when the request has no eventid parameter.
   */
  private String webEventID = "-1";  //保存窗口事件ID

  private String viewName = "";   //目的窗口名

  private String[] paramObject = null;

  private Hashtable aParaTable = new Hashtable();
  
  private boolean DecodeFlag=true;
/**
 *
 * @param aRequest HttpServletRequest ： 从会话层传来的事件对像。
 */
  public WebEvent(HttpServletRequest aRequest) throws Exception{

    //DecodeFlag为true时，参数值由8859_1转码为gb2312
	String flag = "Y";
	
    // flag is fixed to Y, so DecodeFlag always stays true here.
    if(flag!=null && flag.equalsIgnoreCase("N")){
    		DecodeFlag=false;
    }

    Enumeration e = aRequest.getParameterNames();

    while(e.hasMoreElements()){

      String tmpNameStr = e.nextElement().toString();

      //如果是viewname参数，赋目的窗口名
      if(tmpNameStr.equalsIgnoreCase("viewname") && aRequest.getParameter(tmpNameStr)!=null){
          if(DecodeFlag)
          	viewName = new String(aRequest.getParameter(tmpNameStr).getBytes("8859_1"),"gb2312");
          else
        		viewName = aRequest.getParameter(tmpNameStr);
        }
      else if(tmpNameStr.equalsIgnoreCase("eventid") && aRequest.getParameter(tmpNameStr)!=null)
        webEventID = aRequest.getParameter(tmpNameStr);
      else{
        String[] tmp =aRequest.getParameterValues(tmpNameStr) ;
        String[] tmpValueStr = new String[tmp.length];
        for(int i=0;i<tmpValueStr.length;i++)
        {
        	if(DecodeFlag)
          	tmpValueStr[i]= new String(tmp[i].getBytes("8859_1"),"gb2312");
          else
          	tmpValueStr[i]=tmp[i];
        }
        aParaTable.put(tmpNameStr,tmpValueStr);

      }
    }

  }
  
  public String getTragetViewName(){

    return viewName;
  }

  public String getEventID(){
    return webEventID;
  }

  public Enumeration getParas(){

    return aParaTable.elements();
  }
  
  public Enumeration getParaNames(){

    return aParaTable.keys();
  }

  /**
   * Lookup is by exact, case-sensitive name; null means the parameter was absent or was taken as
   * viewname or eventid.
   */
  public String[] getParaByNames(String aPataKey)
  {
    if(aParaTable.containsKey(aPataKey))
    {
      return (String[])aParaTable.get(aPataKey);
    } else
      return null;
  }
  public String getParameter(String aPataKey)
  {
    if(aParaTable.containsKey(aPataKey))
    {
  		// Only the first value is returned; use getParaByNames for all of them.
  		return ((String[])aParaTable.get(aPataKey))[0];
    } else
      return null;
  }

  public String toString()
  {
    StringBuffer buffer = new StringBuffer();

    if(!viewName.equalsIgnoreCase(""))
      buffer.append("ViewName:").append(viewName);

    // No separator follows EventID: view main and event 7 give ViewName:mainEventID7.
    buffer.append("EventID").append(this.webEventID);
    return buffer.toString();
  }



}
