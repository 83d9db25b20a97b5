/*
 * Holds a grid tag's attributes and its column list, and applies the column rules that subclasses
 * use when they render. Columns enter through AddCol, or through fillShowCol, which takes every
 * field of the set when none were added. dealSecurity then hides any column the permission
 * condition does not name. Per-column settings live in maps keyed by upper-case column name, and
 * getCols, getColWidths and getColTitle read them back, falling back to the set's own field data.
 * Size attributes stay strings until toInt parses them for getGridHeight, getRowHeight,
 * getPagesize and getColWidths.
 */
package com.ai.appframe2.web.tag;

import com.ai.appframe2.common.DBGridInterface;
import com.ai.appframe2.common.DefineQryInterface;
import com.ai.appframe2.privilege.QueryCondition;
import com.ai.appframe2.set.FieldTypeDB;
import com.ai.appframe2.set.FieldTypeSetDB;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.Writer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.servlet.ServletInputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.PageContext;

/**
 * Attributes and columns of a grid tag, and the column rules the grid implementations share.
 * Columns come from AddCol or, when none were added, from the fields of the set; their names are
 * kept in upper case. Sizes are given as strings and read as numbers.
 */
public abstract class DBGridImpl implements DBGridInterface {
	protected static long initial_all_num = 0;
	protected static long initial_all_time = 0;
	protected static long refresh_all_num = 0;
	protected static long refresh_all_time = 0;

	private String tableid;
	private String setname;
	private String sessionId;
	private FieldTypeSetDB fieldTypeSetDB;
	private QueryCondition queryCondition;
	private DefineQryInterface deDefineQry;
	private String implservice_name;
	private String implservice_querymethod;
	private String implservice_countmethod;
	private String conditionname;
	private String parametersname;
	/**
	 * Returned as given by getWidth and getGridWidth and never parsed, so it may carry units.
	 */
	private String width = "600px";
	/**
	 * Parsed by getGridHeight, where text that toInt cannot read gives 300.
	 */
	private String height = "300";
	private String rowHeight = "20";
	/**
	 * Read by getPagesize; 0 is both the default and what any unreadable value gives.
	 */
	private String pagesize = "0";
	private String multiselect;
	private String rowsequence;
	private String footdisplay;
	private String mo;
	private String operator;
	private String modealtype;
	private String tabletitle;
	private String hassubtitle;
	private String tablesubtitle;
	private String editable;
	private String needrefresh;
	private String onkeyup;
	private String onkeydown;
	private boolean onlyquery = false;
	private boolean initial = true;
	/**
	 * Paging counters start at no rows on page 1 of 1 and change only through their setters.
	 */
	private int rowCount = 0;
	private int pageCount = 1;
	private int currPage = 1;
	/**
	 * Stays -1 until a pk is set; DBGridInterfaceManager numbers its pks from 1, so -1 never
	 * matches a stored grid.
	 */
	private long forExcelOutputPK = -1;

	/** Column names in order, and per column: visible (Boolean), width, edit type ... */
	private List cols = new ArrayList();
	/**
	 * Maps a column name to a Boolean; a column with no entry counts as visible in getCols.
	 */
	private HashMap colVisible = new HashMap();
	/**
	 * Width strings as given, such as "120", "120px" or "20%"; only getColWidths parses them.
	 */
	private HashMap colWidth = new HashMap();
	private HashMap colEditType = new HashMap();
	private HashMap colPrompt = new HashMap();
	private HashMap colTitle = new HashMap();
	private HashMap colEditable = new HashMap();
	/**
	 * Upper-cased names in call order; setColTotal does not check for repeats, so a name added
	 * twice appears twice in getColTotals.
	 */
	private List colTotals = new ArrayList();

	/**
	 * Each subclass renders the grid here.
	 */
	public abstract int doEndTag(PageContext aPageContext) throws JspException;

	/**
	 * 0 is the value of Tag.SKIP_BODY.
	 */
	public int doStartTag(PageContext aPageContext) throws JspException {
		return 0;
	}

	public void AddCol(String fieldName, boolean visible) {
		// Upper-casing makes "name" and "NAME" one column. A repeat keeps the column's first
		// position but overwrites its visibility, so AddCol("name", true) then AddCol("NAME",
		// false) leaves one hidden column NAME.
		String name = fieldName.toUpperCase();
		if (!cols.contains(name)) {
			cols.add(name);
		}
		colVisible.put(name, Boolean.valueOf(visible));
	}

