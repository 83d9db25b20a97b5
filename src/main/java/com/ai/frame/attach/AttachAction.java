/*
 * Handles web requests for attachments. An upload stores each file in a temporary folder under a
 * name that carries a fresh id. A later save moves the file into the business folder and saves its
 * record. A download finds the folder from the business type, falls back to the temporary folder,
 * and strips the "(id)" part from the name it sends. The static helpers move temporary files into
 * place and remove earlier attachments, keeping at most one sys_attach record per business type,
 * sheet and column (stored in EXT1).
 */
package com.ai.frame.attach;

import com.ai.appframe2.bo.DataContainer;
import com.ai.appframe2.common.DataContainerInterface;
import com.ai.appframe2.common.ServiceManager;
import com.ai.appframe2.common.SessionManager;
import com.ai.appframe2.service.ServiceFactory;
import com.ai.appframe2.web.CustomProperty;
import com.ai.appframe2.web.DataContainerList;
import com.ai.appframe2.web.HttpUtil;
import com.ai.appframe2.web.action.BaseAction;
import com.ai.appframe2.web.fileupload.ApacheUploadTool;
import com.ai.appframe2.web.fileupload.AttachManager;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.InputStream;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 处理上传文件的逻辑
 */

public class AttachAction extends BaseAction  {

    private static transient Log log = LogFactory.getLog(AttachAction.class);

    //临时存放上传文件的目录
    private static String TMP_DIR = "/tmpUpload/";



    //获取保存附件服务的服务名字
    private static String ATTACH_SERVICE = "com.ai.appframe.service.AttachManager";


    /**
     * 用于修改bo的时候上传文件，此方法上传文件到临时目录，用户点击保存按钮时，再
     * 保存bo属性和迁移文件到上传目录
     *
     * @param request
     * @param response
     */
    public void doUpload(HttpServletRequest request, HttpServletResponse response) throws
        Exception {
        // One property set is built here and reused in the catch block, so a failure still reports
        // FLAG and MSG to the page.
        CustomProperty aCp = CustomProperty.getInstance();
        try {
            // As the casts show, element 0 of the result is the list of uploaded items and element
            // 1 is the map of the other form parameters.
            Object[] obj = ApacheUploadTool.getUploadFileInfo(request);
            List fileList = (List)obj[0];
            Map paras = (Map)obj[1];

            // An upload with no files is an error: the catch block below reports FLAG N with this
            // message and rethrows.
            if (fileList == null || fileList.size() == 0) {
                throw new Exception("找不到上传的文件!");
            }
            String aFileNameList = "";
            String aVirtualFileName = "";
            AttachManager attachManager = (AttachManager)ServiceFactory.
                                          getService(ATTACH_SERVICE);

            for (int i = 0; i < fileList.size(); i++) {
                FileItem item = (FileItem)fileList.get(i);
                String fileName = fixFileName(item.getName());
                // Each file gets its own id from the sequence keyed ATTACH_VIRT_FILE_NAME, so two
                // uploads of the same name never collide in the temporary folder.
                long newId = SessionManager.getRemoteDataStore().
                             getNewId("ATTACH_VIRT_FILE_NAME");
                // Example: "my report.tar.gz" with id 57 gives "my report(57)", then
                // "my_report(57)", then "my_report(57).tar.gz". Only the part before the first dot
                // has its spaces replaced. A name without a dot gets no extension, because
                // substringAfter returns "".
                String newFileName = StringUtils.substringBefore(fileName, ".") +
                                     "(" + newId + ")";
                newFileName = newFileName.replace(' ', '_');
                String aFileType = StringUtils.substringAfter(fileName, ".");
                if (aFileType.length() > 0) {
                    newFileName = newFileName + "." + aFileType;
                }

                // The path is relative to the storage root that AttachManagerImpl reads from its
                // configuration.
                attachManager.saveFile(item, TMP_DIR + newFileName, paras);

                // The two comma-joined lists keep the same order, so the n-th original name
                // matches the n-th stored name.
                if (i == 0) {
                    aFileNameList = fileName;
                    aVirtualFileName = newFileName;
                } else {
                    aFileNameList = aFileNameList + "," + fileName;
                    aVirtualFileName = aVirtualFileName + "," + newFileName;
                }
            }
            // The page reads these keys: FLAG Y or N, MSG, and the two name lists.
            aCp.set("FLAG", "Y");
            aCp.set("MSG", "附件上传成功！");
            aCp.set("FILE_NAME_LIST", aFileNameList);
            aCp.set("VIRTUAL_FILE_NAME_LIST", aVirtualFileName);
            ApacheUploadTool.showFileUploadMsg(response, aCp);
            return;
        } catch (Exception ex) {
            aCp.set("FLAG", "N");
            aCp.set("MSG", "附件上传失败：" + ex.getMessage());
            ApacheUploadTool.showFileUploadMsg(response, aCp);
            // The message is written first and the exception is then rethrown, so the framework
            // also sees the failure.
            throw ex;
        }
    }


