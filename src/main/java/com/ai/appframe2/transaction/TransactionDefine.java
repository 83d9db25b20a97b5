/*
 * Holds one transaction entry parsed from an XML element: its name, implementation class, default
 * data source, two JNDI names, context properties and data source links. Each link pairs an alias
 * with an actual name and is indexed both ways, so callers can translate in either direction.
 * Names with no link pass through unchanged. createElement builds a transaction element from the
 * attributes and context properties.
 */
package com.ai.appframe2.transaction;

import com.ai.appframe2.util.XmlUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.dom4j.Element;

/**
 * 事务定义实体类，关键属性：
 * name：事务名；implClass：事务实现类名；defalutDataSource：缺省数据源
 */
public class TransactionDefine {
	private String name;
	private String implClass;
	private String defalutDataSource;

	private String usertransactionJndi;

	private String transactionManagerJndi;

	private List contextProperties = new ArrayList();

	/**
	 * Alias to link entry, and actual name to alias; both are filled together from DataSrcLink
	 * children.
	 */
	private Map dataSrcLinkMap = new HashMap();
	private Map actDataSrcNameMap = new HashMap();

	public TransactionDefine(Element ele) throws Exception {
		this.name = ele.attributeValue("name");
		this.implClass = ele.attributeValue("implclass");
		this.defalutDataSource = ele.attributeValue("default-datasource");
		this.usertransactionJndi = ele.attributeValue("usertransaction-jndi");
		this.transactionManagerJndi = ele
				.attributeValue("transactionmanager-jndi");
		// A missing attribute leaves its field null; each context-property child becomes one
		// PropertyEntry, in document order.
		List list = ele.elements("context-property");
		for (int i = 0; i < list.size(); i++) {
			contextProperties.add(new PropertyEntry((Element) list.get(i)));
		}

		list = ele.elements("DataSrcLink");
		for (int i = 0; i < list.size(); i++) {
			DataSourceLinkEntry en = new DataSourceLinkEntry((Element) list
					.get(i));
			// On duplicates, later links win per map: links A→X then A→Y leave dataSrcLinkMap with
			// A→Y while actDataSrcNameMap holds both X→A and Y→A.
			dataSrcLinkMap.put(en.getAilasName(), en);
			actDataSrcNameMap.put(en.getActualName(), en.getAilasName());
		}
	}

	/**
	 * Writes the five attributes, then one context-property child per entry in list order.
	 */
	public Element createElement() {
		Element ele = XmlUtil.createElement("transaction", "");
		ele.addAttribute("name", this.name);
		ele.addAttribute("implclass", this.implClass);
		ele.addAttribute("default-datasource", this.defalutDataSource);
		ele.addAttribute("usertransaction-jndi", this.usertransactionJndi);
		ele.addAttribute("transactionmanager-jndi", this.transactionManagerJndi);
		for (int i = 0; i < contextProperties.size(); i++) {
			ele.add(((PropertyEntry) contextProperties.get(i)).createElement());
		}
		return ele;
	}

	/**
	 * With a link whose alias is "A" and actual name is "X", "A" gives "X", while "B" has no link
	 * and comes back as "B".
	 */
	public String getActualDataSrcNameByAliasName(String aliasName) {
		DataSourceLinkEntry en = (DataSourceLinkEntry) dataSrcLinkMap
				.get(aliasName);
		if (en == null) {
			return aliasName;
		}
		return en.getActualName();
	}

	/**
	 * Reverse of the alias lookup: with the same link, "X" gives "A", and an unmapped "Y" comes
	 * back as "Y".
	 */
	public String getAliasDataSrcNameByActualName(String actDataSrcName) {
		String as = (String) actDataSrcNameMap.get(actDataSrcName);
		if (as != null) {
			return as;
		}
		return actDataSrcName;
	}

	/**
	 * @return name
	 */
	public String getName() {
		return name;
	}

	public void setName(String string) {
		name = string;
	}

	/**
	 * @return defalutDataSource
	 */
	public String getDefalutDataSource() {
		return defalutDataSource;
	}

	public void setDefalutDataSource(String string) {
		defalutDataSource = string;
	}

	/**
	 * @return implClass
	 */
	public String getImplClass() {
		return implClass;
	}

	public void setImplClass(String string) {
		implClass = string;
	}

	public String getTransactionManagerJndi() {
		return transactionManagerJndi;
	}

	public String getUsertransactionJndi() {
		return usertransactionJndi;
	}

	public void setTransactionManagerJndi(String string) {
		transactionManagerJndi = string;
	}

	public void setUsertransactionJndi(String string) {
		usertransactionJndi = string;
	}

	/**
	 * Returns the live list, so a caller's changes alter this definition and what createElement
	 * writes.
	 */
	public List getContextProperties() {
		return contextProperties;
	}

	public void setContextProperties(List list) {
		contextProperties = list;
	}

	/**
	 * A non-static inner class, so each entry needs an enclosing TransactionDefine instance.
	 */
	public class PropertyEntry {
		public String name;
		public String value;

		public PropertyEntry(String aKey, String aValue) {
			name = aKey;
			value = aValue;
		}

		public PropertyEntry(Element ele) {
			this.name = ele.attributeValue("name");
			this.value = ele.attributeValue("value");
		}

		public Element createElement() {
			Element ele = XmlUtil.createElement("context-property", "");
			ele.addAttribute("name", this.name);
			ele.addAttribute("value", this.value);
			return ele;
		}
	}

	public class DataSourceLinkEntry {
		private String ailasName;

		private String actualName;

		public DataSourceLinkEntry(Element ele) {
			// Reads the attributes spelled "ailas-name" and "actul-name"; createElement writes the
			// same spellings back.
			this.ailasName = ele.attributeValue("ailas-name");
			actualName = ele.attributeValue("actul-name");
		}

		public Element createElement() {
			Element ele = XmlUtil.createElement("DataSrcLink", "");
			ele.addAttribute("ailas-name", this.ailasName);
			ele.addAttribute("actul-name", this.actualName);
			return ele;
		}

		public String getActualName() {
			return actualName;
		}

		public void setActualName(String actualName) {
			this.actualName = actualName;
		}

		public String getAilasName() {
			return ailasName;
		}

		public void setAilasName(String ailasName) {
			this.ailasName = ailasName;
		}
	}
}
