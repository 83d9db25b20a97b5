/*
 * Renders a data grid tag whose rows come from a service or POJO method model chosen by
 * invoke_type, and serves later page turns and refreshes for the same grid. doEndTag checks
 * permissions, saves the invocation settings in the HTTP session, builds the model through
 * initDataModel, and writes the first page inside a wrapper div. generateTableInfo and
 * generateConditionInfo write hidden textareas holding the grid's attributes and query parameters.
 * getGridFromRequest rebuilds a grid from those when they are posted back, restoring the
 * invocation settings from the session rather than from the post; turnPage and refreshPrivate then
 * write page HTML wrapped in a ROOTINFO CDATA block. The dataModel field is shared state that
 * initDataModel must set before any counting or rendering.
 */
package com.ai.appframe2.web.tag;

import com.ai.appframe2.common.AIDataBase;
import com.ai.appframe2.common.AIException;
import com.ai.appframe2.common.DBGridDataModelInterface;
import com.ai.appframe2.common.DBGridInterface;
import com.ai.appframe2.common.GenFieldTypeSet;
import com.ai.appframe2.common.SessionManager;
import com.ai.appframe2.common.Util;
import com.ai.appframe2.privilege.QueryCondition;
import com.ai.appframe2.util.XmlUtil;
import com.ai.appframe2.web.HttpUtil;
import com.ai.appframe2.web.WebClassLoader;
import com.ai.appframe2.web.datamodel.MethodModelForService;
import com.ai.appframe2.web.datamodel.QueryModelForService;

import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.Writer;
import java.sql.ResultSet;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletInputStream;
import javax.servlet.ServletRequest;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.PageContext;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.dom4j.Element;

/**
 * 通过前台js请求后台获得数据的表格，支持 service 和 pojo 两种调用类型
 */
public class DBGridSimpleImpl extends DBGridImpl {
    /**
     * Commons Logging instance.
     */
    private static transient Log log = LogFactory.getLog(DBGridSimpleImpl.class);

    /**
     * Values of invoke_type accepted by initDataModel, compared ignoring case, so "Service" or
     * "POJO" also match.
     */
    private final static String INVOKE_TYPE_SRV = "service";
    private final static String INVOKE_TYPE_POJO = "pojo";
    /**
     * Session attribute prefix; the table id is appended so each grid keeps its own six-element
     * array of invoke type, service name, query method, count method, mo and operator, written in
     * that order by doEndTag and read back by index by getGridFromRequest.
     */
    private final static String GRID_INFO_KEY = "DBGridSimpleImpl_GridInfo_";
    // 表格的数据模型
    DBGridDataModelInterface dataModel = null;

    /**
     * 获取表格的调用类型，支持 service 和 pojo
     */
    String invoke_type = null;

