/*
 * JSP tag that draws a tree from query results, using a fixed QueryTreeDataModel instead of a
 * caller-chosen model class. The root-node and field attributes are kept in fields on the tag,
 * while the display attributes go straight to a DBTreeNewImpl created in setPageContext. In
 * doEndTag the required attributes are checked, the model is built and filled from the fields, and
 * the impl renders it. The datamodel attribute names the data class that the model is given; it
 * does not name the model itself.
 */
package com.ai.appframe2.web.tag.dbtree;

import com.ai.appframe2.web.WebClassLoader;
import com.ai.appframe2.web.tag.JSHelper;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.TagSupport;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class AIDBTreeQueryTag extends TagSupport {

  private DBTreeNewImpl treeImpl = null;

  private static transient Log log = LogFactory.getLog(AIDBTreeQueryTag.class);

  private String rootvalue; // 根节点的值
  private String roottext; // 根节点的显示文字
  private String rootuserobj; // 根节点的自定义属性
  private String valuefield; // 值字段
  private String textfield; // 显示文字字段
  private String userobjfield; // 自定义属性字段

	private String datamodel;
	/**
	 * Always the class loaded in doEndTag; the datamodel attribute never replaces it.
	 */
	private static final String  defaultDataModel="com.ai.appframe2.web.tag.dbtree.QueryTreeDataModel";
  public void setPageContext(PageContext pageContext) {
    treeImpl = new DBTreeNewImpl();
    super.setPageContext(pageContext);
  }

  public int doEndTag() throws JspException {

    int reVal = 0;
    try {
      // 根据属性值设置属性
      if (StringUtils.isBlank(valuefield) || StringUtils.isBlank(textfield)) {
    	  throw new JspException("属性valuefield,textfield不能为空");
      }

      if (StringUtils.isBlank(rootvalue)) {
    	  throw new JspException("根节点value不可为空");
      }
	  if (StringUtils.isBlank(datamodel)) {
		  throw new JspException("数据类名datamodel不可为空");
	  }
		// Loaded through WebClassLoader; the instance must be a QueryTreeDataModel or the cast
		// fails, and the error is wrapped below.
		Class dataModelClass=WebClassLoader.loadClass(defaultDataModel);
		QueryTreeDataModel modelImpl=(QueryTreeDataModel)dataModelClass.newInstance();
		modelImpl.setRootNodeInfo(rootvalue,roottext,rootuserobj);
        modelImpl.setValField(valuefield);
        modelImpl.setTextField(textfield);
        modelImpl.setUserObjField(userobjfield);
        // The user's datamodel value is passed on here as the data class name the model will use.
        modelImpl.setDataClassName(datamodel);
		// The query tree always gets single selection; this tag has no multiselect attribute.
		treeImpl.setMultiselect("false");
		treeImpl.setDataModel(modelImpl);

		treeImpl.doEndTag(pageContext);

		reVal = TagSupport.EVAL_PAGE;

    } catch (Exception ex) {
      // Errors are logged and then rethrown as JspException.
      log.error(ex.getMessage(), ex.getCause());
      // The validation errors above are rethrown unchanged, so their messages reach the page;
      // other exceptions are wrapped with the original as cause.
      if (ex instanceof JspException) {
        throw (JspException) ex;
      }
      throw new JspException(ex.getMessage(), ex);
    }
    // Reached only when no exception was thrown; the impl is then released.
    treeImpl = null;
    return TagSupport.EVAL_PAGE;
  }

  public int doStartTag() throws JspException {

    JSHelper.processJS(pageContext, (HttpServletRequest)pageContext.getRequest(),
        "DBTreeNew_Default_Tag_Js");
    return 0;
  }

  public void release() {
    super.release();
  }

  // 属性 datamodel
  public void setDatamodel(String datamodel) {
  	  // Only stored here; it is checked for blank and used in doEndTag.
  	  this.datamodel = datamodel;
  }

  // 属性 width
  public void setWidth(String width) throws Exception {
	  treeImpl.setWidth(width);
  }

  // 属性 height
  public void setHeight(String height) {
	  treeImpl.setHeight(height);
  }

  // 属性 onclick
  public void setOnselect(String onclick) {
	  treeImpl.setOnclick(onclick);
  }
  public void setOncheckboxclick(String oncheckboxclick) {
  	  treeImpl.setOncheckboxclick(oncheckboxclick);
    }
  // 属性 onrightclick
  public void setOnrightclick(String onrightclick) {
	  treeImpl.setOnrightclick(onrightclick);
  }

  public void setId(String id) {
	  treeImpl.setTreeid(id);
  }

  public void setRoottext(String roottext) {
    this.roottext = roottext;
  }

  public void setRootuserobj(String rootuserobj) {
    this.rootuserobj = rootuserobj;
  }

  public void setRootvalue(String rootvalue) {
    this.rootvalue = rootvalue;
  }
  public void setTextfield(String textfield) {
    this.textfield = textfield;
  }

  public void setUserobjfield(String userobjfield) {
    this.userobjfield = userobjfield;
  }

  public void setValuefield(String htmlvaluefield) {
    // The value is stored as valuefield; together with textfield it must be non-blank or doEndTag
    // throws.
    this.valuefield = htmlvaluefield;
  }

  public void setIshaveline(String isHaveline) {
      // Only true in any case turns lines on; null or blank give false.
      if(StringUtils.isNotBlank(isHaveline)&&("true".equalsIgnoreCase(isHaveline))){
          treeImpl.setIsHaveLine(true);
      }else{
          treeImpl.setIsHaveLine(false);
      }
  }

}
