/*
 * Rejects requests whose query string or any parameter value matches a fixed pattern of encoded
 * quotes and angle brackets, "script", and SQL keywords. Each value is tested both lower-cased and
 * URL-decoded. The first match writes a flagged message and returns without calling the rest of
 * the chain.
 */
package com.ai.appframe2.web.filter;

import com.ai.appframe2.web.URLDecoder;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.regex.Pattern;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

public class SecuriryFilter implements Filter {
	
	public static final String BLOCKEDFLAG = "<_SECURITYBLOCKED>";

	private static final Logger log = Logger.getLogger(SecuriryFilter.class);

	/**
	 * find is used, so a match anywhere counts; keywords need a trailing space, slash, parenthesis
	 * or asterisk, so "a=1 and b" is blocked while "brand" is not.
	 */
	private static Pattern PATTERN = Pattern.compile(
		    "%27|%22|%3c|%3e|document.cookie|" +
			"script|" + 	   
		    "select |select/|select\\(|select\\*|" +   
		    "insert |insert/|insert\\(|insert\\*|" +   
		    "update |update/|update\\(|update\\*|" +   
		    "delete |delete/|delete\\(|delete\\*|" +   
		    "truncate |truncate/|truncate\\(|truncate\\*|" +
		    "exec |exec/|exec\\(|exec\\*|" +
		    "drop |drop/|drop\\(|drop\\*|" + 
		    " and | and/| and\\(| and\\*| or | or/| or\\(| or\\*|" +   
		    "exists |exists/|exists\\(|exists\\*|" +
		    "char |char/|char\\(|char\\*|" +
		    "chr |chr/|chr\\(|chr\\*"
	);
	
	
	public void init(FilterConfig config) throws ServletException {
		
	}

	@Override
	public void doFilter(ServletRequest request, ServletResponse response, FilterChain filterChain) throws IOException, ServletException { 

		HttpServletRequest req = (HttpServletRequest) request;
		HttpServletResponse resp = (HttpServletResponse) response;
		String url = StringUtils.substringAfter(req.getRequestURI().toString(), req.getContextPath());
		String query = req.getQueryString();
		
		if(!StringUtils.isBlank(query)) {
			url += ("?" + query);
		}
		
		try {
			// The raw query string is checked first, then every decoded parameter value from
			// getParameterMap.
			if(!checkString(query,resp)) {
				return ;
			}
  
			@SuppressWarnings("rawtypes")
			Map map = req.getParameterMap();
			@SuppressWarnings("rawtypes")
			Collection col = map.values();
			for (Iterator iterator = col.iterator(); iterator.hasNext();) {
				String[] ps = (String[])iterator.next();
				for (int i = 0; i < ps.length; i++) {
					if(!checkString(ps[i],resp)) {
						return ;
					}
				}
			}
		}catch (Exception e) {
			// An exception during checking is printed and the request still goes down the chain.
			e.printStackTrace();
		}
		filterChain.doFilter(request, response);
		
	}

	public void destroy() {
		
	}
	
	private boolean checkString(String query,HttpServletResponse resp) throws Exception{
		boolean rs = true;
		if(!StringUtils.isBlank(query)) {
			String lower = query.toLowerCase();
			String decoded;
			try {
				decoded = URLDecoder.decode(lower).toLowerCase();
			} catch (Exception e) {
				// If decoding fails, the lower-cased raw value is tested in both checks.
				decoded = lower;
			}
			if (PATTERN.matcher(decoded).find() || 
				PATTERN.matcher(lower).find()) {
				StringBuffer sb = new StringBuffer();
				sb.append(BLOCKEDFLAG + "输入的url和参数含有非法或系统不能接受字符");
									
				log.error(sb.toString() + ":" + decoded);

				// The content type is set before getWriter, so the GBK encoding applies to the
				// message.
				resp.setContentType("text/html; charset=GBK");
				PrintWriter writer = resp.getWriter();
				writer.print(sb.toString());
								
				rs = false;				
			}
		}
		return rs;
	 }
	
	/**
	 * Runs the pattern against a sample query and prints whether it would be blocked.
	 */
	public static void main(String[] args) throws Exception{		
		String query = "action=commitmobilepaymentcharge&lldonecode=10000000001&billid=13900001111&strfee=1.00&";
		
		if(!StringUtils.isBlank(query)) {
			if (PATTERN.matcher(URLDecoder.decode(query.toLowerCase()).toLowerCase()).find() || 
				PATTERN.matcher(query.toLowerCase()).find()) {
				System.out.println(true);
			}else {
				System.out.println(false);
			}
		}
	}
}