    /**
     * Renders the whole tag: field set and columns, permission filter, session save, model init,
     * optional row count, the wrapper div with the first page, and the hidden table and condition
     * info when paging or refresh applies. Failures are written into the page instead of being
     * thrown, so the JSP still completes.
     */
    public int doEndTag(PageContext aPageContext) throws JspException {
        long l_start = System.currentTimeMillis();
        modifyShowColArray();
        Writer writer = aPageContext.getOut();
        try {
            // The field set is resolved first and the set name replaced by its full name, so the
            // GenFieldTypeSet lookup in genHTMLStr uses the full name.
            setFieldTypeSetDB(HttpUtil.getAutoFieldTypeSet(aPageContext, this.getSetname()));
            this.setSetname(this.getFieldTypeSetDB().getFullName());
            fillShowCol(this.getFieldTypeSetDB());
            //权限管理
            if (this.getMo() != null && !this.getMo().trim().equals("")) {
                // A mo without an operator is rejected; the JspException raised here is caught
                // below and written into the page as an error div.
                if (this.getOperator() == null) {
                    throw new JspException("设置了mo属性，必须设置operator属性");
                }
                QueryCondition tmp_queryCondition = SessionManager.getSecurityFactory()
                        .getQueryCondition(this.getMo(), SessionManager.getUser(), this.getOperator());
                this.setQueryCondition(tmp_queryCondition);
            }
            ((HttpServletRequest) aPageContext.getRequest()).getSession().setAttribute(GRID_INFO_KEY + getTableid(), new String[]{
                    getInvoke_type(), getImplservice_name(), getImplservice_querymethod(), getImplservice_countmethod(), getMo(), getOperator()});
            // 进行权限处理
            dealSecurity();
            // m_isCache decides whether the hidden table and condition info are written; it turns
            // on when the data spans more than one page or needrefresh is "true".
            boolean m_isCache = false;
            // initDataModel must run before count or genHTMLStr, both of which go through the
            // dataModel field; an unknown invoke_type fails here and ends up as an error div.
            initDataModel(aPageContext.getRequest());
            if (this.isInitial()) {
                int tmpPageCount = 1;
                if (this.getPagesize() > 0) {
                    this.setRowCount(getDataModel().count());
                    // Ceiling division: 45 rows at 20 per page give 44/20+1 = 3 pages; 0 rows give
                    // -1/20+1 = 1 because Java integer division truncates toward zero. A page size
                    // of 0 or less skips counting and keeps a single page.
                    tmpPageCount = (getRowCount() - 1) / this.getPagesize() + 1;
                    if (tmpPageCount > 1) {
                        m_isCache = true;
                    } else {
                        tmpPageCount = 1;
                    }
                }
                this.setPageCount(tmpPageCount);
            }
            if (this.getNeedrefresh() != null && this.getNeedrefresh().equalsIgnoreCase("true")) {
                m_isCache = true;
            }

            // canRefresh mirrors needrefresh as a boolean for the div's canrefresh attribute.
            boolean canRefresh = false;
            if (this.getNeedrefresh() != null && this.getNeedrefresh().equalsIgnoreCase("true")) {
                canRefresh = true;
            }

            String tempStr = "";
            // A width ending in % adds percentWidth=true; key handlers are passed to
            // TableRowSet_onkeyfunc together with the table id.
            if (this.getGridWidth() != null && this.getGridWidth().endsWith("%")) {
                tempStr = "percentWidth=true";
            }

            if (this.getOnkeyup() != null && !this.getOnkeyup().equals("")) {
                tempStr = tempStr + " onkeyup = \"TableRowSet_onkeyfunc('" + this.getOnkeyup() + "','" + getTableid() + "')\"";
            }
            if (this.getOnkeydown() != null && !this.getOnkeydown().equals("")) {
                tempStr = tempStr + " onkeydown = \"TableRowSet_onkeyfunc('" + this.getOnkeydown() + "','" + getTableid() + "')\"";
            }

            // Only a ConditionAndParameterModel gets the isSTable marker and a fixed conditionname
            // of "condition" on the wrapper div.
            if (this.getDataModel() instanceof ConditionAndParameterModel) {
                writer.write("<div isSTable='true' PK='-1' id='TableRowSet_ParentDiv_" + getTableid() + "' canrefresh='" + canRefresh + "' onlyQuery='" + this.getOnlyquery() + "' conditionname='" + "condition" + "' "
                        + tempStr + ">");
            } else {
                writer.write("<div PK='-1' id='TableRowSet_ParentDiv_" + getTableid() + "' canrefresh='" + canRefresh + "' onlyQuery='" + this.getOnlyquery() + "' " + tempStr + ">");
            }
            // When isInitial is false no data is fetched: genHTMLStr is given a null model and
            // renders from an empty row array.
            if (isInitial()) {
                genHTMLStr((DBGridDataModelInterface) getDataModel(), writer, 1, true);
            } else {
                genHTMLStr(null, writer, 1, true);
            }

            //采用缓存进行的分页，记录数据位置信息、条件
            if (m_isCache) {
                // These follow genHTMLStr because that call sets the Excel output key that
                // generateTableInfo writes out.
                generateTableInfo(writer);
                generateConditionInfo(writer);
            }
            writer.write("</div>");
        } catch (AITagException ex1) {
            // An AITagException writes its own data for the grid and is recorded on the request
            // under "DBGrid" and the table id in place of a plain error message.
            try {
                ex1.writerCustomData(writer, "TableRowSet", this.getTableid());
                log.info("获取DBGrid数据时,throw AITagException返回自定义错误值.ex:");
                log.info(ex1.toXmlString());
                AITAGExceptionData.putReq("DBGrid", this.getTableid(), ex1.toXmlString(), aPageContext.getRequest());
            } catch (Exception ex2) {
                log.error("init时构建用户自定义AITagException出现错误.ex :" + ex2, ex2);
            }
        } catch (Exception ex) {
            // The same handling applies when an AITagException arrives wrapped as the cause of
            // another exception.
            if (ex.getCause() != null && ex.getCause() instanceof AITagException) {
                try {
                    ((AITagException) ex.getCause()).writerCustomData(writer, "TableRowSet", this.getTableid());
                    log.info("获取DBGrid数据时,throw AITagException返回自定义错误值.ex:");
                    log.info(((AITagException) ex.getCause()).toXmlString());
                    AITAGExceptionData.putReq("DBGrid", this.getTableid(), ((AITagException) ex.getCause()).toXmlString(), aPageContext.getRequest());
                } catch (Exception ex2) {
                    log.error("init时构建用户自定义AITagException出现错误.ex :" + ex2, ex2);
                }
            } else {
                try {
                    // Any other failure replaces the grid with a div holding the message, or the
                    // exception's toString when the message is null, and records the same text on
                    // the request.
                    writer.write("<div PK='-1' id='TableRowSet_ParentDiv_" + getTableid() + "' >");
                    if (ex.getMessage() != null) {
                        writer.write(ex.getMessage().toString());
                    } else {
                        writer.write(ex.toString());
                    }
                    writer.write("</div>");
                    AITAGExceptionData.putReq("DBGrid", this.getTableid(), ex.getMessage() == null ? ex.toString() : ex.getMessage(), aPageContext.getRequest());
                    ex.printStackTrace();
                } catch (Exception ex1) {
                    ex1.printStackTrace();
                }
            }
        }

        // The counters and timing are only updated while debug logging is on.
        if (log.isDebugEnabled()) {
            initial_all_num++;
            initial_all_time += System.currentTimeMillis() - l_start;
            log.debug(Thread.currentThread().getName() + " DBGridTag 页面生成总时间：" + (System.currentTimeMillis() - l_start));
        }

        // EVAL_PAGE
        return 6;
    }

