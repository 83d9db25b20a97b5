/*
 * Applet that shows trace streams from one or more URLs in a single text area. Each URL gets its
 * own TraceThread, which reads lines and appends them until it sees an "offline" line or the
 * stream ends, then removes itself from threadList. The thread also remembers the "hashcode=" line
 * it received. When the applet stops, stopTrace() calls stopUrl with that line appended for each
 * active thread, so the server can detach the matching listener.
 */
package com.ai.monitor;

import java.applet.Applet;
import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Font;
import java.awt.TextArea;
import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class TraceApplet extends Applet {
    boolean isStandalone = false;
    String stopUrl ="";
    BorderLayout borderLayout1 = new BorderLayout();
    TextArea textAreaContent = new TextArea();
    CardLayout cardLayout1 = new CardLayout();
    /**
     * Holds the running TraceThread objects. Every access goes through synchronized methods on the
     * applet.
     */
    private List threadList = new ArrayList();
    
    public String getParameter(String key, String def) {
        // When run standalone, values come from system properties instead of applet parameters; in
        // both cases def is used when nothing is set.
        return isStandalone ? System.getProperty(key, def) :
            (getParameter(key) != null ? getParameter(key) : def);
    }
    //Initialize the applet
    public void init() {
        try {
            jbInit();
        }
        catch(Exception e) {
            e.printStackTrace();
        }
    }
    public void stop()
    {
        stopTrace();
    }
    //Component initialization
    private void jbInit() throws Exception {      
		textAreaContent.setFont(new java.awt.Font("宋体", 0, 18));
		this.setLayout(cardLayout1);
        this.add(textAreaContent,"textArea1");
    }
    public void setStopURL(String url)
    {
        stopUrl = url;
    }
    public synchronized void startTrace(String aUrl)
    {
        // A URL that is already being traced, compared case-insensitively, is ignored, so the same
        // stream is never read twice.
        for(int i=0;i<threadList.size();i++)
        {
            TraceThread tmpThread = (TraceThread)threadList.get(i);
            if(tmpThread.url.equalsIgnoreCase(aUrl))
                return;
        }
        TraceThread tmpThread = new TraceThread(this,aUrl,textAreaContent);
        tmpThread.start();
        threadList.add(tmpThread);
    }
    public synchronized void stopTrace(TraceThread trace)
    {
        // A thread calls this when its stream ends. If stopTrace() has already taken that thread
        // out of the list, remove does nothing.
        threadList.remove(trace);
    }
    public synchronized void stopTrace()
    {
        System.out.println("Applet - stopTrace start :"+System.currentTimeMillis());
        while(threadList.size()>0)
        {
            // Threads are taken from the end, one at a time, and each sends its stop request while
            // the applet lock is held.
            TraceThread t = (TraceThread)threadList.remove(threadList.size()-1);
            t.stopTrace(stopUrl);
        }
        threadList.clear();
        System.out.println("Applet - stopTrace end :"+System.currentTimeMillis());
    }
    public String clearContent()
    {
        textAreaContent.setText("");
        return "true";
    }
    
    //Get Applet information
    public String getAppletInfo() {
        return "Applet Information";
    }
    //Get parameter info
    public String[][] getParameterInfo() {
        return null;
    }
    
    class TraceThread extends Thread
    {
    	TraceApplet applet;
        public String url;
        TextArea  textAreaContent;
        boolean isRunning = true;
        InputStream in = null;
        /**
         * Stays empty until the server sends its "hashcode=" line; until then, a stop request
         * carries only a trailing "&".
         */
        String monitorHashCode = "";
        public TraceThread(TraceApplet aApplet,String aUrl,TextArea aTextAreaContent)
        {
        	applet =aApplet;
            url = aUrl;
            textAreaContent = aTextAreaContent;
        }
        public void stopTrace(String url)
        {
            try
            {
            	isRunning = false;
                // For example, stopUrl "...?act=stop" and the line "hashcode=123&traceid=X" give
                // "...?act=stop&hashcode=123&traceid=X". The response to the stop request is
                // opened only to send it and is not read.
                url = url+("&"+monitorHashCode);
                System.out.println("stopTrace :"+url+":"+System.currentTimeMillis());
                InputStream tmpIn = new URL(url).openStream();
                tmpIn.close();
            }catch(Throwable ex)
            {
                ex.printStackTrace();
            }           
        }
        /**
         * 打印信息
         */
        public void run()
        {
            try
            {
                in = new URL(url).openStream();
                BufferedReader inputStream = new BufferedReader(new InputStreamReader(in),10);
                int point = 0;
                while(true){
                    System.out.println("while :"+System.currentTimeMillis());
                    // The flag is checked only between lines, so a thread blocked in readLine
                    // keeps waiting until the next line or the end of the stream.
                    if(isRunning == false)	{
                        in.close();
                        break;
                    }
                    String s = inputStream.readLine();                    
                    if(s==null) 
                    {
                        in.close();
                        break;
                    }
                    point++;
                    textAreaContent.append(s+"\n");
                    // This line is kept whole, because its text is later appended as the query
                    // parameters of the stop request.
                    if(s!=null&&s.startsWith("hashcode="))
                    {
                        monitorHashCode = s;
                    }else if(s!=null&&s.equals("offline"))
                    {
                        in.close();
                        break;
                    }
                }                
            }catch(Throwable ex)
            {
                ex.printStackTrace();
                try { if(in!=null) in.close(); } catch(Throwable e) { }
            }
            System.out.println("end one :"+System.currentTimeMillis());
            // Runs on every exit path, including errors, so a finished stream always leaves
            // threadList.
            applet.stopTrace(this);
            System.out.println("end two :"+System.currentTimeMillis());
        }
    }
}
