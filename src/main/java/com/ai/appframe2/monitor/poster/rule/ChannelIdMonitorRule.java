/*
 * Matches monitor data whose client channel id is in a configured set. The set is the key set of
 * channelIdMap. It is filled from the rule param values at init and changed at runtime through the
 * add and remove operations, or replaced whole through the monitoredChannelIds attribute. match
 * only tests membership, and data with no client info never matches. init adds its attribute and
 * operation descriptors before super.init registers the bean.
 */
package com.ai.appframe2.monitor.poster.rule;

import com.ai.appframe2.monitor.poster.MonitorDataRawStruct;

import java.util.HashMap;

import javax.management.Attribute;
import javax.management.AttributeNotFoundException;
import javax.management.InvalidAttributeValueException;
import javax.management.MBeanAttributeInfo;
import javax.management.MBeanException;
import javax.management.MBeanOperationInfo;
import javax.management.MBeanParameterInfo;
import javax.management.ReflectionException;

/**
 * ChannelId监控规则
 * 
 */
public class ChannelIdMonitorRule extends BaseMonitorRule{
	/**
	 * Only the keys matter; every stored value is "1".
	 */
	private HashMap channelIdMap = new HashMap();
	private String idsattrname = "monitoredChannelIds";
	
	public ChannelIdMonitorRule(){
		super();
	}
	
	public void init(RuleConfig ruleconfig){
		this.addMBeanAttributeInfo(new MBeanAttributeInfo(this.idsattrname,"String[]"
		        ,"监控ChannelId",true,true,false));
		addMBeanOperationInfo(getAddIdOperation());
		addMBeanOperationInfo(getRemoveIdOperation());
		super.init(ruleconfig);
	    RuleParam[] monitorips = ruleconfig.getParams();
	    for(int i=0;i<monitorips.length;i++){
	      // Only param values are used; the param names are ignored.
	      channelIdMap.put(monitorips[i].getValue(),"1");
	    }
	}
	
	/**
	 * 添加监控的ChannelId
	 * @param newid
	 */
	public void addMonitorChannelId(String newid){
		// Adding an id that is already present changes nothing.
		channelIdMap.put(newid, "1");
	}
	
	/**
	 * 删除一个监控的ChannelId
	 * @param removeid
	 */
	public void removeMonitorChannelId(String removeid){
	  // Removing an id that is not present has no effect.
	  channelIdMap.remove(removeid);
	}
	
	public boolean match(MonitorDataRawStruct data) {
	  if(data.getClientInfo() == null){
	    return false;
	  }
	  String id = data.getClientInfo().getChannelId();
	  // A null channel id matches only if null itself was stored as a key.
	  if(channelIdMap.get(id) != null){
	    return true;
	  }
	  return false;
	}

	public Object getAttribute(String attrName) throws AttributeNotFoundException, MBeanException, ReflectionException {
		if(this.idsattrname.equals(attrName)){
			// The ids come back in HashMap order.
			return channelIdMap.keySet().toArray(new String[channelIdMap.size()]);
		}else{
			return super.getAttribute(attrName);
		}
	}

	public void setAttribute(Attribute attr)
			throws AttributeNotFoundException, InvalidAttributeValueException,
			MBeanException, ReflectionException {
		if(this.idsattrname.equals(attr.getName())){
			String[] monitorips = (String[])attr.getValue();
			// Assigning the attribute replaces the set instead of merging into it; an empty array
			// clears it, so nothing matches afterwards.
			channelIdMap.clear();
			for(int i=0;i<monitorips.length;i++){
				channelIdMap.put(monitorips[i], "1");
			}
		}else{
			super.setAttribute(attr);
		}
	}

	/**
	 * 增加监控ChannelId
	 */
	private MBeanOperationInfo getAddIdOperation(){
		MBeanParameterInfo newChannelId = new MBeanParameterInfo("newid"
				, "String", "新增监控ChannelId");
		
		// The operation name equals the public method addMonitorChannelId, with one String
		// parameter and a void result.
		MBeanOperationInfo addipoper = new MBeanOperationInfo("addMonitorChannelId"
				,"增加监控ChannelId"
				,new MBeanParameterInfo[]{newChannelId}, "void", MBeanOperationInfo.ACTION);
		return addipoper;
	}
	/**
	 * 删除监控ChannelId
	 */
	private MBeanOperationInfo getRemoveIdOperation(){
		MBeanParameterInfo removeIP = new MBeanParameterInfo("removeid"
				, "String", "删除监控ChannelId");
		
		// The operation name equals the public method removeMonitorChannelId.
		MBeanOperationInfo addipoper = new MBeanOperationInfo("removeMonitorChannelId"
				,"删除监控ChannelId"
				,new MBeanParameterInfo[]{removeIP}, "void", MBeanOperationInfo.ACTION);
		return addipoper;
	}

}