    public void saveAttach(HttpServletRequest request, HttpServletResponse response) throws
        Exception {
        try {
            // pFilePath is the business folder, relative to the storage root, where the saved file
            // ends up.
            String pFilePath = HttpUtil.getParameter(request, "pFilePath");
            AttachManager attachManager = (AttachManager)ServiceFactory.
                                          getService(ATTACH_SERVICE);
            // Only the first row of the first container list in the request body is handled.
            DataContainerList[] dcLists = HttpUtil.getDataContainerLists(request.
                getInputStream(), null);
            DataContainerInterface[] dcs = dcLists[0].
                                           getColDataContainerInterface(0);
            long newID = 0;
            // For a new record the id comes from the sequence named after the mapped table, and
            // the file is moved out of the temporary folder under the same name.
            if (dcs[0].isNew()) {
                String tableName = dcs[0].getObjectType().getMapingEnty();
                newID = SessionManager.getRemoteDataStore().getNewId(tableName);
                dcs[0].set("ATTACH_ID", newID+"");
                String newFileName = dcs[0].getAsString("FILE_NAME");
                attachManager.moveFile(this.TMP_DIR + newFileName,
                                       pFilePath + "/" + newFileName);
            } else if (dcs[0].isDeleted()) {
                String FileName = dcs[0].getAsString("FILE_NAME");
                attachManager.deleteFile(pFilePath + "/" + FileName);
            } else if (dcs[0].isModified()) {
                // A modified record touches files only when FILE_NAME changed. The old file is
                // deleted before the new one is moved in from the temporary folder.
                String oldFileName = (String)dcs[0].getOldObj("FILE_NAME");
                String newFileName = dcs[0].getAsString("FILE_NAME");
                if (! (oldFileName.equals(newFileName))) {
                    attachManager.deleteFile(pFilePath + "/" + oldFileName);
                    attachManager.moveFile(this.TMP_DIR + newFileName,
                                           pFilePath + "/" + newFileName);
                }
            }

            String AttachName = dcs[0].getAsString("NAME");
            String retStr = null;
            CustomProperty cp = CustomProperty.getInstance();
            // The first character of retValue tells the caller the result: "S" for success, and
            // "F" in the catch block.
            if (dcs[0].isNew()) {
                retStr = "S附件 " + AttachName + " 增加成功！编号为:" + newID;
            } else if (dcs[0].isModified()) {
                retStr = "S附件 " + AttachName + " 修改成功！";
            } else {
                retStr = "S附件 " + AttachName + " 删除成功！";
            }
            cp.set("retValue", retStr);

            // The file moves above run before this save, so an exception here is reported with "F"
            // even though the files were already moved or deleted.
            SessionManager.getRemoteDataStore().save(SessionManager.getUser(),dcs);
            HttpUtil.showInfo(response, cp);

        } catch (Exception ex) {
            CustomProperty cp = CustomProperty.getInstance();
            cp.set("retValue", "F" + ex.getMessage());
            HttpUtil.showInfo(response, cp);
            throw ex;
        }
    }