	/** Brings the column settings to the upper-case column names. */
	public void modifyShowColArray() {
		// Covers the six per-column maps; cols and colTotals are not touched.
		HashMap[] maps = { colVisible, colWidth, colEditType, colPrompt, colTitle, colEditable };
		for (int i = 0; i < maps.length; i++) {
			// Keys are rewritten into a fresh map rather than in place, since putting into a
			// HashMap while iterating its key set fails with ConcurrentModificationException.
			HashMap upper = new HashMap();
			for (Iterator it = maps[i].keySet().iterator(); it.hasNext();) {
				Object key = it.next();
				// Keys that differ only in case collapse into one, and HashMap iteration order
				// decides which value survives.
				upper.put(((String) key).toUpperCase(), maps[i].get(key));
			}
			// Clearing and refilling keeps the same map objects, so the fields still point at the
			// updated maps.
			maps[i].clear();
			maps[i].putAll(upper);
		}
	}

	/**
	 * Without columns, shows every field of the set (hidden where the set hides it); with columns,
	 * drops those the set does not have.
	 */
	public void fillShowCol(FieldTypeSetDB set) {
		// Each field goes through AddCol, so its name is upper-cased and the set's isVisible flag
		// becomes the column's visibility.
		if (cols.isEmpty()) {
			FieldTypeDB[] fields = set.getFieldList();
			for (int i = 0; i < fields.length; i++) {
				AddCol(fields[i].getName(), fields[i].isVisible());
			}
			return;
		}
		// The iterator's remove drops columns during the walk; each lookup uses the upper-case
		// column name.
		for (Iterator it = cols.iterator(); it.hasNext();) {
			if (set.getField((String) it.next()) == null) {
				it.remove();
			}
		}
	}

	/** With a permission condition that names properties, hides the other columns. */
	public void dealSecurity() {
		// A null condition or an empty property list leaves every column as it is.
		if (queryCondition == null || queryCondition.getPropertyNames().length == 0) {
			return;
		}
		Set allowed = new HashSet();
		String[] names = queryCondition.getPropertyNames();
		for (int i = 0; i < names.length; i++) {
			// Upper-cased so the names compare with the stored column names.
			allowed.add(names[i].toUpperCase());
		}
		for (Iterator it = cols.iterator(); it.hasNext();) {
			String col = (String) it.next();
			if (!allowed.contains(col)) {
				// Columns are hidden, not removed, so getCols(2), getCols(3) and getBOAttrCols
				// still return them. For properties {Id} and columns ID and NAME, only NAME is
				// hidden.
				colVisible.put(col, Boolean.FALSE);
			}
		}
	}

	/** 1: visible columns, 2: hidden columns, 3: all. */
	public String[] getCols(int type) {
		List result = new ArrayList();
		for (Iterator it = cols.iterator(); it.hasNext();) {
			String col = (String) it.next();
			// Only an explicit FALSE hides a column.
			boolean visible = !Boolean.FALSE.equals(colVisible.get(col));
			// Any type other than 1, 2 or 3 gives an empty array. With A visible and B hidden,
			// type 1 gives [A], type 2 gives [B] and type 3 gives [A, B], in column order.
			if (type == 3 || (type == 1 && visible) || (type == 2 && !visible)) {
				result.add(col);
			}
		}
		return (String[]) result.toArray(new String[0]);
	}

	public String[] getBOAttrCols() {
		return getCols(3);
	}

	/** Column name to Integer width (default 100), or name + "%" to the width in percent. */
	public HashMap getColWidths() {
		HashMap widths = new HashMap();
		for (Iterator it = cols.iterator(); it.hasNext();) {
			String col = (String) it.next();
			String w = (String) colWidth.get(col);
			// When the column has no width of its own, the field's width in the set is used.
			if (w == null && fieldTypeSetDB != null && fieldTypeSetDB.getField(col) != null) {
				w = fieldTypeSetDB.getField(col).getWidth();
			}
			// Percentage widths go under a separate key, the column name plus "%", with the raw
			// string as the value. "20%" on NAME gives NAME% mapped to "20%", and no NAME entry.
			if (w != null && w.endsWith("%")) {
				widths.put(col + "%", w);
			} else {
				// toInt strips a trailing px, and null or unreadable text gives 100: "120px" gives
				// 120 and "wide" gives 100.
				widths.put(col, new Integer(toInt(w, 100)));
			}
		}
		return widths;
	}

