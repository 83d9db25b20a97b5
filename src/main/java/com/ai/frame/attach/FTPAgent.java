/*
 * Wraps one Apache Commons Net FTPClient session that the constructor connects, logs in and
 * switches to binary mode, and that every file and folder operation then reuses until closeServer
 * ends it. Each path goes through convertString before it reaches the server. Uploads and renames
 * first call makeDirs on the parent part of the target name. makeDirs enters each segment and then
 * climbs back out, so for relative paths the working directory set by setWorkingFolder stays the
 * base. Streamed transfers leave a command pending, which must be completed before the client
 * sends anything else.
 */
package com.ai.frame.attach;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.StringTokenizer;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;

public class FTPAgent {
  private static transient Log log = org.apache.commons.logging.LogFactory.getLog( FTPAgent.class ) ;

  /**
   * Every method sends its commands on this one client, and the connection details below are kept
   * so reOpen can log in again.
   */
  FTPClient ftp = null ;
  String ip = null ;
  String user = null ;
  String password = null ;
  /**
   * Default port, kept when the three-argument constructor connects without one.
   */
  int port = 21 ;
  public FTPAgent(String ip,String user,String password) throws Exception {
    ftp = new FTPClient() ;
        ftp.connect(ip);
        // A failed login disconnects before throwing, so a failed constructor leaves no open
        // socket. The exception text carries the server's last reply.
        if (!ftp.login(user, password)) {
          ftp.disconnect();
          throw new Exception("FTP登录失败：" + ftp.getReplyString());
        }
        // Binary mode keeps file bytes unchanged in transfer, including line endings.
        ftp.setFileType(FTP.BINARY_FILE_TYPE);
        this.ip = ip ;
        this.user = user ;
        this.password = password ;
  }
  
  public FTPAgent(String ip,int port,String user,String password) throws Exception {
    ftp = new FTPClient() ;
        ftp.connect(ip,port);
        if (!ftp.login(user, password)) {
          ftp.disconnect();
          throw new Exception("FTP登录失败：" + ftp.getReplyString());
        }
        ftp.setFileType(FTP.BINARY_FILE_TYPE);
        this.ip = ip ;
        this.user = user ;
        this.password = password ;
        this.port = port ;
  }
  private void reOpen() throws Exception{
    ftp = new FTPClient() ;
        ftp.connect(ip,port);
        ftp.login(user, password);
        ftp.setFileType(FTP.BINARY_FILE_TYPE); 
  }
  
  /**
   * Ends the session, and no public method reconnects afterwards.
   */
  public void closeServer() throws IOException {
    ftp.structureMount("");
    ftp.logout() ;
    ftp.disconnect() ;
  }

  /**
   * 设置当前工作文件夹
   * @param dir
   * @throws Exception
   */
  public void setWorkingFolder(String dir) throws Exception {
    // The boolean result is dropped, so a folder that does not exist raises no error and the
    // working directory stays as it was.
    ftp.changeWorkingDirectory( convertString(dir) );
    
  }
  /**
   * 在FTP服务器上创建文件夹
   * @param dir
   * @throws Exception
   */
  public void makeDirs(String dir) throws Exception {
    if(dir==null) {
      return ;
    }
    // StringTokenizer returns no empty tokens, so repeated slashes collapse: "/zzz_tmp//" yields
    // only "zzz_tmp".
    StringTokenizer st = new StringTokenizer(dir,"/") ;
    String tmp = null ;
    if( dir.startsWith("/") ) {
      ftp.changeWorkingDirectory("/");
    } 
    int i=0 ;
    while(st.hasMoreElements()) {
      tmp = st.nextToken() ;
      if(tmp.equals("")) {
        continue ;
      }
      try{
               // The result is ignored, so a folder that already exists does not stop the walk,
               // and the next step still enters it.
               ftp.makeDirectory( convertString(tmp) ) ;
      }catch(Exception e) {
        e.printStackTrace() ;
      }
      try {
               // Only levels actually entered are counted, so the cdup loop climbs exactly that
               // many. For "a/b" with both entered, i is 2 and two cdup calls return to the start,
               // which for an absolute path is the root.
               if (ftp.changeWorkingDirectory( convertString(tmp) )) {
                 i++ ;
               }
      } catch (Exception e) {
      }
    }
    for(int k=0;k<i;k++) {
      ftp.cdup() ;
    }
  }

  /**
   * 删除FTP服务器上名为folderName文件夹
   * @param folderName
   * @throws Exception
   */
  public void deleteFolder(String folderName) throws Exception {
    ftp.removeDirectory( convertString(folderName) );
  }

