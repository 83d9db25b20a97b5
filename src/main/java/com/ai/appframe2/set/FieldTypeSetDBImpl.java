/*
 * Loads a field-type set through the Borland XML binding into FieldTypeDB and OperatorDB arrays,
 * then serves lookups and renderings from them. The stream constructor loads directly, and the
 * name constructor loads through refresh. Each load replaces the parsed XML, the field and
 * operator arrays and the BO name together. The two HTML writers first turn their rows into string
 * arrays and then share writeTable. toString fetches its rows from the data store by the BO name
 * and a condition.
 */
package com.ai.appframe2.set;

import com.ai.appframe2.bo.DataContainer;
import com.ai.appframe2.common.AIDataBase;
import com.ai.appframe2.common.AIException;
import com.ai.appframe2.common.DBGridInterface;
import com.ai.appframe2.common.DataContainerInterface;
import com.ai.appframe2.common.GenFieldTypeSet;
import com.ai.appframe2.common.ServiceManager;
import com.ai.appframe2.common.SessionManager;
import com.ai.appframe2.common.Util;
import com.ai.appframe2.set.FieldTypeSetXml.FieldTypeSet;
import com.borland.xml.toolkit.Element;

import java.io.InputStream;
import java.io.Writer;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * A field-type set read from its XML: a stream, or the classpath resource named after the set
 * ("a.b.Staff" is a/b/Staff.set). A set named "" is an empty set over the given BO. It writes
 * a grid's rows as an HTML table: a header of the column titles, a row per record (cells carry
 * their field name; the grid's hidden columns are hidden), and a footer with the page, the page
 * count and the row count. It writes its BO's rows as XML: RowSet (setname, count), the Field
 * elements (name, title) when asked, then a Row a record with an element a column.
 */
public class FieldTypeSetDBImpl implements FieldTypeSetDB, GenFieldTypeSet {
	private static transient Log log = LogFactory.getLog(FieldTypeSetDBImpl.class);

	private String m_name;
	private String m_boName;
	/**
	 * Starts as an empty set, so the getters work before any load and for a set named "".
	 */
	private FieldTypeSet m_xml = new FieldTypeSet();
	private FieldTypeDB[] m_fields = new FieldTypeDB[0];
	private OperatorDB[] m_ops = new OperatorDB[0];

	public FieldTypeSetDBImpl(String aSetName, InputStream in) throws AIException {
		m_name = aSetName;
		load(in);
	}

	/**
	 * The BO name given here holds only for an empty or null set name; otherwise load replaces it
	 * with the BOName from the XML.
	 */
	public FieldTypeSetDBImpl(String aSetName, String aBOName, boolean isRuntime) throws AIException {
		m_name = aSetName;
		m_boName = aBOName;
		refresh();
	}

	/** Reads the set again from its resource. */
	public void refresh() throws AIException {
		// An empty or null name keeps the empty set and the BO name passed to the constructor.
		if (m_name == null || m_name.length() == 0) {
			return;
		}
		String path = m_name.replace('.', '/') + ".set";
		// The resource is resolved through the thread's context class loader. A missing resource
		// raises an AIException, not an empty set.
		InputStream in = Thread.currentThread().getContextClassLoader().getResourceAsStream(path);
		if (in == null) {
			throw new AIException("没有找到set配置文件：" + path);
		}
		// The stream is closed even when parsing fails. A failure to close is only logged, so it
		// never hides the parse error.
		try {
			load(in);
		} finally {
			try {
				in.close();
			} catch (Exception e) {
				log.error(e);
			}
		}
	}

	private void load(InputStream in) throws AIException {
		try {
			// Any parse or binding failure becomes an AIException carrying the message. The old
			// fields and operators stay in place, because they are replaced only after this step
			// succeeds.
			m_xml = FieldTypeSet.unmarshal(Element.read(in));
		} catch (Exception e) {
			throw new AIException("解析set " + m_name + " 出错：" + e.getMessage());
		}
		// A missing FieldList or OpList gives empty arrays rather than null.
		com.ai.appframe2.set.FieldTypeSetXml.Field[] fields = m_xml.getFieldList() == null
				? new com.ai.appframe2.set.FieldTypeSetXml.Field[0] : m_xml.getFieldList().getField();
		m_fields = new FieldTypeDB[fields.length];
		for (int i = 0; i < fields.length; i++) {
			m_fields[i] = new FieldTypeDB(fields[i]);
		}
		String[] ops = m_xml.getOpList() == null ? new String[0] : m_xml.getOpList().getOpNames();
		m_ops = new OperatorDB[ops.length];
		for (int i = 0; i < ops.length; i++) {
			m_ops[i] = new OperatorDB(ops[i]);
		}
		// Overwrites any BO name passed to the constructor with the one in the XML.
		m_boName = m_xml.getBOName();
	}

	public String getName() {
		// The Name in the XML wins when it is non-empty; otherwise the name the set was opened
		// with is used.
		return m_xml.getName() != null && m_xml.getName().length() > 0 ? m_xml.getName() : m_name;
	}

	public String getFullName() {
		String pkg = m_xml.getPackage();
		return pkg == null || pkg.length() == 0 ? getName() : pkg + "." + getName();
	}

	public String getBOName() {
		return m_boName;
	}

	public FieldTypeDB[] getFieldList() {
		return m_fields;
	}

