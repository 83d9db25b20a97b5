/*
 * Stores attachment files under one configured root, either on the local file system (FILE, or
 * WEB, which puts the root under the web application's real path) or on an FTP server through
 * FTPAgent. Every public method first calls initial(), which reads AttachConfig.xml once into
 * static fields shared by all instances. checkFileName then rejects any ".." path segment, and the
 * method branches on the save type. Names passed in are relative to SYS_ATTACH_SAVE_PATH, and each
 * FTP operation opens its own connection.
 */
package com.ai.frame.attach;

import com.ai.appframe2.common.AIRootConfig;
import com.ai.appframe2.common.SessionManager;
import com.ai.appframe2.util.Encrypt;
import com.ai.appframe2.web.fileupload.AttachManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.Map;

import org.apache.commons.fileupload.FileItem;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;


/**
 * 保存附件到文件系统或FTP服务器上。一般应用于WEB界面上传附件。
 */
public class AttachManagerImpl implements AttachManager {
    //是否已经读取过配置文件
    private static boolean bInitial = false;

    /**
     * This name is resolved by AIRootConfig.getConfigInfo when initial() parses it.
     */
    private static String ATTACH_CONFIG =  "AttachConfig.xml";
    
	
    /**
     * 服务器上保存文件方式
     * FTP  -- 将文件通过FTP保存到中心服务器
     * WEB  -- 将文件保存到WEB应用根目录下的SYS_ATTACH_SAVE_PATH路径
     * FILE -- 将文件保存到SYS_ATTACH_SAVE_PATH路径上
     */

    private static String SYS_ATTACH_SAVE_TYPE = null;
	
    //集中保存附件时保存的路径
    private static String SYS_ATTACH_SAVE_PATH = null;
    
    //集中保存附件服务器信息
    private static String SYS_ATTACH_FTP_IP = null;
    /**
     * Stays at 21 unless the configuration has a SYS_ATTACH_FTP_PORT entry.
     */
    private static int SYS_ATTACH_FTP_PORT = 21;
    private static String SYS_ATTACH_FTP_USERNAME = null;
    private static String SYS_ATTACH_FTP_PSW = null;

    //常量
    private static String FILE_FTP_SAVE = "FTP";
    private static String FILE_WEB_SAVE = "WEB";        
    private static String FILE_FILE_SAVE = "FILE";    

    /**
     * Returns null in every branch. A null item returns before anything is written.
     */
    public Map saveFile(FileItem fileItem, String fileName,
                        Map paras) throws Exception{
         
      initial();
      if(fileItem == null) return null;
      checkFileName(fileName);
     
       if(FILE_FTP_SAVE.equals(SYS_ATTACH_SAVE_TYPE))
       {
           FTPAgent ftpagent = null;
           InputStream in = null;
           try{
              // A new FTP connection is opened for this call. The nested finally closes the input
              // stream even if closeServer throws.
              ftpagent = new FTPAgent(SYS_ATTACH_FTP_IP,SYS_ATTACH_FTP_PORT,SYS_ATTACH_FTP_USERNAME,SYS_ATTACH_FTP_PSW);
              in = fileItem.getInputStream();
              ftpagent.upload(ftpPath(fileName),in);
            }catch(Exception e){ 
                e.printStackTrace();
                throw e;
            }finally{
              try{
                if(ftpagent != null) ftpagent.closeServer();
              }finally{
                if(in != null) in.close();
              }
            }
         }
       else{

         // In the local modes the target is root + "/" + name, and missing parent folders are
         // created first.
         File File2 = new File(SYS_ATTACH_SAVE_PATH + "/" + fileName);
        
         //文件的父路径是否存在，如果不存在就先创建路径。
         File dirFile = File2.getParentFile();
         if(!dirFile.exists()){
           dirFile.mkdirs();
         }
         fileItem.write(File2);
       }
      return null;
    }

  /**
   * In FTP mode this returns true whenever no exception is thrown. Locally it returns the result
   * of File.delete, which is false for a missing file. The local path is root + name, relying on
   * initial() having added a trailing "/" to the root.
   */
  public boolean deleteFile(String fileName) throws Exception{
        initial();
        checkFileName(fileName);
     if(FILE_FTP_SAVE.equals(SYS_ATTACH_SAVE_TYPE))
      {
         try{
           FTPAgent ftpagent = new FTPAgent(SYS_ATTACH_FTP_IP,SYS_ATTACH_FTP_PORT,SYS_ATTACH_FTP_USERNAME,SYS_ATTACH_FTP_PSW);
           ftpagent.deleteFile(ftpPath(fileName));
           ftpagent.closeServer();
         }
         catch(Exception e){ throw e; }
         return true;
      }
     else{
       String fullFileName = SYS_ATTACH_SAVE_PATH + fileName;
       File file = new File(fullFileName);
       return file.delete();
     }
  }