  /**
   * 完成FTP文件重命名
   * @param oldFileName
   * @param newFileName
   * @throws Exception
   */
  public void renameFile(String oldFileName,String newFileName) throws Exception {
    int index = newFileName.lastIndexOf("/") ;
    if(index>-1) {
      String folder = newFileName.substring(0,index) ;
      makeDirs(folder) ;
    }
    ftp.rename( convertString(oldFileName) , convertString(newFileName) ) ;
  }
  
  /**
   * 删除FTP文件
   * @param fileName 相对路径文件名
   * @throws Exception
   */
  public void deleteFile(String fileName) throws Exception {
    ftp.deleteFile( convertString(fileName) );
  }
  
  /**
   * 把服务器上文件下载到本地
   * @param ftpFileName FTP服务器上的文件名,可以包含文件所在服务器上的路径
   * @param localFileName 本地文件名，可以包含文件要保存的路径，但路径必须存在
   */
   public void downFileFromFtp2Local(String ftpFileName,String localFileName)
   {
     try {
       byte[] buff = new byte[1024];
       InputStream in = getInputStreamFromFtp(ftpFileName);
       if(in==null) {
         throw new Exception("该文件在服务器上不存在！") ;
       }
       BufferedInputStream dataInput = new BufferedInputStream(in);

       FileOutputStream outfile = new FileOutputStream(localFileName);
       int n=0;
       while ((n = dataInput.read(buff)) > 0)
         outfile.write(buff,0,n);
       dataInput.close();
       outfile.close();
       // After the stream is closed, this reads the transfer's final reply. Without it, the next
       // command would receive that leftover reply.
       ftp.completePendingCommand();
     }
     catch (Exception e) {
       e.printStackTrace();
       // Every failure is printed and rethrown unchecked, including a missing file.
       throw new RuntimeException(e);
     }
   }
 
   /**
    * Returns null when the server refuses the transfer. The caller must close the stream and then
    * call completePendingCommand on the client before any other command.
    */
   public InputStream getInputStreamFromFtp(String ftpFileName) throws Exception {
     InputStream in = null ;
     in = ftp.retrieveFileStream(convertString(ftpFileName));
     return in ;
   }
 
   /**
    * 将文件从本地上传到FTP服务器上
    * @param ftpFileName 保存到FTP服务器上的文件名，可以包含相对该服务器工作路径的路径，路径不存在时会自动创建
    * @param localFileName 要上传的文件名，可以包含本地相对路径的路径
    * @throws Exception
    */
   public void upload(String ftpFileName, String localFileName) throws Exception{
     FileInputStream sendfile = new FileInputStream(localFileName);
     try {
       upload(ftpFileName,sendfile) ;
     } finally {
       // The local file is closed even when the upload throws.
       sendfile.close();
     }
   }
   /**
    * The stream is read to its end but not closed here; the caller owns it.
    */
   public void upload(String ftpFileName, InputStream sendfile) throws Exception{
     int index = ftpFileName.lastIndexOf("/");
     if (index > -1) {
       String folder = ftpFileName.substring(0,index);
       makeDirs(folder) ;
     }
     if (!ftp.storeFile( convertString(ftpFileName),sendfile )) {
       throw new Exception("FTP上传文件失败：" + ftp.getReplyString());
     }
   }
   
   public OutputStream getUploadFileOutputStream(String ftpFileName) throws Exception{
     int index = ftpFileName.lastIndexOf("/");
     if (index > -1) {
       String folder = ftpFileName.substring(0,index);
       makeDirs(folder) ;
     }
     // Returns null if the server refuses. The caller writes, closes, then completes the pending
     // command.
     return ftp.storeFileStream( convertString(ftpFileName) );
   }   

   
   private String convertString(String str) throws Exception {
     if( str==null ) {
       return "" ;
     }
     // GB2312 bytes are reread as ISO-8859-1, one char per byte, so the client's default
     // ISO-8859-1 control encoding puts those same bytes on the wire. ASCII names pass through
     // unchanged, and null becomes the empty string.
     return new String( str.getBytes("gb2312"),"iso-8859-1");
   }

   public static void main(String[] arg){
     try {
       // arguments: host port user password, else the server on this machine's port 21
       FTPAgent f = arg.length >= 4 ? new FTPAgent(arg[0], Integer.parseInt(arg[1]), arg[2], arg[3])
                                    : new FTPAgent("127.0.0.1", 21, "ftpuser", "ftppass");
       f.makeDirs("/zzz_tmp//");
       f.closeServer();
       
       System.exit(0);
     }
     catch (Exception ex) {
       // Any failure, including connect or login, exits with status 1 without printing anything.
       System.exit(1);
     }
   }


  
}