	/**
	 * Case-insensitive linear scan, so the first of several same-named fields wins. A null
	 * argument matches nothing and returns null.
	 */
	public FieldTypeDB getField(String name) {
		for (int i = 0; i < m_fields.length; i++) {
			if (m_fields[i].getName().equalsIgnoreCase(name)) {
				return m_fields[i];
			}
		}
		return null;
	}

	public int getFieldCount() {
		return m_fields.length;
	}

	public OperatorDB[] getOperatorList() {
		return m_ops;
	}

	public void getRowSetAsHTMLTableStr(Writer writer, DBGridInterface grid, AIDataBase[] rows, String[] cols)
			throws Exception {
		List values = new ArrayList();
		for (int i = 0; rows != null && i < rows.length; i++) {
			String[] row = new String[cols.length];
			for (int j = 0; j < cols.length; j++) {
				// A column that names a set field is read using the field's own spelling of its
				// name; any other column is read as given. Null values become empty cells.
				Object v = rows[i].get(getField(cols[j]) == null ? cols[j] : getField(cols[j]).getName());
				row[j] = v == null ? "" : v.toString();
			}
			values.add(row);
		}
		writeTable(writer, grid, values, cols);
	}

	public void getRowSetAsHTMLTableStr(Writer writer, DBGridInterface grid, ResultSet rows, String[] cols)
			throws Exception {
		List values = new ArrayList();
		while (rows.next()) {
			String[] row = new String[cols.length];
			for (int j = 0; j < cols.length; j++) {
				// Reads each column by label straight from the result set, without the field
				// lookup. The loop consumes the cursor to its end.
				String v = rows.getString(cols[j]);
				row[j] = v == null ? "" : v;
			}
			values.add(row);
		}
		writeTable(writer, grid, values, cols);
	}

	private void writeTable(Writer writer, DBGridInterface grid, List rows, String[] cols) throws Exception {
		// Columns listed by grid.getCols(2) are written with display:none in both the header and
		// the cells, so they stay in the page but are not shown.
		List hidden = Arrays.asList(grid.getCols(2));
		String id = Util.checkAndTransStr(grid.getTableid());
		writer.write("<table id='TableRowSet_" + id + "' setname='" + Util.checkAndTransStr(getFullName()) + "'>");
		writer.write("<tr>");
		for (int j = 0; j < cols.length; j++) {
			writer.write("<th fieldname='" + cols[j] + "'" + (hidden.contains(cols[j]) ? " style='display:none'" : "") + ">"
					+ Util.checkAndTransStr(grid.getColTitle(cols[j])) + "</th>");
		}
		writer.write("</tr>");
		for (int i = 0; i < rows.size(); i++) {
			String[] row = (String[]) rows.get(i);
			writer.write("<tr>");
			for (int j = 0; j < cols.length; j++) {
				writer.write("<td fieldname='" + cols[j] + "'" + (hidden.contains(cols[j]) ? " style='display:none'" : "")
						+ ">" + Util.checkAndTransStr(row[j]) + "</td>");
			}
			writer.write("</tr>");
		}
		writer.write("</table>");
		writer.write("<div id='TableRowSet_Foot_" + id + "' currpage='" + grid.getCurrPage() + "' pagecount='"
				+ grid.getPageCount() + "' rowcount='" + grid.getRowCount() + "'>" + grid.getCurrPage() + "/"
				+ grid.getPageCount() + "</div>");
	}

	public void toString(Writer writer, String condition, Map parameters, String[] cols, int startRowIndex,
			int endRowIndex, boolean isHaveHead) throws Exception {
		DataContainerInterface[] rows = ServiceManager.getDataStore().retrieve(DataContainer.class,
				SessionManager.getObjectTypeFactory().getInstance(getBOName()), condition, parameters);
		// With no columns given, every field of the set is written, in set order.
		if (cols == null) {
			cols = new String[m_fields.length];
			for (int i = 0; i < m_fields.length; i++) {
				cols[i] = m_fields[i].getName();
			}
		}
		// Row indexes are 1-based and inclusive, and zero or less means unbounded. For example, 11
		// to 20 over 15 rows gives start 10 and end 15, so five rows. A start past the last row
		// gives count 0 and no rows.
		int start = startRowIndex > 0 ? Math.min(startRowIndex - 1, rows.length) : 0;
		int end = endRowIndex > 0 ? Math.min(endRowIndex, rows.length) : rows.length;
		writer.write("<RowSet setname='" + Util.checkAndTransStr(getFullName()) + "' count='" + Math.max(end - start, 0) + "'>");
		// Field entries are written only when isHaveHead is set. A column with no matching set
		// field uses its own name as its title.
		for (int j = 0; isHaveHead && j < cols.length; j++) {
			FieldTypeDB field = getField(cols[j]);
			writer.write("<Field name='" + Util.checkAndTransStr(cols[j]) + "' title='"
					+ Util.checkAndTransStr(field == null ? cols[j] : field.getTitle()) + "'/>");
		}
		for (int i = start; i < end; i++) {
			writer.write("<Row>");
			for (int j = 0; j < cols.length; j++) {
				// Each column becomes an element named after the column. Values are escaped, and a
				// null value gives an empty element.
				Object v = rows[i].get(cols[j]);
				writer.write("<" + cols[j] + ">" + (v == null ? "" : Util.checkAndTransStr(v.toString())) + "</" + cols[j] + ">");
			}
			writer.write("</Row>");
		}
		writer.write("</RowSet>");
	}
}
