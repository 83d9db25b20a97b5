/*
 * Ant task that walks srcdir recursively, reads each directory's CVS/Entries file and writes one
 * line per tracked file to version.info in configdir, as path|revision|timestamp|tag ending in
 * CRLF; MonitorUtil later reads that file back by file name.
 */
package com.ai.appframe2.monitor;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.tools.ant.Task;

public class FileVersionTask4CVS extends Task {
	public final static String VERSIONFILE = "version.info";	
	private List cvsInfos = new ArrayList();
	private String srcdir = "";
	private String configdir = "";

	public void execute() {
		File file = new File(srcdir);
		// The whole tree is scanned into cvsInfos before the output file is opened.
		searchCVSInfo(file);
		try {
			FileWriter fw = new FileWriter(configdir + File.separator + VERSIONFILE);
			for(int i = 0; i < cvsInfos.size(); i ++){
				FileVersionInfo info = (FileVersionInfo)cvsInfos.get(i);
				fw.write(info.getFilename() + "|" + info.getVersion() + "|" + info.getUpdatedate() + "|" + info.getTagname() + "\r\n");
			}
			fw.flush();
			fw.close();
		}catch(IOException e){
			log("生成代码文件版本信息异常：" + e.getMessage());
		}
	}

	public void setSrcdir(String srcdir) {
		this.srcdir = srcdir;
	}

	public void setConfigdir(String configdir) {
		this.configdir = configdir;
	}	

	private void searchCVSInfo(File file){
		if(!file.isDirectory()) return;
		try {
			// A directory without this file is logged, and its subdirectories are still searched.
			File cvsinfo = new File(file.getAbsolutePath() + "/CVS/Entries");
			FileReader reader = new FileReader(cvsinfo);
			BufferedReader br = new BufferedReader(reader);
			String line;
			while((line = br.readLine()) != null){
				// Lines starting with "D" are directory entries. File entries look like
				// /name/revision/timestamp/options/tag, so infos[0] is empty; the -1 keeps an
				// empty tag.
				if(line.startsWith("D")) continue;
				String[] infos = line.split("/", -1);			
				// Builds a path relative to srcdir: with srcdir "/src", directory "/src/com/a" and
				// entry name Foo.java this gives "/com/a/Foo.java".
				String filepath = file.getPath().substring(srcdir.length()) + File.separator + infos[1];
				// Turns Windows separators into forward slashes so the stored paths look the same
				// on every platform.
				filepath = filepath.replaceAll("\\\\", "/");
				cvsInfos.add(new FileVersionInfo(filepath, infos[2], infos[3], infos[5]));				
			}
			br.close();
		}catch(FileNotFoundException e) {
			log("查找CVS信息异常：" + e.getMessage());
		}catch(IOException e) {
			e.printStackTrace();
		}
		
		File[] files = file.listFiles(new FilenameFilter(){
			public boolean accept(File dir, String name) {
				// Skips the CVS admin folder itself; plain files passed to the recursion return at
				// once.
				if("CVS".equals(name)) return false;
				else return true;
			}
		});
		for(int i = 0; i < files.length; i ++){
			searchCVSInfo(files[i]);
		}
	}
}
