/*
 * Renders a tab bar through a Velocity template. Nested item tags report their attributes through
 * addItem while the body runs. addItem drops any item whose permission check fails. At the end
 * tag, the kept items and this tag are merged into a template picked from vmfile or type, and the
 * result is written to the page. Loaded templates are cached per path in a static map shared by
 * all instances.
 */
package com.ai.appframe2.web.tag;

import com.ai.appframe2.web.HttpUtil;

import java.util.ArrayList;
import java.util.HashMap;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.BodyTagSupport;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.velocity.app.Velocity;

public class AITabTag extends BodyTagSupport
{
	private static transient Log log = LogFactory.getLog( AITabTag.class );
	/**
	 * Filled by addItem during the body and emptied in setPageContext.
	 */
	private ArrayList m_items = new ArrayList();
    private String width;	
	private String height;
	private String getParameter;
	private String type;
    private String vmfile = "";
    private String beforeSetTab;       // 设置tab页前调用的脚本方法
    private String afterSetTab;        // 设置tab页后调用的脚本方法
	private String tagTypeH="H";
	private String tagTypeV="V";
    private String tagTypeB="B";  
    /**
     * Maps a template path to the loaded Template. It is static, so every tab tag in the
     * application shares it.
     */
    private static HashMap templateTabMap = new HashMap();

    public int doEndTag() throws JspException
    {
        try
        {
        	String aTemplateFile = getVmFile();
			// A missing or blank type forces both type H and tab_h.vm, even when vmfile was set. A
			// custom template is therefore only used when type is also given.
			if(null==this.getType() || "".equals(this.getType().trim()))
			{
				aTemplateFile = "template/tab_h.vm";
				this.setType(this.tagTypeH);
			}
            org.apache.velocity.VelocityContext context = new org.apache.velocity.VelocityContext();
            // Items keep the order in which their child tags ended. The tag itself is exposed so
            // the template can read this tag's properties.
            context.put( "items", m_items.toArray(new AITabItem[0]) );
            context.put( "tag", this );

            // An empty vmfile picks the template by type, ignoring case. For example, "v" gives
            // tab_v.vm, "B" gives tab_b.vm and any other value gives tab_h.vm.
            if( null == aTemplateFile || "".equals(aTemplateFile.trim()) )
			{
            	if(this.getType().equalsIgnoreCase(this.tagTypeV))
					aTemplateFile = "template/tab_v.vm";
                else if (this.getType().equalsIgnoreCase( this.tagTypeB ))
                    aTemplateFile = "template/tab_b.vm";
            	else
					aTemplateFile = "template/tab_h.vm";
			}
            org.apache.velocity.Template aVmTemplate = null;
            // Locking the shared map keeps two requests from loading and storing the same path at
            // once. After the first load, later renders of that path reuse the cached template.
            synchronized( templateTabMap )
            {
            aVmTemplate = (org.apache.velocity.Template)templateTabMap.get( aTemplateFile );
            if( null==aVmTemplate )
            {
                aVmTemplate = Velocity.getTemplate(aTemplateFile, HttpUtil.getEncoding());
                templateTabMap.put( aTemplateFile, aVmTemplate );
            }
            }
            java.io.Writer writer = pageContext.getOut();

            aVmTemplate.merge( context, writer );

        } catch( Exception ex )
        {
            // Any failure, including a missing template, is only logged. The page still continues,
            // and this tag's output may be absent or partial.
            log.error(ex);
        }

    return EVAL_PAGE;
    }
	
	public void setPageContext(PageContext pageContext)
	{
		// Tag handlers may be reused by the container, so clearing here keeps items from an
		// earlier use out of this render.
		m_items.clear();
		super.setPageContext(pageContext);
	}
	
	public void addItem(String id,
			String src,
			String title,
			String isdeletable ,
            String width,
            String initial,
			String mo,
			String operator
			){	
		boolean canView = true;
		// Permission is checked only when both mo and operator are non-empty; otherwise the item
		// is always kept. A false result or any exception from the check hides the item. mo and
		// operator themselves are not stored in AITabItem.
		if(mo !=null && operator != null && !mo.equals("") && !operator.equals("")){
			//验证资源权限
			try{
				if(!com.ai.appframe2.common.SessionManager.getSecurityFactory().checkPermission(mo,operator,com.ai.appframe2.common.SessionManager.getUser(),null))
					canView = false;
			}catch(Exception e){
				log.error(e.getMessage(),e);
				canView = false;
			}
		}

		if(canView)
			m_items.add( new AITabItem( id, src, title, isdeletable ,width,initial) );					
	}
		
	public String getWidth(){
		return width;
	}
	public void setWidth(String width)
	{
		this.width=width;
	}
	public String getHeight(){
		return height;
	}
	public void setHeight(String height){
		this.height=height;
	}
	public String getGetParameter()
	{
		return getParameter;
	}
	
	public void setGetParameter(String getParameter)
	{
		this.getParameter=getParameter;
	}
	public String getType(){
		return type;
	}
	public void setType(String type)
	{
		this.type=type;
	}

    public String getVmFile(){
        return vmfile;
    }

    public void setVmFile(String vmfile)
    {
        this.vmfile = vmfile;
    }

    public String getBeforeSetTab(){
        return beforeSetTab;
    }

    public void setBeforeSetTab(String beforeSetTab)
    {
        this.beforeSetTab = beforeSetTab;
    }

    public String getAfterSetTab(){
        return afterSetTab;
    }

    public void setAfterSetTab(String afterSetTab)
    {
        this.afterSetTab = afterSetTab;
    }

    public int doStartTag() throws JspException
	{
		//通知JSHelper,本组件需要本地Javascript
		JSHelper.processJS(pageContext, (javax.servlet.http.HttpServletRequest) pageContext.getRequest(), "AITab_Tag_Js");
		// Including the body lets nested item end tags call addItem before doEndTag renders.
		return EVAL_BODY_INCLUDE; 
	}
	

}
