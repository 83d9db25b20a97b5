/*
 * Renders an input form by merging a Velocity template with form metadata after the parent tag's
 * start processing. doStartTag uses the named template or a shared default, and fills a context
 * with the form id, column count, field items, field type set and builder. An optional callback
 * class may then adjust that context before the output is written to the page. Field items come
 * from addFieldItem calls or, when none were added, are built from every field of the set.
 * doEndTag clears the builder data and the field items so the instance starts empty on its next
 * use.
 */
package com.ai.appframe2.web.tag;

import com.ai.appframe2.set.EditType;
import com.ai.appframe2.set.EditTypeDBImpl;
import com.ai.appframe2.set.FieldTypeSetDB;
import com.ai.appframe2.web.WebClassLoader;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.Tag;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.velocity.Template;
import org.apache.velocity.VelocityContext;
import org.apache.velocity.app.Velocity;

/**
 * 用于将Form标签和DBFormImpl 处理相结合<br>
 * 使用模板来生成输入表单的界面.
 *
 */
public class DBAutoFormImpl extends DBFormImpl {
	 private static transient Log log = LogFactory
			.getLog(DBAutoFormImpl.class);
	public static final int COL_NUM = 4; //默认每行最多输入字段数

	 private String templateName; //使用的模板名
	 
	 private int colNum = COL_NUM; //每行最多输入字段数,可变

	 /**
	  * Keyed by field name and kept in insertion order; adding an item whose name is already
	  * present replaces the value but keeps the original position.
	  */
	 private LinkedHashMap fieldItem = new LinkedHashMap();
	 
	 /**
	  * Static, so once it is loaded, every instance shares it.
	  */
	 private static Template defaultTemplate=null; //缺省模板的实例对象

	 private String templateEchoClassName = null;
	
	/*
	 * 清除构建器数据和字段定义
	 */
	@Override
	public int doEndTag(PageContext aPageContext) throws JspException {
		try {
			builder.clearData();
			fieldItem.clear();
		} catch (Exception ex) {
		    log.error("\u8c03\u7528doEndTag\u51fa\u9519.ex:"+ex);
			throw new JspException("dbform\u6267\u884cdoEndTag\u65f6\u51fa\u9519.ex:" + ex.toString(),ex.getCause());
		}
		return Tag.EVAL_PAGE;

	}

	/**
	 * 生成输入表单的界面
	 */
	@Override
	public int doStartTag(PageContext aPageContext) throws JspException {
		
		try { 
		    //调用父类方法进行初始化
		    super.doStartTag(aPageContext);
			Template template = null;
			
		    if (StringUtils.isBlank(templateName)) {
		        template = getDefaultTemplate();
		    } else {
		        // Named templates are read with GBK encoding, the same as the default template.
		        template = Velocity.getTemplate(templateName, "GBK");
		    }
		    VelocityContext context = new VelocityContext();
		    
		    context.put("formId", this.getFormid());
		    context.put("colNum", new Integer(colNum));
		    context.put("fieldItemList",this.getFieldItemList()); 
		    context.put("fieldTypeSetDB",builder.getFieldTypeSetDB());
		    context.put("formBuilder",builder);
		    // Starts empty; the template or the callback class can add entries to it.
		    context.put("hideFieldList",new ArrayList());
			// Runs after every context entry is set, so the callback can read or replace any of
			// them before the merge.
			invokeEchoClass(aPageContext,context,builder.getFieldTypeSetDB());
		    // render the template
		    template.merge(context, aPageContext.getOut());
		} catch (Exception ex) {
		    log.error("AIDBAutoForm.doStartTag error.check formid,setname.ex:"+ex);
		    throw new JspException("doStartTag error.ex:"+ex);
		}
		// The tag body is evaluated after the template output has been written.
		return Tag.EVAL_BODY_INCLUDE;
	}

	/**
	 * 设置模板名称
	 * @param pTemplatename
	 * @throws JspException
	 */
	public void setTemplatename(String pTemplatename) throws JspException {
		this.templateName = pTemplatename;
	}

	/**
	 * 设置每行的字段数目
	 * @param pColNum
	 */
	public void setColNum(String pColNum)  {
		try {
			// A null or non-numeric value falls back to COL_NUM. For example, "3" gives 3 and
			// "abc" gives 4. Zero and negative numbers are accepted as they are.
			this.colNum = Integer.parseInt(pColNum);
		} catch (Exception ex) {
			this.colNum = COL_NUM;
		}
	}

	/**
	 * 取得缺省的模板定义
	 * @return 缺省模板Template实例
	 * @throws Exception
	 */
	public static Template getDefaultTemplate() throws Exception {
		// Loaded on the first call and reused by later calls.
		if (defaultTemplate == null) {
			defaultTemplate=Velocity.getTemplate("template/aidbautoform/defaultTemplete.vm", "GBK");
		}
		return defaultTemplate;
	}


