/*
 * JSP tag that draws a data-driven tree by passing each attribute to a DBTreeNewImpl, which writes
 * the output when the end tag is reached. setPageContext builds a fresh impl before the container
 * calls any attribute setter. doEndTag renders and then drops the impl.
 */
package com.ai.appframe2.web.tag.dbtree;

import com.ai.appframe2.web.tag.JSHelper;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.TagSupport;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class AIDBTreeNewTag extends TagSupport {

  /**
   * Exists only from setPageContext to the end of doEndTag; every setter writes into it.
   */
  private DBTreeNewImpl treeImpl = null;

  private static transient Log log = LogFactory.getLog(AIDBTreeNewTag.class);

  public void setPageContext(PageContext pageContext) {
    treeImpl = new DBTreeNewImpl();
    super.setPageContext(pageContext);
  }

  public int doEndTag() throws JspException {
    int reVal = 0;
    try {
    	// Renders with everything the setters collected; any failure is logged and rethrown as
    	// JspException.
    	treeImpl.doEndTag(pageContext);
    	reVal = TagSupport.EVAL_PAGE;
    } catch (Exception ex) {
      log.error(ex.getMessage(), ex.getCause());
      throw new JspException(ex.getMessage(), ex.getCause());
    }finally{
		// Runs on success and failure, so a reused handler gets a new impl only from the next
		// setPageContext.
		treeImpl = null;
    }
    return TagSupport.EVAL_PAGE;
  }

  public int doStartTag() throws JspException {

    JSHelper.processJS(pageContext, (HttpServletRequest)pageContext.getRequest(), "DBTreeNew_Tag_Js");

    // 0 is SKIP_BODY, so content between the tags is not evaluated.
    return 0;
  }

  public void release() {
    super.release();
  }

  public void setDatamodel(String datamodel) {
	  treeImpl.setDatamodel(datamodel);
  }

  // 属性 width
  public void setWidth(String width) throws Exception {
	  treeImpl.setWidth(width);
  }

  // 属性 height
  public void setHeight(String height) {
	  treeImpl.setHeight(height);
  }

  // 属性 multiselect
  public void setMultiselect(String multiselect) {
	  treeImpl.setMultiselect(multiselect);
  }

  // 属性 onclick
  public void setOnselect(String onclick) {
	  // The onselect attribute is stored as the impl's onclick handler.
	  treeImpl.setOnclick(onclick);
  }
  
//属性 OnCheckboxclick
  public void setOncheckboxclick(String oncheckboxclick) {
	  treeImpl.setOncheckboxclick(oncheckboxclick);
  }
  // 属性 ondblclick
  public void setOndblclick(String ondblclick) {
	  treeImpl.setOndblclick(ondblclick);
  }

  // 属性 onrightclick
  public void setOnrightclick(String onrightclick) {
	  treeImpl.setOnrightclick(onrightclick);
  }

  // 属性 onwillexpand
  public void setOnwillexpand(String onwillexpand) {
	  treeImpl.setOnwillexpand(onwillexpand);
  }

  public void setIshaveline(String ishaveline) {
    // Only non-blank text equal to true in any case turns lines on; null, blank or yes give false.
    if(StringUtils.isNotBlank(ishaveline) &&ishaveline.equalsIgnoreCase("true")){
    	treeImpl.setIsHaveLine(true);
	}else{
		treeImpl.setIsHaveLine(false);
	}
  }
  //属性 isdrag
  public void setIsdrag(String isdrag) {
	    if(StringUtils.isNotBlank(isdrag) &&isdrag.equalsIgnoreCase("true")){
	    	treeImpl.setIsDrag(true);
		}else{
			treeImpl.setIsDrag(false);
		}
	  }  
  //property initial
  public void setInitial(String pInistial){
	  // The opposite default: only false in any case disables it, and null or blank leave it true.
	  if(StringUtils.isNotBlank(pInistial) && pInistial.equalsIgnoreCase("false")){
	      treeImpl.setInitial(false);
	  }else{
	      treeImpl.setInitial(true);
	  }
  }
  //property explanonselect
  public void setExplanonselect(String isexplanoselect){
      if(StringUtils.isNotBlank(isexplanoselect) && isexplanoselect.equalsIgnoreCase("false")){
          treeImpl.setExplanonselect(false);
      }else{
          treeImpl.setExplanonselect(true);
      }
  }
  public void setId(String id) {
	  // The id goes to the impl as the tree id; super.setId is not called.
	  treeImpl.setTreeid(id);
  }

}
