/*
 * Matches monitor data whose client attribute map holds any one of the configured key/value pairs.
 * Pairs come from the rule params at init. They can be added, removed or replaced at runtime
 * through the two JMX operations and the monitoredBizinfos attribute. Each pair is kept twice: as
 * a row of bizinfos, which match scans, and as a "key=value" key of infomap, which is used to skip
 * duplicates and to report the attribute. The add, remove and set paths update both stores
 * together.
 */
package com.ai.appframe2.monitor.poster.rule;

import com.ai.appframe2.monitor.ClientInfo;
import com.ai.appframe2.monitor.poster.MonitorDataRawStruct;

import java.util.HashMap;
import java.util.Map;

import javax.management.Attribute;
import javax.management.AttributeNotFoundException;
import javax.management.InvalidAttributeValueException;
import javax.management.MBeanAttributeInfo;
import javax.management.MBeanException;
import javax.management.MBeanOperationInfo;
import javax.management.MBeanParameterInfo;
import javax.management.ReflectionException;

public class BizinfoMonitorRule extends BaseMonitorRule{
	/**
	 * Each row is {key, value}; the field stays null until init has run.
	 */
	private String[][] bizinfos = null;
	private HashMap infomap = new HashMap();
	private String bizinfosattrname = "monitoredBizinfos";
	
	public BizinfoMonitorRule(){
		super();
	}
	
	public void init(com.ai.appframe2.monitor.poster.rule.RuleConfig ruleconfig){
		this.addMBeanAttributeInfo(new MBeanAttributeInfo(bizinfosattrname,"String[]","监控的业务信息",true,true,false));
		this.addMBeanOperationInfo(this.getAddBizinfoOperation());
		this.addMBeanOperationInfo(this.getRemoveBizinfoOperation());
		super.init(ruleconfig);
		RuleParam[] bizrules = ruleconfig.getParams();
		bizinfos = new String[bizrules.length][2];
		for(int i=0;i<bizrules.length;i++){
			bizinfos[i][0] = bizrules[i].getName();
			bizinfos[i][1] = bizrules[i].getValue();
			// Duplicate params give repeated rows but only one infomap key.
			infomap.put(bizinfos[i][0] + "=" + bizinfos[i][1], "1");
		}
	}
	
	public boolean match(MonitorDataRawStruct data) {
    ClientInfo clientInfo = data.getClientInfo();
    if (clientInfo == null) {
      return false;
    }
    Map map=clientInfo.getAttrList();
    for (int i = 0; i < bizinfos.length; i++) {
      // The pair {"region","10"} matches when the attribute map maps "region" to "10"; a key
      // missing from the map yields null, which never equals the value.
      if (bizinfos[i][1].equals(map.get(bizinfos[i][0]))) {
        return true;
      }
    }
    return false;
	}

	/**
	 * 增加监控业务信息
	 * @param bizinfo，格式为  key=value
	 */
	public synchronized void addMonitorBizinfo(String bizinfo){
		if(infomap.get(bizinfo) != null){
			return;//已存在则不添加
		}
		// The argument needs an "="; without one, info[1] throws ArrayIndexOutOfBoundsException
		// and nothing is added.
		String[] info = bizinfo.split("=");
		synchronized(bizinfos){
			// The array grows by exactly one row, e.g. 2 rows become 3, and the new pair goes
			// last.
			String[][] newinfos = new String[bizinfos.length+1][2];
			System.arraycopy(bizinfos, 0, newinfos, 0, bizinfos.length);
			newinfos[newinfos.length-1][0] = info[0];
			newinfos[newinfos.length-1][1] = info[1];
			bizinfos = newinfos;
			infomap.put(bizinfo, "1");
		}
	}
	
	/**
	 * 删除一个监控的业务信息
	 * @param bizinfo，格式为  key=value
	 */
	public synchronized void removeMonitorBizinfo(String bizinfo){
		if(infomap.get(bizinfo) == null){
			return;//不存在则不删除
		}
		String[] info = bizinfo.split("=");
		synchronized(bizinfos){
			// The infomap check above means a matching row exists, so the new array is at least
			// one row shorter.
			String[][] newinfos = new String[bizinfos.length-1][2];
			int j=0;
			for(int i=0;i<bizinfos.length;i++){
				// Every row equal to the pair is skipped, including repeats that came from the
				// config.
				if(bizinfos[i][0].equals(info[0]) && bizinfos[i][1].equals(info[1])){
					continue;
				}
				newinfos[j][0] = bizinfos[i][0];
				newinfos[j][1] = bizinfos[i][1];
				j++;
			}
			// With rows (a,1), (b,2), (a,1), removing "a=1" leaves newinfos with 2 slots but j =
			// 1, so the array is cut to the rows actually kept.
			String[][] kept = new String[j][];
			System.arraycopy(newinfos, 0, kept, 0, j);
			bizinfos = kept;
			infomap.remove(bizinfo);
		}
	}

	public Object getAttribute(String attrName) throws AttributeNotFoundException, MBeanException, ReflectionException {
		if(this.bizinfosattrname.equals(attrName)){
			// Returns the "key=value" strings in HashMap order, not in config order.
			return infomap.keySet().toArray(new String[infomap.size()]);
		}else{
			return super.getAttribute(attrName);
		}
	}

	public void setAttribute(Attribute attr)
			throws AttributeNotFoundException, InvalidAttributeValueException,
			MBeanException, ReflectionException {
		if(this.bizinfosattrname.equals(attr.getName())){
			String[] monitorbizinfos = (String[])attr.getValue();
			// This is the same monitor the synchronized add method takes, so the calls below
			// re-enter it, and duplicates in the input are skipped by its infomap check.
			synchronized(this){
			infomap.clear();
			// The rows are reset to empty so that each add grows the array from zero.
			bizinfos = new String[0][2];
			for(int i=0;i<monitorbizinfos.length;i++){
				addMonitorBizinfo(monitorbizinfos[i]);
			}
			}
		}else{
			super.setAttribute(attr);
		}
	}

	/**
	 * 增加监控业务信息的操作
	 */
	private MBeanOperationInfo getAddBizinfoOperation(){
		MBeanParameterInfo newBizinfo = new MBeanParameterInfo("AddBizinfo"
				, "String", "新增监控业务信息");
		
		// The operation name equals the public method addMonitorBizinfo, with one String parameter
		// and a void result.
		MBeanOperationInfo addipoper = new MBeanOperationInfo("addMonitorBizinfo"
				,"增加监控业务信息"
				,new MBeanParameterInfo[]{newBizinfo}, "void", MBeanOperationInfo.ACTION);
		return addipoper;
	}
	/**
	 * 删除监控业务信息的操作
	 */
	private MBeanOperationInfo getRemoveBizinfoOperation(){
		MBeanParameterInfo removeBizinfo = new MBeanParameterInfo("RemoveBizinfo"
				, "String", "删除监控业务信息");
		
		MBeanOperationInfo addipoper = new MBeanOperationInfo("removeMonitorBizinfo"
				,"删除监控业务信息"
				,new MBeanParameterInfo[]{removeBizinfo}, "void", MBeanOperationInfo.ACTION);
		return addipoper;
	}
	
}