    /**
     * 生成数据区域
     *
     * @param model       DBGridDataModelInterface
     * @param writer      Writer
     * @param aPageNumber int
     * @param isInit      boolean
     * @throws Exception
     */
    public void genHTMLStr(DBGridDataModelInterface model, Writer writer, int aPageNumber, boolean isInit) throws Exception {
        Object obj = null;//最后表格的数据结构
        long l_begin_refresh = System.currentTimeMillis();
        String setName = this.getSetname();

        // With more than one page, page 2 at 20 rows per page asks the model for rows 21 and 40;
        // with a single page, -1 and -1 are passed instead.
        if (model != null) {
            if (this.getPageCount() > 1) {
                obj = model.getGridData((aPageNumber - 1) * getPagesize() + 1, aPageNumber * getPagesize());
            } else {
                obj = model.getGridData(-1, -1);
            }
        } else {
            // A null model stands for no data and renders from an empty row array.
            obj = new AIDataBase[0];
        }
        if (log.isDebugEnabled()) {
            log.debug(Thread.currentThread().getName() + " DBGridTag DB数据构造时间：" + (System.currentTimeMillis() - l_begin_refresh));
        }
        l_begin_refresh = System.currentTimeMillis();
        GenFieldTypeSet genFieldTypeSet = SessionManager.getSetFactory().getGenFieldTypeSet(setName);
        // A missing set configuration aborts rendering with an AIException naming the set.
        if (genFieldTypeSet == null) {
            throw new AIException("没有查找到set配置文件：" + setName + " 请检查配置路径");
        }

        // The model may return a single AIDataBase, an array of them, or a ResultSet; a single
        // object is wrapped in a one-element array, and any other type writes no table.
        if (!(obj instanceof ResultSet)) {
            AIDataBase dataContainers[] = null;
            if (obj instanceof AIDataBase) {
                dataContainers = new AIDataBase[]{
                        (AIDataBase) obj
                };
                genFieldTypeSet.getRowSetAsHTMLTableStr(writer, this, dataContainers, getCols(3));
            } else if (obj instanceof AIDataBase[]) {
                dataContainers = (AIDataBase[]) obj;
                genFieldTypeSet.getRowSetAsHTMLTableStr(writer, this, dataContainers, getCols(3));
            }
        } else {
            ResultSet rs = (ResultSet) obj;
            // The ResultSet is closed in finally so it is released even when writing the HTML
            // fails.
            try {
                genFieldTypeSet.getRowSetAsHTMLTableStr(writer, this, (ResultSet)obj, getCols(3));
            } finally {
                if (rs != null) rs.close();
            }
        }
        //缓存到DBGridFactory中,用于EXCEL导出,使用一次就清除
        long excelOuptPk = DBGridInterfaceManager.addDBGridInterfaceForExcelOutput(getSessionId(), this);
        // The key is kept on the grid so generateTableInfo can emit it as excelOutputPK;
        // generateTableInfo must follow this call to carry the current key.
        setForExcelOutputPK(excelOuptPk);
        if (log.isDebugEnabled()) {
            log.debug(Thread.currentThread().getName() + " DBGridTag HTML生成时间：" + (System.currentTimeMillis() - l_begin_refresh));
        }
    }