  /**
   * Both names are relative to the root. FTP renames on the server; locally the destination folder
   * is created, and the rename happens only if the source exists, so a missing source returns
   * false. In FTP mode the result is true whenever no exception is thrown.
   */
  public boolean moveFile(String oldFileName, String newFileName) throws
      Exception {
      initial();
      checkFileName(oldFileName);
      checkFileName(newFileName);
      String aTempFileName = SYS_ATTACH_SAVE_PATH + "/" + oldFileName;
      String destFileName = SYS_ATTACH_SAVE_PATH + "/" + newFileName;     
      //移动到FTP
      if(FILE_FTP_SAVE.equals(SYS_ATTACH_SAVE_TYPE)){
          try{
              FTPAgent ftpagent = new FTPAgent(SYS_ATTACH_FTP_IP,SYS_ATTACH_FTP_PORT,SYS_ATTACH_FTP_USERNAME,SYS_ATTACH_FTP_PSW);
              ftpagent.renameFile(ftpPath(oldFileName), ftpPath(newFileName));
              ftpagent.closeServer();
          }catch(Exception e){          
              throw e;
          }        
      }else{       

          File destDir = new File(destFileName).getParentFile();
          if (!destDir.isDirectory()) destDir.mkdirs();
     
          File tmpFile = new File(aTempFileName);
         boolean success = false;
          if ( tmpFile.exists())			
              success = tmpFile.renameTo(new File(destFileName));
          
          return success;
      }
      return true;
  }


  /**
   * Any failure to open the file returns null instead of throwing, and AttachAction.doDownload
   * treats null as not found.
   */
  public InputStream downLoadFile(String fileName) throws Exception {
      initial();
      checkFileName(fileName);
      InputStream in = null;
    
      if (FILE_FTP_SAVE.equals(SYS_ATTACH_SAVE_TYPE)) {
          try {
              FTPAgent ftpagent = new FTPAgent(SYS_ATTACH_FTP_IP, 
                                               SYS_ATTACH_FTP_PORT, 
                                               SYS_ATTACH_FTP_USERNAME, 
                                               SYS_ATTACH_FTP_PSW);
              in = ftpagent.getInputStreamFromFtp(ftpPath(fileName));
              return in;
          } catch (Exception e) {
              return null;
          }
      } else {
          try {
              in = new FileInputStream(SYS_ATTACH_SAVE_PATH + fileName);
              return in;
          } catch (Exception e) {
              return null;
          }
      }
  }

  /**
   * Unlike downLoadFile, failures here propagate to the caller. The caller owns the returned
   * stream and must close it.
   */
  public OutputStream getUploadFileOutputStream(String fileName) throws
      Exception {
      initial();
      checkFileName(fileName);
      OutputStream out = null;
    
      if (FILE_FTP_SAVE.equals(SYS_ATTACH_SAVE_TYPE)) {
          try {
              FTPAgent ftpagent = new FTPAgent(SYS_ATTACH_FTP_IP, 
                                               SYS_ATTACH_FTP_PORT, 
                                               SYS_ATTACH_FTP_USERNAME, 
                                               SYS_ATTACH_FTP_PSW);
              out = ftpagent.getUploadFileOutputStream(ftpPath(fileName));
              return out;
          } catch (Exception e) {
              throw e;
          }
      } else {
          try {
              out = new FileOutputStream(SYS_ATTACH_SAVE_PATH + fileName);
              return out;
          } catch (Exception e) {
              throw e;
          }
      }
  }
  

  /**
   * Only loads the configuration; nothing is written, and it returns null.
   */
  public Map saveFile(InputStream fileInputStream, String fileName,
                     Map paras) throws Exception{
      initial();
      return null;
  }

  /**
   * Only loads the configuration; nothing is written, and it returns null.
   */
  public Map saveFile(OutputStream fileOutputStream, String fileName) throws Exception{
      initial();
      return null;
  }

  /**
   * The name on the FTP server: the save path, "/", the name, with each run of "/" made one, as
   * FTP servers refuse "a//b".
   */
  private static String ftpPath(String fileName) {
      // Example: root "/data/" and name "/tmpUpload/a.txt" give "/data///tmpUpload/a.txt", which
      // becomes "/data/tmpUpload/a.txt".
      return (SYS_ATTACH_SAVE_PATH + "/" + fileName).replaceAll("/{2,}", "/");
  }

