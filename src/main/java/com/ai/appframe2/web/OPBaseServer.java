/*
 * Serves an XML request that lists data operations. execute reads the whole body, parses it into a
 * RootInfo and passes each Op to dealOp, then joins the returned Op elements inside one RootInfo
 * reply. dealOp answers with a Message element and dealOp2 with a RowSet element. Attribute values
 * go through escapeXml, while ResultData text is inserted as is.
 */
package com.ai.appframe2.web;

import com.ai.appframe2.common.AIException;
import com.ai.appframe2.common.GenFieldTypeSet;
import com.ai.appframe2.common.SessionManager;
import com.ai.appframe2.set.FieldTypeDB;
import com.ai.appframe2.set.FieldTypeSetDB;
import com.ai.appframe2.set.FieldTypeSetDBFactory;
import com.ai.appframe2.set.OperatorDB;
import com.ai.appframe2.web.OpExecuteStyleXml.OpInterface;
import com.ai.appframe2.web.OpExecuteStyleXml.RootInfo;

import java.io.Reader;
import java.io.StringReader;
import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class OPBaseServer extends BaseServer
{
	public void execute(HttpServletRequest request,HttpServletResponse response)
	{
		response.setContentType(HttpUtil.getXmlContentType());
		String xml = HttpUtil.getStringFromBufferedReader(request);
		Reader reader = new StringReader(xml);
		System.out.print(xml);
		// Parsing runs before the try, so only failures while building or writing the reply get
		// the 500 status below.
		RootInfo root = RootInfo.unmarshal(reader);
		OpInterface[] opList = root.getOp();
		try{
			
			// Ops are answered in request order; an empty Op list yields just the declaration and
			// an empty RootInfo element.
			String result = HttpUtil.getXmlDeclare()+"<RootInfo>";
			for (int i = 0; i < opList.length; i++) {
				result += dealOp(opList[i]);
			}
			result += "</RootInfo>";
			
			response.getWriter().print(result);
		}catch(Exception ex){
			ex.printStackTrace();
			try{
				response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			}catch(Exception e){
				e.printStackTrace();
			}
			
		}
		
	}
	public String dealOp(OpInterface op) throws AIException{
		String result = null;
		
		// Operator names are compared ignoring case. The reply starts as the not-found message in
		// both branches, and only an exception inside the loop replaces it with the failure
		// message.
		FieldTypeSetDB set = FieldTypeSetDBFactory.getFieldTypeSet(op.getRowSetName(),true);
		OperatorDB[] tmpOpDB = set.getOperatorList();
		
		if(tmpOpDB == null){
			result = "没有找到该数据操作！";
		}
		else{
			result = "没有找到该数据操作！";
			try{
				for(int i=0;i<tmpOpDB.length;i++)
					if(tmpOpDB[i].getName().compareToIgnoreCase(op.getName())==0)
					{
						HashMap retMap = new HashMap();
					}
			}catch(Exception e){
				result="数据操作失败！";
			}
	
			
		}
		// Example: RowSetName A&B and Name q give <Op RowSetName='A&amp;B'  Name ='q'
		// ResultType='Message'>, with the message wrapped in ResultData.
		result = "<Op RowSetName='"+escapeXml(op.getRowSetName())+"'  Name ='"+escapeXml(op.getName())+"'" +
				" ResultType='Message'>"+
				" <ResultData>"+result+"</ResultData>"+
				"</Op>";
		return result;
	}
	
	public String dealOp2(OpInterface op){
		
		// The set is always fetched by the fixed name VOCATION; the op only supplies the reply
		// attributes.
		GenFieldTypeSet genFieldTypeSet = SessionManager.getSetFactory().getGenFieldTypeSet("VOCATION");
		
		String result = "<Op RowSetName='"+escapeXml(op.getRowSetName())+"'  Name ='"+escapeXml(op.getName())+"'" +
				" ResultType='RowSet'>"+
				" <ResultData>"+genFieldTypeSet.toString()+"</ResultData>"+
				"</Op>";
		return result;
	}
	
	/**
	 * A null value becomes the text "null". All five predefined entities are escaped, so the
	 * result fits either quote style. For example, a<b&'c' becomes a&lt;b&amp;&apos;c&apos;.
	 */
	private static String escapeXml(String value) {
		String s = String.valueOf(value);
		StringBuffer buf = new StringBuffer(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
				case '&': buf.append("&amp;"); break;
				case '<': buf.append("&lt;"); break;
				case '>': buf.append("&gt;"); break;
				case '"': buf.append("&quot;"); break;
				case '\'': buf.append("&apos;"); break;
				default: buf.append(c);
			}
		}
		return buf.toString();
	}
	
	/**
	 * Returns the first field flagged as primary key, or null if none is flagged or the list is
	 * empty; typeSet and its field list must be non-null.
	 */
	public static FieldTypeDB getPKFieldType(FieldTypeSetDB typeSet)
	{
		FieldTypeDB [] list= typeSet.getFieldList();
		for (int j = 0; j < list.length; j++) {
			if(list[j].getIsPk()) return list[j];
		}
		return null;
	}
	
	
	public static void main(String[] args) {
		OPBaseServer o = new OPBaseServer();
	}
}