    public void deleteFile(HttpServletRequest request, HttpServletResponse response) throws
        Exception {
        try {
            String pFilePath = HttpUtil.getParameter(request, "pFilePath");
            String pFileName = HttpUtil.getParameter(request, "pFileName");
            AttachManager attachManager = (AttachManager)ServiceFactory.
                                          getService(ATTACH_SERVICE);
            CustomProperty cp = CustomProperty.getInstance();
            // retValue is just "S" or "F", taken from the boolean that AttachManager.deleteFile
            // returns.
            if (attachManager.deleteFile(pFilePath + "/" + pFileName)) {
                cp.set("retValue", "S");
            } else {
                cp.set("retValue", "F");
            }
            HttpUtil.showInfo(response, cp);
        } catch (Exception ex) {
            CustomProperty cp = CustomProperty.getInstance();
            cp.set("retValue", "F" + ex.getMessage());
            HttpUtil.showInfo(response, cp);
            throw ex;
        }
    }


    /**
     * 下载附件
     *
     * @param request
     * @param response
     */
    public void doDownload(HttpServletRequest request, HttpServletResponse
                           response) throws
        Exception {

        // FILE_NAME is the stored name with its "(id)" part, as returned by doUpload.
        String aFileName = HttpUtil.getAsString(request, "FILE_NAME");
        String aBusiType = HttpUtil.getAsString(request, "BUSI_TYPE");


        // Example: BUSI_TYPE "doc" with SAVE_PATH "att" gives "att/" + "/" + name. An empty or
        // missing type gives "/" + name.
        String fullName = this.getSavePathByBusiCode(aBusiType) + "/" + aFileName;

        AttachManager attachManager = (AttachManager)ServiceFactory.getService(ATTACH_SERVICE);
        // AttachManagerImpl.downLoadFile returns null rather than throwing when the file cannot be
        // opened, which is what drives the fallback and the redirect.
        InputStream in = attachManager.downLoadFile(fullName);
        if (in==null) {
        	String tmpFileName = TMP_DIR + aFileName;
        	///  查不到，去查临时目录
        	in = attachManager.downLoadFile(tmpFileName);
        }
        if (in == null) {
            String path = "/webframe/attach/fileNotFound.htm"; //默认的
            // The redirect goes to a fixed not-found page under the context path, and nothing is
            // streamed.
            response.sendRedirect(request.getContextPath() + path);
            return;
        }

        // Reset clears any buffered headers and content before the download headers are set.
        response.reset();
        // Keeps what follows the last backslash. When there is none, lastIndexOf returns -1, so
        // the position becomes 0 and the whole name is kept.
        int aSplashPos = StringUtils.lastIndexOf(aFileName, "\\") + 1;
        String aDwFileName = StringUtils.mid(aFileName, aSplashPos, aFileName.length());
        // Example: "my_report(57).tar.gz" has "(" at 9 and ")" at 12, so the sent name is
        // "my_report" + ".tar.gz". A name starting with "(" is left as is, because index1 must be
        // above 0.
        int index1 = aDwFileName.lastIndexOf("(");
        int index2 = aDwFileName.lastIndexOf(")");
        //上传时已经在文件名后加了(编号)，下载时去除
        if (index1 > 0 && index2 > 0 && index2 > index1) {
         aDwFileName = aDwFileName.substring(0, index1) + aDwFileName.substring(index2+1, aDwFileName.length());
        }
        response.setContentType("application/x-msdownload");
        // The name is URL-encoded as UTF-8 so that non-ASCII names survive in the header;
        // URLEncoder turns spaces into "+".
        String s = "attachment;filename=" +
                   URLEncoder.encode(aDwFileName, "UTF-8");
        response.addHeader("Content-Disposition", s);
        try {
            ServletOutputStream out = response.getOutputStream();
            BufferedOutputStream bos = new BufferedOutputStream(out);
            BufferedInputStream bis = new BufferedInputStream(in);
            byte[] buff = new byte[2048];
            int bytesRead;

            // The file is copied in 2048-byte chunks until read returns -1.
            while (-1 != (bytesRead = bis.read(buff, 0, buff.length))) {
                bos.write(buff, 0, bytesRead);
            }
            // Closing the buffered output flushes its last partial chunk to the response.
            bos.close();
            bis.close();
        } finally {
            // The source stream is closed here even if the copy throws.
            in.close();
        }
    }

