package com.ai.monitor;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.Socket;

/**
 * Forwards each trace line from the socket to the action until the line offline arrives, which
 * stops the action's trace.
 */
class SocketRun implements Runnable {
  Socket s;
  TraceAction aciton;
  SocketRun(TraceAction aAction,Socket s){
    this.aciton=aAction;
    this.s=s;
  }
  /**
   * Closing the socket makes a blocked or polling read throw, which ends run through the catch.
   */
  public void stop(){
    try {
      s.close();
    }catch(IOException ex) {
      TraceAction.log.error(ex);
    }
  }
  public void run() {
    while (true) {
      try {
        // 获得输入流
        InputStream in = s.getInputStream();
        BufferedReader inputStream = new BufferedReader(
            new InputStreamReader(in), 100);
        String tmpStr = null;
        while (true) {
          tmpStr = inputStream.readLine();
          // At end of stream readLine keeps returning null, so this polls every 500 ms until stop
          // closes the socket.
          if (tmpStr == null) {
            Thread.currentThread();
            Thread.sleep(500);
            continue;
          }
          else if (tmpStr.equals("offline")) {
            // the traced server ended the trace: the action prints offline and ends its request
            aciton.stopTrace();
            return;
          }
          else {
            aciton.printTraceInfoLocal(tmpStr);
          }
        }
      }
      catch(Throwable ex) {
        TraceAction.log.error(ex);
        break;
      }
    }
  }
}