	/**
	 * 向系统中增加由固定setName或由固定formid取得的页面界面中显示的某一个字段的控制定义
	 * @param pFieldItem
	 */
	public void addFieldItem(FieldItemInterface pFieldItem) {
	    this.fieldItem.put(pFieldItem.getFieldName(),pFieldItem);
	    // Also adds the field name to the builder's columns.
	    builder.addCols(pFieldItem.getFieldName());
	}
	public Map getFieldItemList() {
	    // Auto-fill happens only when no item was added, so once addFieldItem has run, only the
	    // added fields are shown.
	    if(this.fieldItem.isEmpty()) {
	        try{
		        for(int i=0;i < builder.getFieldTypeSetDB().getFieldList().length;i++){
		            FieldItemInterface fieldItem=FieldItemFactory.getNewInstance();
		            fieldItem.setFieldName(builder.getFieldTypeSetDB().getFieldList()[i].getName());
		            fieldItem.setEditable(builder.getFieldTypeSetDB().getFieldList()[i].getIsEnabled());
		            fieldItem.setVisible(builder.getFieldTypeSetDB().getFieldList()[i].isFormVisible());
		            EditType tmpEditType = builder.getFieldTypeSetDB().getFieldList()[i].getDefaultEditType();
		            // A field without a default edit type is sized as a DBEdit field.
		            if(tmpEditType==null){
		            	tmpEditType=new EditTypeDBImpl();
		            	((EditTypeDBImpl) tmpEditType).setName("DBEdit");
		            }
		            // Width and height are looked up by edit type name with the suffixes "_WIDTH"
		            // and "_HEIGHT" and stored as strings.
		            fieldItem.setWidth("" + DBFormElementFactory.getFieldLength(tmpEditType.getName(),"","_WIDTH"));
		            fieldItem.setHeight("" + DBFormElementFactory.getFieldLength(tmpEditType.getName(),"","_HEIGHT"));
		            // Checkbox titles sit to the right of the input; every other edit type puts
		            // its title on the left.
		            if(tmpEditType.getName().equalsIgnoreCase("DBCheckBox")){
		            	fieldItem.setTitlePosition("RIGHT");
		            } else {
		            	fieldItem.setTitlePosition("LEFT");
		            }
		            fieldItem.setColSpan(1);
		            
		            this.fieldItem.put(fieldItem.getFieldName(),fieldItem);
		            builder.addCols(fieldItem.getFieldName());
		        }
	        } catch (Exception ex) {
	            // The error is only logged: items built before the failure stay in the map, and
	            // that partial map is returned.
	            log.error("\u83b7\u53d6\u6240\u6709\u5b57\u6bb5\u914d\u7f6e\u65f6\u51fa\u9519.ex:"+ex.getMessage());
	        }
	    } 
		return this.fieldItem;
	}
	/**
	 * 若配置了回调类,则实例化并调用其回调方法
	 * @param pPageContext
	 */
	private void invokeEchoClass(PageContext pPageContext,
			VelocityContext pVContext,FieldTypeSetDB fieldTypeSet) throws Exception {
		// A blank class name skips the callback. A class that does not implement
		// IDBAutoFormEchoClass throws, which aborts doStartTag.
		if(StringUtils.isNotBlank(this.getTemplateEchoClassName())){
			//调用回调方法
	    	Object clsObj = WebClassLoader.loadClass(this.getTemplateEchoClassName()).newInstance();
	    	if(!(clsObj instanceof IDBAutoFormEchoClass)){
	    		log.error("DBAutoForm\u4f7f\u7528\u7684\u56de\u8c03\u65b9\u6cd5\u6ca1\u6709implements IDBAutoFormEchoClass\u63a5\u53e3");
	    		throw new Exception("DBAutoForm\u4f7f\u7528\u7684\u56de\u8c03\u65b9\u6cd5\u6ca1\u6709implements IDBAutoFormEchoClass\u63a5\u53e3");
	    	}
			((IDBAutoFormEchoClass)clsObj).invokeDBAutoFormEchoMethod(pPageContext,pVContext,fieldTypeSet);
	    }
	}
	
	/**
	 * @return templateEchoClassName : return the property templateEchoClassName.
	 */
	public String getTemplateEchoClassName() {
		return templateEchoClassName;
	}
	/**
	 * @param templateEchoClassName : set the property templateEchoClassName.
	 */
	public void setTemplateEchoClassName(String templateEchoClassName) {
		this.templateEchoClassName = templateEchoClassName;
	}
}