	public void setColWidths(String fieldName, String width) {
		// The setters upper-case the name to match the column keys that AddCol stores.
		colWidth.put(fieldName.toUpperCase(), width);
	}

	public void setColEditType(String fieldName, String editType) {
		colEditType.put(fieldName.toUpperCase(), editType);
	}

	public String getColEditType(String fieldName) {
		return (String) colEditType.get(fieldName.toUpperCase());
	}

	public void setColPrompt(String fieldName, String prompt) {
		colPrompt.put(fieldName.toUpperCase(), prompt);
	}

	public String getColPrompt(String fieldName) {
		return (String) colPrompt.get(fieldName.toUpperCase());
	}

	public void setColTitle(String fieldName, String title) {
		colTitle.put(fieldName.toUpperCase(), title);
	}

	/** The title set on the column, else the field's title in the set, else its name. */
	public String getColTitle(String fieldName) {
		String title = (String) colTitle.get(fieldName.toUpperCase());
		// The map lookup is upper-cased, but the set lookup uses fieldName as given.
		if (title == null && fieldTypeSetDB != null && fieldTypeSetDB.getField(fieldName) != null) {
			title = fieldTypeSetDB.getField(fieldName).getTitle();
		}
		return title == null ? fieldName : title;
	}

	public void setColEditable(String fieldName, String editable) {
		colEditable.put(fieldName.toUpperCase(), editable);
	}

	public String getColEditable(String fieldName) {
		return (String) colEditable.get(fieldName.toUpperCase());
	}

	public void setColTotal(String fieldName) {
		colTotals.add(fieldName.toUpperCase());
	}

	public String[] getColTotals() {
		return (String[]) colTotals.toArray(new String[0]);
	}

	/** Writes name='value' when the value is set. */
	public void writeItemInfo(Writer writer, String name, String value) throws Exception {
		// A null value writes nothing. Each written pair starts with a space, so calls can follow
		// one another inside one tag.
		if (value != null) {
			writer.write(" " + name + "='" + value + "'");
		}
	}

	/** The table info at the head of a refresh body: its lines up to the one opening with </TableInfo>. */
	public static InputStream getTableInfoFromInputStream(HttpServletRequest request) throws Exception {
		ServletInputStream in = request.getInputStream();
		// readLine stops at a line end or when the 8 KB buffer is full, so a longer line arrives
		// in pieces, and each piece is tested for the closing tag.
		byte[] buffer = new byte[8 * 1024];
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		for (;;) {
			int result = in.readLine(buffer, 0, buffer.length);
			// A zero or negative result means the body ran out before any line starting with
			// </TableInfo>.
			if (result <= 0) {
				throw new Exception("获取不到表格信息，请以</TableInfo>结束");
			}
			String str = new String(buffer, 0, result, "UTF-8");
			// The closing line is copied too, so the returned stream ends with </TableInfo>;
			// whatever follows it stays unread in the request stream.
			bytes.write(buffer, 0, result);
			// The tag must open its line; text before it on the same line keeps the loop reading.
			if (str.startsWith("</TableInfo>")) {
				break;
			}
		}
		// Decoded as a whole, so a character split across two reads stays whole.
		return new ByteArrayInputStream(new String(bytes.toByteArray(), "UTF-8").getBytes("UTF-8"));
	}

	private static int toInt(String s, int dflt) {
		try {
			// Trims, then removes one trailing px, so " 250px " gives 250. Null throws inside the
			// try and gives dflt, as "50%" does.
			return Integer.parseInt(s.trim().replaceAll("px$", ""));
		} catch (Exception e) {
			return dflt;
		}
	}

	public String getTableid() {
		return tableid;
	}

	public void setTableid(String tableid) {
		this.tableid = tableid;
	}

	public String getSetname() {
		return setname;
	}

	public void setSetname(String setname) {
		this.setname = setname;
	}