    /**
     * 翻页
     *
     * @param writer
     * @param pageIndex
     * @throws Exception
     */
    public void turnPage(Writer writer, int pageIndex) throws Exception {
        // Rows are recounted on every page turn so the page count reflects current data, and a
        // page past the end is pulled back to the last one: with 3 pages, a request for page 5
        // renders page 3.
        BufferedWriter bufWriter = new BufferedWriter(writer);
        if (this.getPagesize() > 0) {
            setRowCount(getDataModel().count());
            setPageCount((getRowCount() - 1) / this.getPagesize() + 1);
        }
        if (pageIndex > this.getPageCount()) {
            pageIndex = this.getPageCount();
        }

        setCurrPage(pageIndex);
        // Output is the page HTML plus fresh table and condition info inside one CDATA section of
        // a ROOTINFO element.
        bufWriter.write("<ROOTINFO>");
        bufWriter.write("<![CDATA[");
        genHTMLStr((DBGridDataModelInterface) getDataModel(), bufWriter, pageIndex, false);
        generateTableInfo(bufWriter);
        generateConditionInfo(bufWriter);
        bufWriter.write("]]>");
        bufWriter.write("</ROOTINFO>");
        // The BufferedWriter is never closed, so without this flush its buffered text could stay
        // unwritten.
        bufWriter.flush();
    }

    /**
     * 前台刷新时调用此方法
     *
     * @param writer  Writer
     * @param request ServletRequest
     * @throws Exception
     */
    protected void refreshPrivate(Writer writer, ServletRequest request) throws Exception {
        // Works like turnPage but always returns page 1 and first renames the model's condition
        // and parameter names.
        BufferedWriter bufWriter = new BufferedWriter(writer);
        long l_start = System.currentTimeMillis();
        // For DefaultDataModel and QueryModelForService models the names become the fixed
        // "condition" and "parametername" before counting.
        if (getDataModel() instanceof DefaultDataModel || getDataModel() instanceof QueryModelForService) {
            //只有按条件分页查询,才更新ConditionName
            ((ConditionAndParameterModel) getDataModel()).setConditionName("condition");
            ((ConditionAndParameterModel) getDataModel()).setParametersName("parametername");
        }
        // Counts are reset first so a grid with page size 0 or less ends as one page of 0 rows and
        // genHTMLStr fetches with -1, -1.
        this.setRowCount(0);
        this.setPageCount(1);
        if (this.getPagesize() > 0) {
            this.setRowCount(getDataModel().count());
            this.setPageCount((getRowCount() - 1) / this.getPagesize() + 1);
            // The floor of 1 applies only when the computed count is below 1, which takes a
            // negative row count: -30 rows at 20 per page give -31/20+1 = 0.
            if (this.getPageCount() < 1) this.setPageCount(1);
        }
        bufWriter.write("<ROOTINFO>");
        bufWriter.write("<![CDATA[");
        genHTMLStr((DBGridDataModelInterface) getDataModel(), bufWriter, 1, false);
        generateTableInfo(bufWriter);
        generateConditionInfo(bufWriter);
        bufWriter.write("]]>");
        bufWriter.write("</ROOTINFO>");
        if (log.isDebugEnabled()) {
            refresh_all_num++;
            refresh_all_time += System.currentTimeMillis() - l_start;
            log.debug(Thread.currentThread().getName() + " DBGridTag Refresh 总时间：" + (System.currentTimeMillis() - l_start));
        }
        bufWriter.flush();
    }

