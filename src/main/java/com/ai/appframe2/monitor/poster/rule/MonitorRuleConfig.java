/*
 * Parses the monitor rule document once, in the constructor, into a tree of arrays: filters hold
 * rule sets and post service ids, rule sets hold rules, and rules hold name/value params, each
 * level kept in file order. The nested classes expose this tree through the RuleFilterConfig,
 * RuleSetConfig, RuleConfig and RuleParam interfaces. Their constructors are package-private, so
 * these objects come only from parsing.
 */
package com.ai.appframe2.monitor.poster.rule;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.dom4j.Element;
import org.dom4j.io.SAXReader;

/**
 * The monitor rule config (monitor-rule-config.xml):
 * <pre>
 * &lt;monitorrules&gt;
 *   &lt;monitorfilter name="..."&gt;
 *     &lt;ruleset name="..." enable="true"&gt;
 *       &lt;rule name="..." class="...MonitorRule"&gt;&lt;param name="..." value="..."/&gt;&lt;/rule&gt;
 *     &lt;/ruleset&gt;
 *     &lt;postservice id="service id"/&gt;
 *   &lt;/monitorfilter&gt;
 * &lt;/monitorrules&gt;
 * </pre>
 */
public class MonitorRuleConfig {
	private Filter[] monitorfilters;

	/**
	 * Reads the whole document at once and closes the stream in every case, even when parsing
	 * fails; a parse error propagates to the caller, and no config object is created.
	 */
	public MonitorRuleConfig(InputStream in) throws Exception {
		try {
			Element root = new SAXReader().read(in).getRootElement();
			List filters = new ArrayList();
			// Only direct monitorfilter children of the root are read, and other elements are
			// skipped; file order is kept, which is the order getMonitorfilters returns.
			for (Iterator it = root.elementIterator("monitorfilter"); it.hasNext();) {
				filters.add(new Filter((Element) it.next()));
			}
			monitorfilters = (Filter[]) filters.toArray(new Filter[filters.size()]);
		} finally {
			in.close();
		}
	}

	/**
	 * Returns the parsed filters in file order, typed by their interface.
	 */
	public RuleFilterConfig[] getMonitorfilters() {
		return monitorfilters;
	}

	public static class Filter implements RuleFilterConfig {
		private String name;
		private RuleSet[] rulesets;
		private String[] postservices;

		Filter(Element e) {
			name = e.attributeValue("name");
			List sets = new ArrayList();
			for (Iterator it = e.elementIterator("ruleset"); it.hasNext();) {
				sets.add(new RuleSet((Element) it.next()));
			}
			rulesets = (RuleSet[]) sets.toArray(new RuleSet[sets.size()]);
			List posts = new ArrayList();
			// A postservice without an id attribute adds a null entry rather than being dropped,
			// so the count of ids matches the count of postservice elements.
			for (Iterator it = e.elementIterator("postservice"); it.hasNext();) {
				posts.add(((Element) it.next()).attributeValue("id"));
			}
			postservices = (String[]) posts.toArray(new String[posts.size()]);
		}

		public String getName() {
			return name;
		}

		public RuleSetConfig[] getRulesets() {
			return rulesets;
		}

		public String[] getPostservices() {
			return postservices;
		}
	}

	public static class RuleSet implements RuleSetConfig {
		private String name;
		private boolean enable;
		private Rule[] rules;

		RuleSet(Element e) {
			name = e.attributeValue("name");
			// Only the literal text false, in any case, disables a set: enable="FALSE" gives
			// false, while a missing attribute or enable="no" gives true.
			enable = !"false".equalsIgnoreCase(e.attributeValue("enable"));
			List list = new ArrayList();
			for (Iterator it = e.elementIterator("rule"); it.hasNext();) {
				list.add(new Rule((Element) it.next()));
			}
			rules = (Rule[]) list.toArray(new Rule[list.size()]);
		}

		public String getName() {
			return name;
		}

		public boolean isEnable() {
			return enable;
		}

		public Rule[] getRules() {
			return rules;
		}
	}

	public static class Rule implements RuleConfig {
		private String name;
		private String clazz;
		private Param[] params;

		Rule(Element e) {
			name = e.attributeValue("name");
			clazz = e.attributeValue("class");
			List list = new ArrayList();
			for (Iterator it = e.elementIterator("param"); it.hasNext();) {
				Element p = (Element) it.next();
				list.add(new Param(p.attributeValue("name"), p.attributeValue("value")));
			}
			params = (Param[]) list.toArray(new Param[list.size()]);
		}

		public String getName() {
			return name;
		}

		public String getClazz() {
			return clazz;
		}

		public RuleParam[] getParams() {
			return params;
		}

		/**
		 * Scans every param and collects the values whose name equals aName, in file order: with
		 * params (a,1), (b,2), (a,3), getPara("a") returns ["1","3"], and getPara("c") returns an
		 * empty array. aName must not be null, since equals is called on it.
		 */
		public String[] getPara(String aName) {
			List values = new ArrayList();
			for (int i = 0; i < params.length; i++) {
				if (aName.equals(params[i].getName())) {
					values.add(params[i].getValue());
				}
			}
			return (String[]) values.toArray(new String[values.size()]);
		}
	}

	public static class Param implements RuleParam {
		private String name;
		private String value;

		Param(String name, String value) {
			this.name = name;
			this.value = value;
		}

		public String getName() {
			return name;
		}

		public String getValue() {
			return value;
		}
	}
}