	public String getSessionId() {
		return sessionId;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	public FieldTypeSetDB getFieldTypeSetDB() {
		return fieldTypeSetDB;
	}

	public void setFieldTypeSetDB(FieldTypeSetDB fieldTypeSetDB) {
		this.fieldTypeSetDB = fieldTypeSetDB;
	}

	public QueryCondition getQueryCondition() {
		return queryCondition;
	}

	public void setQueryCondition(QueryCondition queryCondition) {
		this.queryCondition = queryCondition;
	}

	public DefineQryInterface getDeDefineQry() {
		return deDefineQry;
	}

	public String getImplservice_name() {
		return implservice_name;
	}

	public void setImplservice_name(String implservice_name) {
		this.implservice_name = implservice_name;
	}

	public String getImplservice_querymethod() {
		return implservice_querymethod;
	}

	public void setImplservice_querymethod(String implservice_querymethod) {
		this.implservice_querymethod = implservice_querymethod;
	}

	public String getImplservice_countmethod() {
		return implservice_countmethod;
	}

	public void setImplservice_countmethod(String implservice_countmethod) {
		this.implservice_countmethod = implservice_countmethod;
	}

	public String getConditionname() {
		return conditionname;
	}

	public void setConditionname(String conditionname) {
		this.conditionname = conditionname;
	}

	public String getParametersname() {
		return parametersname;
	}

	public void setParametersname(String parametersname) {
		this.parametersname = parametersname;
	}

	public String getWidth() {
		return width;
	}

	/**
	 * Gives the same unparsed string as getWidth, unlike getGridHeight, which parses.
	 */
	public String getGridWidth() {
		return width;
	}

	public void setWidth(String width) {
		this.width = width;
	}

	public void setHeight(String height) {
		this.height = height;
	}

	public int getGridHeight() {
		return toInt(height, 300);
	}

	public void setRowHeight(String rowHeight) {
		this.rowHeight = rowHeight;
	}

	public int getRowHeight() {
		return toInt(rowHeight, 20);
	}

	public void setPagesize(String pagesize) {
		this.pagesize = pagesize;
	}

	public int getPagesize() {
		return toInt(pagesize, 0);
	}

	public String getMultiselect() {
		return multiselect;
	}

	public void setMultiselect(String multiselect) {
		this.multiselect = multiselect;
	}

	public String getRowsequence() {
		return rowsequence;
	}

	public void setRowsequence(String rowsequence) {
		this.rowsequence = rowsequence;
	}

	public String getFootdisplay() {
		return footdisplay;
	}

	public void setFootdisplay(String footdisplay) {
		this.footdisplay = footdisplay;
	}

	public String getMo() {
		return mo;
	}

	public void setMo(String mo) {
		this.mo = mo;
	}

	public String getOperator() {
		return operator;
	}

	public void setOperator(String operator) {
		this.operator = operator;
	}

	public String getModealtype() {
		return modealtype;
	}

	public void setModealtype(String modealtype) {
		this.modealtype = modealtype;
	}

	public String getTabletitle() {
		return tabletitle;
	}

	public void setTabletitle(String tabletitle) {
		this.tabletitle = tabletitle;
	}

	public String getHassubtitle() {
		return hassubtitle;
	}

	public void setHassubtitle(String hassubtitle) {
		this.hassubtitle = hassubtitle;
	}

	public String getTablesubtitle() {
		return tablesubtitle;
	}

	public void setTablesubtitle(String tablesubtitle) {
		this.tablesubtitle = tablesubtitle;
	}

	public String getEditable() {
		return editable;
	}

	public void setEditable(String editable) {
		this.editable = editable;
	}

	public String getNeedrefresh() {
		return needrefresh;
	}

	public void setNeedrefresh(String needrefresh) {
		this.needrefresh = needrefresh;
	}

	public String getOnkeyup() {
		return onkeyup;
	}

	public void setOnkeyup(String onkeyup) {
		this.onkeyup = onkeyup;
	}

	public String getOnkeydown() {
		return onkeydown;
	}

	public void setOnkeydown(String onkeydown) {
		this.onkeydown = onkeydown;
	}

	public boolean getOnlyquery() {
		return onlyquery;
	}

	public void setOnlyquery(boolean onlyquery) {
		this.onlyquery = onlyquery;
	}

	public boolean isInitial() {
		return initial;
	}

	public void setInitial(String initial) {
		// Null, or any text but "false" in any case, keeps the grid initial.
		this.initial = !"false".equalsIgnoreCase(initial);
	}

	public int getRowCount() {
		return rowCount;
	}

	public void setRowCount(int rowCount) {
		this.rowCount = rowCount;
	}

	public int getPageCount() {
		return pageCount;
	}

	public void setPageCount(int pageCount) {
		this.pageCount = pageCount;
	}

	public int getCurrPage() {
		return currPage;
	}

	public void setCurrPage(int currPage) {
		this.currPage = currPage;
	}

	public long getForExcelOutputPK() {
		return forExcelOutputPK;
	}

	public void setForExcelOutputPK(long forExcelOutputPK) {
		this.forExcelOutputPK = forExcelOutputPK;
	}
}