    /**
     * 初始化dataModel
     *
     * @throws Exception
     */
    public void initDataModel(ServletRequest request) throws Exception {
        // The model class is loaded by name through WebClassLoader and created with its
        // no-argument constructor; condition and parameter names are copied from the grid before
        // init is called.
        if (INVOKE_TYPE_SRV.equalsIgnoreCase(this.getInvoke_type())) {
            String modelName = "com.ai.appframe2.web.datamodel.MethodModelForService";
            dataModel = (DBGridDataModelInterface) WebClassLoader.loadClass(modelName).newInstance();
        } else if (INVOKE_TYPE_POJO.equalsIgnoreCase(this.getInvoke_type())) {
            //普通的POJO请求调用
            String modelName = "com.ai.appframe2.web.datamodel.MethodModelForPOJO";
            dataModel = (DBGridDataModelInterface) WebClassLoader.loadClass(modelName).newInstance();
        } else {
            //不支持的调用类型则抛出异常
            throw new Exception("无效的invoke_type值，请用service或者pojo");
        }
        if (dataModel instanceof ConditionAndParameterModel) {
            ((ConditionAndParameterModel) dataModel).setConditionName(this.getConditionname());
            ((ConditionAndParameterModel) dataModel).setParametersName(this.getParametersname());
        }
        dataModel.init(request, this);
    }