    //处理文件路径去掉全路径只保存文件名的方法
    private static String fixFileName(String pFileName) throws Exception {
        try {
            //新的处理上传文件的方法有可能文件名里是带路径的，所以特殊处理一下。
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
     * Looks up SAVE_PATH in sys_busi_type for the code. It returns "" for a null or empty code,
     * for no matching row, or for an empty path; otherwise the path always ends with "/". Example:
     * "files/att" gives "files/att/".
     */
    public static String getSavePathByBusiCode(String busi_type) throws Exception {
        if (busi_type == null || busi_type.equals("")) {
            return "";
        }
        String path = "";
        String sql = "select SAVE_PATH from sys_busi_type where BUSI_TYPE_CODE= :code ";
        HashMap map = new HashMap();
        map.put("code", busi_type);
        DataContainerInterface[] dcs = (DataContainerInterface[])SessionManager.getRemoteDataStore().retrieve(sql, map);
        if( dcs != null && dcs.length > 0){
          path = dcs[0].getAsString("SAVE_PATH");
          if(path==null || path.equals("")){
           return "";
          }
          // This only adds a "/" when the last character is not one, so a configured "files/att/"
          // stays unchanged.
          if (!path.substring(path.length() - 1, path.length()).equals("/")) {
          path = path + "/";
        }
      }
      return path;
    }



    /**
     * Runs saveTmpFile once with fixed sample arguments and prints any exception.
     */
    public static void main(String[] args) {
        try {
		saveTmpFile("1","col","filename","cust.mgr.workproject");
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 保存附件到业务保存路径上。
     *
     * @param sheetId：业务流水值。
     * @param fileName：文件名，在上一个方法上传过。
     * @param busi_type_code：业务保存类型，在sys_busi_type中配置。
     *
     */
    public static boolean saveTmpFile(String sheetId, String columnName, String fileName,
                             String busi_type_code) throws
        Exception {
        // Delegates with saveToDB true, so a sys_attach record is written as well.
        return saveTmpFile(sheetId, columnName, fileName, busi_type_code, true);
    }

    /**
     * 保存附件到业务保存路径上。
     *
     * @param sheetId：业务流水值。
     * @param fileName：文件名，在上一个方法上传过。
     * @param busi_type_code：业务保存类型，在sys_busi_type中配置。
     * @param saveToDB ：是否保存到附件表
     *
     */
    public static boolean saveTmpFile(String sheetId, String columnName, String fileName,
                             String busi_type_code, boolean saveToDB) throws
        Exception {

        //首先先删除这个字段下的附件记录，在表里一个字段只有一条记录
        deleteAttach(busi_type_code, sheetId, columnName);
        // An empty name only clears the earlier attachment, so passing "" removes a column's file
        // and record.
        if (fileName == null || fileName.equals("")) {
            return true;
        }

        String fullName = getSavePathByBusiCode(busi_type_code) + "/" +
                          fileName;
        AttachManager attachManager = (AttachManager)ServiceFactory.
                                      getService(ATTACH_SERVICE);
        // The source is relative to the temporary folder used by doUpload; the name is kept
        // unchanged in the business folder.
        attachManager.moveFile(TMP_DIR + fileName, fullName);

        if (saveToDB) {

            String m_boName = "com.ai.frame.attach.SysAttach";
            // The container is built by hand from the SysAttach object type, so its key ATTACH_ID
            // is filled from the SYS_ATTACH sequence. The column name goes into EXT1, which
            // deleteAttach matches on.
            DataContainer data = new DataContainer(
                ServiceManager.getObjectTypeFactory().getInstance(m_boName));
            //自己组的bo，主键ID需要自行设置
            long newID = SessionManager.getRemoteDataStore().getNewId("SYS_ATTACH");
            data.set("ATTACH_ID", newID+"");
            data.set("FILE_NAME", fileName);
            data.set("BUSI_TYPE_CODE", busi_type_code);
            data.set("BUSI_SHEET_ID", sheetId);
            data.set("EXT1",columnName);
            SessionManager.getRemoteDataStore().save(SessionManager.getUser(),new DataContainer[] {data});
        }
        return true;
    }

    /**
     * Deletes every sys_attach row for a business type, sheet and column (EXT1), together with its
     * file in the business folder. It returns true whenever no exception is thrown, including when
     * nothing matched.
     */
    public static boolean deleteAttach(String aBusiTypeCode, String aBusiSheetId,String column_name) throws
        Exception {
        boolean retValue = false;

        try {
            String sql ="SELECT * from sys_attach where BUSI_TYPE_CODE = :aBusiTypeCode  and BUSI_SHEET_ID = :aBusiSheetId  and EXT1 = :columnName ";
		    HashMap map = new HashMap();
		    map.put("aBusiTypeCode",aBusiTypeCode);
					map.put("aBusiSheetId",aBusiSheetId);
					map.put("columnName",column_name);
										
			DataContainer[] dcs = (DataContainer[])SessionManager.getRemoteDataStore().retrieve(sql,map);
            
            
            AttachManager attachManager = (AttachManager)ServiceFactory.
                                          getService(ATTACH_SERVICE);
            if (dcs != null && dcs.length > 0) {

                String pFilePath = getSavePathByBusiCode(
                    aBusiTypeCode);
                for (int i = 0; i < dcs.length; i++) {
                    String fileName = dcs[i].getAsString("FILE_NAME");
                    // The file is deleted before the rows are; the boolean from deleteFile is
                    // ignored, so a missing file does not stop the loop.
                    attachManager.deleteFile(pFilePath + "/" + fileName);

                    dcs[i].delete();
                }

	             // The rows are removed with this statement, which reuses the same parameter map
	             // as the select.
	             sql ="delete from sys_attach where BUSI_TYPE_CODE = :aBusiTypeCode  and BUSI_SHEET_ID = :aBusiSheetId and EXT1 = :columnName ";
                SessionManager.getRemoteDataStore().execute(sql,map);
            }
        } catch (Exception e) {
            throw e;
        }
        retValue = true;
        return retValue;
    }
    
    
    /**
     * Same as the three-argument version, but without the EXT1 condition, so the attachments of
     * every column of the sheet are removed.
     */
    public static boolean deleteAttach(String aBusiTypeCode, String aBusiSheetId) throws
	    Exception {
	    boolean retValue = false;
	
	    try {
	        String sql ="SELECT * from sys_attach where BUSI_TYPE_CODE = :aBusiTypeCode  and BUSI_SHEET_ID = :aBusiSheetId ";
			HashMap map = new HashMap();
			map.put("aBusiTypeCode",aBusiTypeCode);
			map.put("aBusiSheetId",aBusiSheetId);
							
			DataContainer[] dcs = (DataContainer[])SessionManager.getRemoteDataStore().retrieve(sql,map);
	        
	        
	        AttachManager attachManager = (AttachManager)ServiceFactory.
	                                      getService(ATTACH_SERVICE);
	        if (dcs != null && dcs.length > 0) {
	
	            String pFilePath = getSavePathByBusiCode(aBusiTypeCode);
	            for (int i = 0; i < dcs.length; i++) {
	                String fileName = dcs[i].getAsString("FILE_NAME");
	                attachManager.deleteFile(pFilePath + "/" + fileName);
	
	                dcs[i].delete();
	            }
	
	             sql ="delete from sys_attach where BUSI_TYPE_CODE = :aBusiTypeCode  and BUSI_SHEET_ID = :aBusiSheetId ";
	            // This delete has the same two conditions as the select above, so it removes
	            // exactly the rows whose files were just deleted.
	            SessionManager.getRemoteDataStore().execute(sql,map);
	        }
	    } catch (Exception e) {
	        throw e;
	    }
	    retValue = true;
	    return retValue;
	}   

}