  //文件路径中不允许出现上级目录
  private static void checkFileName(String fileName) throws Exception {
      // A null name passes. The name is split on both "/" and "\", and each part is trimmed, so
      // "a/../b" and "a\ ..\b" are rejected while "a..b" is allowed.
      if (fileName == null) return;
      String[] parts = fileName.split("[/\\\\]");
      for (int i = 0; i < parts.length; i++) {
          if ("..".equals(parts[i].trim())) {
              throw new Exception("文件路径不合法：" + fileName);
          }
      }
  }

  //处理文件路径去掉全路径只保存文件名的方法
     private static String getFileName(String pFileName) throws Exception {
         // Keeps only the text after the last slash or backslash, as AttachAction.fixFileName
         // does.
         try {        
             int aLastPos = pFileName.lastIndexOf('\\');
             int tmpLastPos = pFileName.lastIndexOf('/');
             if(tmpLastPos > aLastPos){ aLastPos = tmpLastPos; }

             if (aLastPos >= 0) {
                 pFileName = pFileName.substring(aLastPos + 1,
                                                 pFileName.length());
             }
             return pFileName;
         } catch (Exception ex) {
             ex.printStackTrace();
             throw ex;
         }
     }


  /**
   * The flag is set before parsing, and synchronized keeps a second thread from parsing at the
   * same time. It is cleared again when the file is missing or WEB mode has no request, so a later
   * call retries.
   */
  public static synchronized void initial() throws Exception{
    	//读取配置文件
      if(bInitial) return;
      bInitial = true;
      SAXBuilder builder   =   new   SAXBuilder(false);
        //不解析外部实体
        builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
        builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        builder.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        Document   doc   =   null;
        try{
          doc   =   builder.build(AIRootConfig.getConfigInfo(ATTACH_CONFIG));
        }catch(Exception  e){
        	bInitial = false;
            throw new Exception("没有找到文件上传的配置文件，请确认配置文件AttachConfig.xml是否在config根目录下！");
        }
        
        Element root = doc.getRootElement( );

        List  childList   =   root.getChildren();


        //初始化属性
        for(int i=0;i<childList.size();i++){
            Element   childItem	  =	 (Element)childList.get(i);

            // Each child element's name attribute picks a field and its trimmed text becomes the
            // value; unknown names are ignored.
            String   name   =   childItem.getAttributeValue("name");
				    String   value   =   childItem.getTextTrim();
            if("SYS_ATTACH_SAVE_TYPE".equals(name)){
              SYS_ATTACH_SAVE_TYPE = value;
            }else if("SYS_ATTACH_SAVE_PATH".equals(name)){
              SYS_ATTACH_SAVE_PATH = value; 
              // Adding "/" lets later root + name concatenations work without a separator.
              // Example: "/data" becomes "/data/".
              if( SYS_ATTACH_SAVE_PATH != null && !SYS_ATTACH_SAVE_PATH.equals("")){
              	SYS_ATTACH_SAVE_PATH = SYS_ATTACH_SAVE_PATH + "/";
              }
              
              
            }else if("SYS_ATTACH_FTP_PORT".equals(name)){
              // A non-numeric port makes Integer.parseInt throw NumberFormatException out of
              // initial().
              if(value!=null)
                  SYS_ATTACH_FTP_PORT = Integer.parseInt(value);
            }else if("SYS_ATTACH_FTP_IP".equals(name)){
              SYS_ATTACH_FTP_IP = value;
            }else if("SYS_ATTACH_FTP_USERNAME".equals(name)){
              SYS_ATTACH_FTP_USERNAME = value;
            }else if("SYS_ATTACH_FTP_PSW".equals(name)){
              if(value!=null)
                  SYS_ATTACH_FTP_PSW = Encrypt.DoDecrypt(value);
            }

        }
        
        //以下是在WEB保存方式下把保存路径定位到WEB应用根目录下
        if (FILE_WEB_SAVE.equals(SYS_ATTACH_SAVE_TYPE)) {
        	// WEB mode needs the current request to find the web application's real path. Example:
        	// a real path "/srv/app" and root "att/" give "/srv/app/att/".
        	if (SessionManager.getRequest() == null) {
        		SYS_ATTACH_SAVE_PATH = "./" ; //默认的                
                   bInitial = false;
                   throw new Exception("获取不到WEB服务器路径,不能采用ＷＥＢ方式存放附件！");
       		}else{
       			SYS_ATTACH_SAVE_PATH = SessionManager.getRequest().getRealPath("/") + "/" + SYS_ATTACH_SAVE_PATH;                
       		}
        	
        }
  }
  
  /**
   * Only loads the configuration, so a missing or wrong AttachConfig.xml shows up as an exception.
   */
  public static void main(String [] args) throws Exception{
    initial();
    
    
    
  }

}