    /**
     * 从HttpServletRequest中获取
     *
     * @param request
     * @param response
     * @return
     * @throws Exception
     */
    public static DBGridInterface getGridFromRequest(HttpServletRequest request, HttpServletResponse response) throws Exception {
        // Reads the posted TableInfo XML from the request body and copies each attribute that is
        // present onto a fresh grid; absent attributes leave the grid's defaults.
        InputStream in = getTableInfoFromInputStream(request);
        Element root = XmlUtil.parseXml(in);

        DBGridSimpleImpl grid = new DBGridSimpleImpl();
        // The session id is set so genHTMLStr registers the rebuilt grid for Excel export under
        // the caller's session.
        grid.setSessionId(request.getSession().getId());
        grid.setTableid(root.attributeValue("tableid"));
        grid.setSetname(root.attributeValue("setname"));

        //从表格信息中读取属性
        String multiselect = root.attributeValue("multiselect");
        if (multiselect != null) grid.setMultiselect(multiselect);

        String invoke_type = root.attributeValue("invoke_type");
        if (invoke_type != null) grid.setInvoke_type(invoke_type);

        String rowsequence = root.attributeValue("rowsequence");
        if (rowsequence != null) grid.setRowsequence(rowsequence);

        String gridWidth = root.attributeValue("width");
        if (gridWidth != null) grid.setWidth(gridWidth);

        String gridHeight = root.attributeValue("height");
        if (gridHeight != null) grid.setHeight(gridHeight);

        String pagesize = root.attributeValue("pagesize");
        if (pagesize != null) grid.setPagesize(pagesize);
        String invoke_name = root.attributeValue("invoke_name");
        if (invoke_name != null) grid.setImplservice_name(invoke_name);
        String invoke_querymethod = root.attributeValue("invoke_querymethod");
        if (invoke_querymethod != null) grid.setImplservice_querymethod(invoke_querymethod);
        String invoke_countmethod = root.attributeValue("invoke_countmethod");
        if (invoke_countmethod != null) grid.setImplservice_countmethod(invoke_countmethod);
        String conditionname = root.attributeValue("conditionname");
        if (conditionname != null) grid.setConditionname(conditionname);
        String parametersname = root.attributeValue("parametersname");
        if (parametersname != null) grid.setParametersname(parametersname);
        String footdisplay = root.attributeValue("footdisplay");
        if (footdisplay != null) grid.setFootdisplay(footdisplay);
        String rowheight = root.attributeValue("rowheight");
        if (rowheight != null) grid.setRowHeight(rowheight);
        String mo = root.attributeValue("mo");
        if (mo != null) grid.setMo(mo);
        String operator = root.attributeValue("operator");
        if (operator != null) grid.setOperator(operator);
        // Invoke type, service name, query and count methods, mo and operator are then overwritten
        // from the session array saved by doEndTag, indices 0 to 5, so posted values for them
        // never reach the model. A session without the array, such as a new one, fails with an
        // exception.
        String[] serverInfo = (String[]) request.getSession().getAttribute(GRID_INFO_KEY + grid.getTableid());
        if (serverInfo == null) {
            throw new Exception("表格信息已失效，请重新加载页面");
        }
        grid.setInvoke_type(serverInfo[0]);
        grid.setImplservice_name(serverInfo[1]);
        grid.setImplservice_querymethod(serverInfo[2]);
        grid.setImplservice_countmethod(serverInfo[3]);
        grid.setMo(serverInfo[4]);
        grid.setOperator(serverInfo[5]);
        String modealtype = root.attributeValue("modealtype");
        if (modealtype != null) grid.setModealtype(modealtype);
        String onlyquery = root.attributeValue("onlyquery");
        // onlyquery is only switched on, never off, and only by the text "true" in any case.
        if (onlyquery != null && onlyquery.equalsIgnoreCase("true")) grid.setOnlyquery(true);

        String tabletitle = root.attributeValue("tabletitle");
        if (tabletitle != null) grid.setTabletitle(tabletitle);
        String hassubtitle = root.attributeValue("hassubtitle");
        if (hassubtitle != null) grid.setHassubtitle(hassubtitle);
        String tablesubtitle = root.attributeValue("tablesubtitle");
        if (tablesubtitle != null) grid.setTablesubtitle(tablesubtitle);

        String tableEditable = root.attributeValue("editable");
        if (tableEditable != null) grid.setEditable(tableEditable);
        // Each child element of the root is treated as a column; the column is added before its
        // width, edit type, prompt, title and editable settings are applied by field name.
        List colList = root.elements();
        Element colElement = null;
        String fieldName = null;
        boolean bVisiable;
        String strVisiable = null;
        String colWidth = null;
        String edittype = null;
        String prompt = null;
        String title = null;
        String editable = null;
        String total = null;
        for (int i = 0; i < colList.size(); i++) {
            colElement = (Element) colList.get(i);
            fieldName = colElement.attributeValue("fieldname");

            // Columns are visible unless their visible attribute is "false", ignoring case.
            bVisiable = true;
            strVisiable = colElement.attributeValue("visible");
            if (strVisiable != null && strVisiable.equalsIgnoreCase("false")) {
                bVisiable = false;
            }

            grid.AddCol(fieldName, bVisiable);

            colWidth = colElement.attributeValue("width");
            if (colWidth != null) grid.setColWidths(fieldName, colWidth);

            edittype = colElement.attributeValue("edittype");
            if (edittype != null) grid.setColEditType(fieldName, edittype);

            prompt = colElement.attributeValue("prompt");
            if (prompt != null) grid.setColPrompt(fieldName, prompt);

            title = colElement.attributeValue("title");
            if (title != null) grid.setColTitle(fieldName, title);
            editable = colElement.attributeValue("editable");
            if (editable != null) grid.setColEditable(fieldName, editable);
            // Any total attribute, whatever its value, marks the column for totals.
            total = colElement.attributeValue("total");
            if (total != null) grid.setColTotal(fieldName);
        }

        //处理条件参数，直接使用request来传递参数值
        InputStream inputStreamCon = getConditionInfoFromInputStream(request);
        // Condition entries become request attributes one by one and are also collected into a map
        // stored under the grid's parametersname; a later entry with the same key replaces an
        // earlier one.
        HashMap parameters = new HashMap();
        if (null != inputStreamCon) {
            // parseXmlGBK matches the GBK bytes produced by getConditionInfoFromInputStream.
            Element elementConRoot = XmlUtil.parseXmlGBK(inputStreamCon);
            List conList = elementConRoot.elements();
            for (int i = 0; i < conList.size(); i++) {
                Element conElement = (Element) conList.get(i);
                String key = conElement.attributeValue("key");
                String value = conElement.attributeValue("value");
                //设置到request中去
                request.setAttribute(key, value);
                parameters.put(key, value);
            }
        }
        if (grid.getParametersname() != null) request.setAttribute(grid.getParametersname(), parameters);

        // From here the rebuilt grid repeats doEndTag's setup in the same order: column array,
        // field set and full set name, column filtering, mo and operator query condition, security
        // handling, then initDataModel.
        grid.modifyShowColArray();
        //对当前的FieldType进行权限处理和组装
        grid.setFieldTypeSetDB(HttpUtil.getAutoFieldTypeSet(request, grid.getSetname()));
        //重新设置setName
        grid.setSetname(grid.getFieldTypeSetDB().getFullName());
        //对showCol进行权限筛选
        grid.fillShowCol(grid.getFieldTypeSetDB());
        //权限管理
        if (grid.getMo() != null && !grid.getMo().trim().equals("")) {
            if (grid.getOperator() == null) {
                throw new JspException("设置了mo属性，必须设置operator属性");
            }
            QueryCondition tmp_queryCondition = SessionManager.getSecurityFactory().getQueryCondition(grid.getMo(), SessionManager.getUser(), grid.getOperator());
            grid.setQueryCondition(tmp_queryCondition);
        }
        // 进行权限处理
        grid.dealSecurity();
        //初始化DataModel
        grid.initDataModel(request);
        return grid;
    }

