/*
 * Describes one tab of an enclosing tab tag. The container fills the fields through the setters
 * from the tag's attributes. When the item's end tag is reached, it passes its id and every other
 * attribute to the nearest AITabTag ancestor, which decides whether to keep it. The item writes no
 * output itself.
 */
package com.ai.appframe2.web.tag;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyTagSupport;
import javax.servlet.jsp.tagext.Tag;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class AITabItemTag  extends BodyTagSupport{
	
	private static transient Log log = LogFactory.getLog( AITabItemTag.class );
	private String src;
	private String title;
	private String isDeletable;		//是否可以删除
    private String width;
    private String initial;
	private String mo;
	private String operator;
	
	public int doEndTag() throws JspException
	{
		
		// The item must be nested, at any depth, inside an AITabTag. That parent has already
		// included its body, so this call happens before the parent's own doEndTag renders the
		// collected items.
		this.getParentTag().addItem(this.getId(),
			this.getSrc(),
			this.getTitle(),
			this.getIsDeletable(),
            this.getWidth(),
            this.getInitial(),
			this.getMo(),
			this.getOperator());
			
		return SKIP_BODY;
	}

	public String getSrc()
	{
		return src;
	}
	public void setSrc(String src)
	{
		this.src=src;
	}
	
	/**
	 * Walks the getParent chain upward, skipping other tags in between, and returns the first
	 * AITabTag found, or null once the chain ends without one.
	 */
	private AITabTag getParentTag()
         {
           		//向上查找最近的AITabTag
           		Object o=this;
			while(null!=((Tag)o).getParent())
			{
				o=((Tag)o).getParent();
				if(o instanceof AITabTag)
				{
					return (AITabTag)o;
				}
			}
		return null;
	}

	public String getTitle()
	{
		return title;
	}

	public void setTitle(String title)
	{
		this.title = title;
	}

	public String getIsDeletable()
	{
		return isDeletable;
	}

	public void setIsDeletable(String isDeletable)
	{
		this.isDeletable = isDeletable;
	}
    
    public void setWidth( String width ){
        this.width = width;
    }

    public String getWidth(){
        return this.width;
    }    
    
    public void setInitial( String width ){
        this.initial = width;
    }

    public String getInitial(){
        return this.initial;
    }        

	public String getMo()
	{
		return mo;
	}

	public void setMo(String mo){
		this.mo = mo;
    }

	
	public String getOperator(){
        return operator;
    }

	public void setOperator(String operator){
		this.operator = operator;
    }
}
