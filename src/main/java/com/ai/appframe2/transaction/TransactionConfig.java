package com.ai.appframe2.transaction;

import com.ai.appframe2.util.XmlUtil;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.dom4j.Element;

/**
 * The transaction list (transaction.xml):
 * &lt;transactionlist default="name" independence="name" container-implclass="class"&gt;
 * &lt;transaction .../&gt;... The default transaction serves a start without a name, the
 * independence one serves getNewConnection, and the container implclass is attached by suspend
 * when nothing was started.
 */
public class TransactionConfig {
	protected List transactions = new ArrayList();
	private String defaultTransaction;
	private String independenceTransaction;
	private String containerImplclass;

	public TransactionConfig(InputStream in) throws Exception {
		Element root;
		try {
			root = XmlUtil.parseXml(in);
		} finally {
			in.close();
		}
		defaultTransaction = root.attributeValue("default");
		independenceTransaction = root.attributeValue("independence");
		containerImplclass = root.attributeValue("container-implclass");
		List list = root.elements("transaction");
		for (int i = 0; i < list.size(); i++) {
			transactions.add(new TransactionDefine((Element) list.get(i)));
		}
	}

	public Element createElement() {
		Element root = XmlUtil.createElement("transactionlist", "");
		if (defaultTransaction != null)
			root.addAttribute("default", defaultTransaction);
		if (independenceTransaction != null)
			root.addAttribute("independence", independenceTransaction);
		if (containerImplclass != null)
			root.addAttribute("container-implclass", containerImplclass);
		for (int i = 0; i < transactions.size(); i++) {
			root.add(((TransactionDefine) transactions.get(i)).createElement());
		}
		return root;
	}

	public String getDefaultTransaction() {
		return defaultTransaction;
	}

	public String getIndependenceTransaction() {
		return independenceTransaction;
	}

	public String getContainerImplclass() {
		return containerImplclass;
	}
}