    /**
     * 从ServletInputStream中获取条件信息
     *
     * @param request
     * @return
     * @throws Exception
     */
    private static InputStream getConditionInfoFromInputStream(HttpServletRequest request) throws Exception {
        // Reads the request body line by line into an 8 KB buffer, so a longer line arrives in
        // several pieces. A first read returning nothing means there are no conditions and yields
        // null.
        ServletInputStream aReader = request.getInputStream();
        byte[] buffer = new byte[8 * 1024];
        int result;
        result = aReader.readLine(buffer, 0, buffer.length);
        if (result <= 0) { // end of stream?
            return null;
        } // 读到一行,开始读取条件信息,直到</Condition>

        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        bytes.write(buffer, 0, result);
        for (; ;) {
            // Lines are collected until one starts with </Condition>; reaching the end of the
            // stream first raises an exception.
            result = aReader.readLine(buffer, 0, buffer.length);
            if (result <= 0) { // end of stream?
                throw new Exception("获取不到表格条件信息，请以</Condition>结束");
            }
            String str = new String(buffer, 0, result, "UTF-8");
            // The closing line is also copied into the bytes, so the returned XML ends with its
            // closing tag.
            bytes.write(buffer, 0, result);
            if (str.startsWith("</Condition>")) {
                break;
            }
        }
        // Decoded as a whole, so a character split across two reads stays whole.
        ByteArrayInputStream in = new ByteArrayInputStream(new String(bytes.toByteArray(), "UTF-8").getBytes("GBK"));
        return in;
    }

    /**
     * 生成表格的附加信息，供下次翻页或刷新使用
     *
     * @param writer Writer
     */
    protected void generateTableInfo(Writer writer) throws Exception {
        // Writes a hidden textarea whose TableInfo element is the XML getGridFromRequest parses on
        // the next page turn or refresh; the attribute names match the ones read there, such as
        // invoke_name for the service name.
        writer.write("<textarea style='display:none' id='TableTagInfo_" + getTableid() + "' excelOutputPK='" + getForExcelOutputPK() + "'>");
        writer.write("<TableInfo \n");
        //写入表格的Grid属性，为下次可能的刷新准备
        writeItemInfo(writer, "tableid", this.getTableid());
        writeItemInfo(writer, "setname", this.getSetname());

        writeItemInfo(writer, "invoke_type", this.getInvoke_type());
        writeItemInfo(writer, "invoke_name", this.getImplservice_name());
        writeItemInfo(writer, "invoke_querymethod", this.getImplservice_querymethod());
        writeItemInfo(writer, "invoke_countmethod", this.getImplservice_countmethod());
        writeItemInfo(writer, "conditionname", this.getConditionname());
        writeItemInfo(writer, "parametersname", this.getParametersname());

        if (this.getEditable() != null && "true".equalsIgnoreCase(this.getEditable())) {
            writeItemInfo(writer, "editable", "true");
        }

        writer.write("\n");

        writeItemInfo(writer, "multiselect", this.getMultiselect());
        writeItemInfo(writer, "rowsequence", this.getRowsequence());

        // 当表格宽度不是默认值时,写入宽度大小,下次翻页时使用.
        if (!"600px".equalsIgnoreCase(this.getWidth())) {
            writeItemInfo(writer, "width", this.getWidth());
        }
        // 当表格高度大于0且不是默认值时,写入高度大小,下次翻页时使用.
        if (getGridHeight() > 0 && getGridHeight() != 300) {
            writeItemInfo(writer, "height", getGridHeight() + "");
        }
        //输出每页大小
        if (getPagesize() > 0) {
            writeItemInfo(writer, "pagesize", getPagesize() + "");
        }
        // 页脚显示方式:block(显示)/none(隐藏)
        if (this.getFootdisplay() != null && !"block".equalsIgnoreCase(this.getFootdisplay())) {
            writeItemInfo(writer, "footdisplay", this.getFootdisplay());
        }
        // 获取表格每行的高度,下次翻页时使用.
        if (getRowHeight() > 0 && getRowHeight() != 20) {
            writeItemInfo(writer, "rowheight", getRowHeight() + "");
        }

        // 如果不需要Add、Delete、Update、Query仅需要查询则onlyquery=true
        if (getOnlyquery()) {
            writeItemInfo(writer, "onlyquery", getOnlyquery() + "");
        }
        // 获取表格信息,下次翻页时使用.
        writeItemInfo(writer, "mo", this.getMo());
        writeItemInfo(writer, "operator", this.getOperator());
        writeItemInfo(writer, "modealtype", this.getModealtype());
        writeItemInfo(writer, "tabletitle", this.getTabletitle());
        if (this.getHassubtitle() != null && "true".equalsIgnoreCase(this.getHassubtitle())) {
            writeItemInfo(writer, "hassubtitle", this.getHassubtitle());
        }
        writeItemInfo(writer, "tablesubtitle", this.getTablesubtitle());

        writer.write(">\n");

        // 写入不显示的字段信息,下次翻页时使用.
        String tagNotVisiableCols[] = getCols(2);
        // Hidden columns are written first with only a fieldname, then visible ones with their
        // settings; getGridFromRequest adds columns in this document order.
        int i;
        if (tagNotVisiableCols != null && tagNotVisiableCols.length > 0) {
            for (i = 0; i < tagNotVisiableCols.length; i++) {
                writer.write("<col fieldname='");
                writer.write(tagNotVisiableCols[i]);
                writer.write("' visible='false' />\n");
            }
        }
        // 写入要显示的字段信息
        String tagVisiableCols[] = getCols(1);
        if (tagVisiableCols != null && tagVisiableCols.length > 0) {
            String[] totalCols = getColTotals();
            String fieldName, colWidth, colEditable;
            for (i = 0; i < tagVisiableCols.length; i++) {
                writer.write("<col ");
                // Field names are upper-cased, and width, editable, edit type, title and prompt
                // are looked up under that upper-case name.
                fieldName = tagVisiableCols[i].toUpperCase();
                writeItemInfo(writer, "fieldname", fieldName);

                HashMap colWidthMap = getColWidths();
                // A width stored under the name plus "%" wins; otherwise an Integer width is
                // written unless it equals 100, so a column NAME stored as 100 gets no width from
                // this map.
                colWidth = (String) colWidthMap.get(fieldName + "%");
                if (colWidth == null) {
                    Integer tmp = (Integer) colWidthMap.get(fieldName);
                    if (tmp != null && tmp.intValue() != 100) {
                        colWidth = tmp.toString();
                    }
                }
                this.writeItemInfo(writer, "width", colWidth);
                colEditable = this.getColEditable(fieldName);
                if (colEditable != null && "true".equalsIgnoreCase(colEditable)) {
                    writer.write("editable='true' ");
                }
                //写入全部统计的字段
                if (totalCols != null && totalCols.length > 0) {
                    for (int k = 0; k < totalCols.length; k++) {

                        if (fieldName.equalsIgnoreCase(totalCols[k])) {
                            writer.write("total='true' ");
                            break;
                        }
                    }
                }
                writeItemInfo(writer, "edittype", getColEditType(fieldName));
                writeItemInfo(writer, "title", getColTitle(fieldName));
                writeItemInfo(writer, "prompt", getColPrompt(fieldName));
                writer.write(" />\n");
            }
        }
        writer.write("</TableInfo>\n</textarea>");
    }

    /**
     * 生成条件信息
     *
     * @param writer
     * @throws Exception
     */
    protected void generateConditionInfo(Writer writer) throws Exception {
        // Writes the model's parameter names and values as con elements in a hidden Condition
        // textarea, the block getConditionInfoFromInputStream reads back. Each value's toString
        // goes through Util.checkAndTransStr before being placed in the single-quoted value
        // attribute.
        writer.write("<textarea style='display:none' id='TableTagCondition_" + getTableid() + "'>");
        writer.write("<Condition>\n");

        if (this.getDataModel() != null) {
            Map paraValues = ((MethodModelForService) this.getDataModel()).getModelParaNameAdnValues();
            Iterator it = paraValues.keySet().iterator();
            while (it.hasNext()) {
                String key = (String) it.next();
                Object value = paraValues.get(key);
                String str = Util.checkAndTransStr(value.toString());
                str = Util.checkAndTransStr(str);
                writer.write("<con key='" + key + "' value='" + str + "' />\n");
            }
        }

        // The closing tag is written at the start of its own line, which
        // getConditionInfoFromInputStream relies on when it checks each line with startsWith.
        writer.write("\n</Condition>\n</textarea>");
    }

    /**
     * Returns the model set by the last initDataModel call, or null before any call.
     */
    protected DBGridDataModelInterface getDataModel() {
        return dataModel;
    }

    /**
     * Set from the tag or, for rebuilt grids, from the session array; initDataModel accepts only
     * service or pojo.
     */
    public String getInvoke_type() {
        return invoke_type;
    }

    public void setInvoke_type(String invoke_type) {
        this.invoke_type = invoke_type;
    }
}
