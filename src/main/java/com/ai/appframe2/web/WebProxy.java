/*
 * Proxies HTTP requests through a servlet. The path after the servlet mapping is read as host plus
 * path, the target is fetched with commons-httpclient, and the response is rewritten so that its
 * links point back through the proxy. CSS and JavaScript bodies are rewritten with regexes
 * (convertTextURL). Other text bodies are parsed with htmlparser, whose registered Rewrite* tags
 * pass each URL attribute through convertURL during parsing, and two script tags are then
 * prepended. Any other body is copied byte for byte. The static contextpath, captured from the
 * first request, prefixes every proxied URL, so convertURL depends on doPost having run first.
 */
package com.ai.appframe2.web;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Enumeration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.httpclient.Header;
import org.apache.commons.httpclient.HeaderElement;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpMethod;
import org.apache.commons.httpclient.HttpMethodBase;
import org.apache.commons.httpclient.NameValuePair;
import org.apache.commons.httpclient.URI;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.methods.StringRequestEntity;
import org.htmlparser.Parser;
import org.htmlparser.PrototypicalNodeFactory;
import org.htmlparser.Tag;
import org.htmlparser.nodes.TextNode;
import org.htmlparser.tags.BaseHrefTag;
import org.htmlparser.tags.BodyTag;
import org.htmlparser.tags.Div;
import org.htmlparser.tags.FormTag;
import org.htmlparser.tags.FrameTag;
import org.htmlparser.tags.ImageTag;
import org.htmlparser.tags.LinkTag;
import org.htmlparser.tags.ScriptTag;
import org.htmlparser.tags.StyleTag;
import org.htmlparser.tags.TableTag;
import org.htmlparser.util.NodeList;
import org.htmlparser.util.ParserException;

/**
 * webproxy代理servlet。
 */
public class WebProxy extends javax.servlet.http.HttpServlet {
	
	/**
	 * 代理服务器的代理路径
	 */
	public static final String SERVLETPATH = "/webproxy/";
	
	/**
	 * 代理服务器中的代理js文件，可以在页面中引用进行ajax函数的overwrite
	 */
	public static final String PROXYJS = "/webproxyjs/webproxy.js";
	
	/**
	 * Shared by all requests and set once from the first one; until then convertURL would build
	 * links starting with "null".
	 */
	private static String contextpath = null;

	/**
	 * GET still ends up as an upstream GET, because doPost branches on request.getMethod(), not on
	 * which handler was called.
	 */
	public void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
			doPost(request,response);
	}

	public void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		
		if(contextpath==null){
			contextpath = request.getContextPath();
		}
		
		if (request.getPathInfo() == null) {
			response.sendError(HttpServletResponse.SC_NOT_FOUND);
			return;
		}
		String url = "http://" + request.getPathInfo().substring(1);
		String queryString = request.getQueryString();
		if (queryString != null && !"".equals(queryString)) {
			// Re-reads the raw query bytes as ISO-8859-1 and decodes them again as GB2312 before
			// appending them to the target URL.
			queryString = new String(queryString.getBytes("ISO-8859-1"), "GB2312");
			url += "?" + queryString;
		}
		
		String requestmethod = request.getMethod();
		
		HttpMethod method = null;
		HttpClient client = new HttpClient();
		OutputStream out = response.getOutputStream();
		
		if ("GET".equals(requestmethod)){
			GetMethod getm = new GetMethod();
			// escaped=false makes httpclient treat the string as unescaped and encode it using
			// GB2312.
			getm.setURI(new URI(url, false, "GB2312"));
			method = getm;
		}else{
			PostMethod postm = new PostMethod();
			postm.setURI(new URI(url, false, "GB2312"));
			// The body is rebuilt line by line with CRLF after each line, so the forwarded body
			// always ends in CRLF, even if the original did not.
			BufferedReader br = request.getReader();
			StringBuffer sb = new StringBuffer();
			String s;
			while((s=br.readLine())!=null){
				sb.append(s).append("\r\n");
			}
			
			// Request parameters are appended as "&name=value" using only the first value of each
			// name; names already present in the query string are skipped because they already
			// travel in the URL.
			for(Enumeration e=request.getParameterNames();e.hasMoreElements();){
				String name = (String)e.nextElement();
				if(queryString!=null && hasQueryParam(queryString, name))
					continue;
				
				sb.append("&").append(name).append("=").append(URLEncoder.encode(request.getParameter(name), "GBK"));
			}
			// Always sent as a GBK form-urlencoded entity, whatever content type the client used.
			postm.setRequestEntity(new StringRequestEntity(sb.toString(),"application/x-www-form-urlencoded","GBK"));
			method = postm;
		}
		try {
			client.executeMethod(method);
			response.setStatus(method.getStatusCode());
			// Redirect targets are rewritten so that the browser follows them through the proxy.
			Header location = method.getResponseHeader("Location");
			if (location != null && location.getValue() != null)
				response.setHeader("Location", convertURL(url, location.getValue()));
			
			Header contenttype = method.getResponseHeader("Content-Type");
			// CSS and script bodies are decoded by httpclient, rewritten with regexes, and written
			// in the charset httpclient reports; the Content-Type header is copied unchanged.
			if (contenttype != null && contenttype.getValue() != null && (contenttype.getValue().toLowerCase().startsWith("text/css") || contenttype.getValue().toLowerCase().startsWith("text/javascript") || contenttype.getValue().toLowerCase().startsWith("application/x-javascript"))) {
				String content = method.getResponseBodyAsString();
				String newcontent = convertTextURL(url, content);
				response.addHeader(contenttype.getName(), contenttype.getValue());
				OutputStreamWriter osw = new OutputStreamWriter(out, ((HttpMethodBase) method).getResponseCharSet());
				osw.write(newcontent);
				osw.close();
			} else if (contenttype != null && contenttype.getValue() != null && contenttype.getValue().toLowerCase().startsWith("text")) {
				String[] rs = getContent(method);
				String content=rs[0];
				String charset=rs[1];
				String newcontent = replaceUrl(content, url);
				newcontent=replaceVmlImageSrc(url, newcontent);
				String scontenttype = contenttype.getValue();
				response.setContentType(scontenttype);
				OutputStreamWriter osw = new OutputStreamWriter(out, charset);
				osw.write(newcontent);
				osw.close();
			} else {
				// A non-text body, or one with no Content-Type, is streamed in
				// REWRITE_BUFFER-sized chunks, and none of its upstream headers are copied.
				InputStream in = method.getResponseBodyAsStream();
				byte[] data = new byte[REWRITE_BUFFER];
				int read;
				while ((read = in.read(data, 0, data.length)) != -1)
					out.write(data, 0, read);
	
				out.close();
				in.close();
			}
		
		} catch (Exception e) {
			e.printStackTrace();
			// A 502 is sent only if nothing has been committed yet; once output has started, the
			// client just gets a truncated body.
			if (!response.isCommitted())
				response.sendError(HttpServletResponse.SC_BAD_GATEWAY);
		} finally {
			// Runs on every path, including failures, so the httpclient connection is released.
			method.releaseConnection();
		}

	}

	/**
	 * Splits on "&" and takes each key up to the first "="; "a=1&b" yields the keys "a" and "b".
	 * Comparison is exact and case-sensitive, and keys are not URL-decoded.
	 */
	private static boolean hasQueryParam(String queryString, String name) {
		String[] pairs = queryString.split("&");
		for (int i = 0; i < pairs.length; i++) {
			int eq = pairs[i].indexOf('=');
			String key = eq > -1 ? pairs[i].substring(0, eq) : pairs[i];
			if (key.equals(name))
				return true;
		}
		return false;
	}

	/**
	 * 读取响应内容，按响应头或页面meta中声明的字符集（默认GB2312）解码。
	 * 返回数组：[0]为内容，[1]为字符集。
	 */
	private static String[] getContent(HttpMethod method) throws IOException {
		// Charset precedence is default GB2312, then a meta http-equiv declaration, then the
		// Content-Type header charset, which wins; a header saying UTF-8 overrides a meta tag
		// saying gbk.
		byte[] content = method.getResponseBody();
		String text = method.getResponseBodyAsString();
		
		String charset="GB2312";
		
		// Without DOTALL, "." does not cross line breaks, so the meta declaration must sit on one
		// line with http-equiv, Content-Type, content= and charset= in that order.
		Pattern pattern = Pattern.compile("http-equiv=.*Content-Type.*content=.*charset=([\\w\\-]*)\\W*.*", Pattern.CASE_INSENSITIVE);
		Matcher matcher = pattern.matcher(text);
		
		if (matcher.find())
		{
			charset = matcher.group(1);
		}

		Header ct = method.getResponseHeader("Content-Type");
		if (ct != null) {
			HeaderElement[] els = ct.getElements();
			NameValuePair cs = els.length > 0 ? els[0].getParameterByName("charset") : null;
			if (cs != null && cs.getValue() != null && cs.getValue().length() > 0)
				charset = cs.getValue();
		}

		// An unknown charset name throws UnsupportedEncodingException here, which doPost turns
		// into a 502.
		text = new String(content, charset);
		return new String[] {text,charset};
	}

	private static String replaceUrl(String content, String url) throws ParserException {
		Parser parser = new Parser();
		PrototypicalNodeFactory factory = new PrototypicalNodeFactory();
		// Each registered tag runs doSemanticAction while the parser builds it, so URL rewriting
		// happens inside parse(), not afterwards.
		factory.registerTag(new RewriteLinkTag());
		factory.registerTag(new RewriteImageTag());
		factory.registerTag(new RewriteFrameTag());
		factory.registerTag(new RewriteBaseHrefTag());
		factory.registerTag(new RewriteFormTag());
		factory.registerTag(new RewriteStyleTag());
		factory.registerTag(new RewriteScriptTag());
		factory.registerTag(new RewriteBodyTag());
		factory.registerTag(new RewriteTableTag());
		factory.registerTag(new RewriteDivTag());
		parser.setNodeFactory(factory);
		parser.setInputHTML(content);
		// Must be set before parse(), because the tags resolve relative links against
		// getPage().getUrl().
		parser.getLexer().getPage().setUrl(url);
		NodeList list = parser.parse(null);
		ProxyScriptTag proxyscript = new ProxyScriptTag();
		proxyscript.setAttribute("language", "JavaScript");
		proxyscript.setAttribute("src",contextpath+PROXYJS);
		list.prepend(proxyscript);
		
		ProxyScriptTag parascript = new ProxyScriptTag();
		// url comes from the request, escape it for the JavaScript string literal
		String jsurl = url.replace("\\", "\\\\").replace("'", "\\'").replace("<", "\\x3C");
		parascript.setScriptCode("var _urlprefix='"+contextpath+SERVLETPATH+"';\r\n" +
				"var _baseurl='"+jsurl+"';");
		// Prepended after the include, so the output starts with the script defining _urlprefix
		// and _baseurl, followed by the webproxy.js include.
		list.prepend(parascript);
		
		return list.toHtml();
	}

    private static String replaceVmlImageSrc(String url,String text){
    	// Group 1 is the "<v:" tag name, group 2 the optional quote and group 3 the value. For
    	// example, <v:imagedata src='a.png'/> becomes <v:imagedata
    	// src="/ctx/webproxy/host/dir/a.png" />. An empty src stays empty.
    	Pattern p = Pattern.compile("(<v:\\S*)\\s+src=([\"']?)(\\S*)\\2\\s*",Pattern.CASE_INSENSITIVE);
        Matcher m = p.matcher(text);
        int endpos = 0;
        StringBuffer sb = new StringBuffer();
        while(m.find()){
            String srcurl = m.group(3);
            sb.append(text.substring(endpos,m.start()))
            	.append(m.group(1)).append(" src=\"").append("".equals(srcurl)?"":WebProxy.convertURL(url,srcurl)).append("\" ");
            endpos = m.end();
        }
        sb.append(text.substring(endpos,text.length()));
        return sb.toString();
    }
	
	private static String convertTextURL(String url, String text) {
		// Runs four passes in fixed order: src assignments, background, background-image, and
		// location assignments.
		text=convertSrcScript(text);
		text = convertCSSBGUrl(url, text);
		text = convertCSSBGIMGUrl(url, text);
		text = convertLocationScript(text);
		return text;
	}
	
	private static String convertCSSBGUrl(String url,String text){
		Pattern p = Pattern.compile("background\\s*:\\s*url\\s*\\(\\s*(\\S*)\\s*\\)",Pattern.CASE_INSENSITIVE);
        Matcher matcher = p.matcher(text);
        StringBuffer sb = new StringBuffer();
        int endpos=0;
        while (matcher.find()) {
        	sb.append(text.substring(endpos,matcher.start()));
            String link = matcher.group(1);
            link = link.replaceAll("\"","").replaceAll("'","");//去掉双引号和单引号
            sb.append("background:url(").
            append(convertURL(url, link)).append(")");
            endpos = matcher.end();
        }
        sb.append(text.substring(endpos,text.length()));
        return sb.toString();
	}
	
	private static String convertCSSBGIMGUrl(String url,String text){
		// Same rewrite as convertCSSBGUrl, applied to the background-image property.
		Pattern p = Pattern.compile("background-image\\s*:\\s*url\\s*\\(\\s*(\\S*)\\s*\\)",Pattern.CASE_INSENSITIVE);
        Matcher matcher = p.matcher(text);
        StringBuffer sb = new StringBuffer();
        int endpos=0;
        while (matcher.find()) {
        	sb.append(text.substring(endpos,matcher.start()));
            String link = matcher.group(1);
            link = link.replaceAll("\"","").replaceAll("'","");//去掉双引号和单引号
            sb.append("background-image:url(").
            append(convertURL(url, link)).append(")");
            endpos = matcher.end();
        }
        sb.append(text.substring(endpos,text.length()));
        return sb.toString();
	}
	
	private static String convertSrcScript(String content){
		// Greedy ".*" extends the match to the last ";" or newline it can reach. "img.src =
		// "a.gif";" becomes setproxysrc(img,"a.gif"); through the two replaceAll calls below.
		Pattern pattern = Pattern.compile("\\w+\\.src\\s*=\\s*(\\S*.*)(;|\n)",Pattern.CASE_INSENSITIVE);
		Matcher matcher = pattern.matcher(content);
		
		StringBuffer sb = new StringBuffer();
		int endpos=0;
		while(matcher.find()){
			String matchstr = content.substring(matcher.start(),matcher.end());
			sb.append(content.substring(endpos,matcher.start()));
			// Only this exact unspaced string is handled specially; it is replaced by code that
			// hides a variable named div.
			if("iframe.src=ref;".equals(matchstr)){
				sb.append("div.style.display='none';");
			}else{
				matchstr = matchstr.replaceAll("(;|\n)$","").replaceAll(".(src|SRC)\\s*=\\s*", ",");
				sb.append("setproxysrc("+matchstr+");");//每个页面必须映入webproxy.js
			}
			endpos = matcher.end();
		}
		sb.append(content.substring(endpos,content.length()));
		return sb.toString();
	}
	
	private static String convertLocationScript(String text){
		// \S+ stops at whitespace, so only the first token is captured. "window.location.href =
		// next;" becomes "setlocation(next);", but with "= a + b" only "a" is wrapped.
		Pattern p = Pattern.compile("window.location.href\\s*=\\s*\\S+[;\n]*",Pattern.CASE_INSENSITIVE);
        Matcher matcher = p.matcher(text);
        StringBuffer sb = new StringBuffer();
        int endpos=0;
        while (matcher.find()) {
        	String matchstr = text.substring(matcher.start(),matcher.end());
        	sb.append(text.substring(endpos,matcher.start()));
            matchstr = matchstr.replaceAll("(;|\n)$", "").
            	replaceAll("window.location.href\\s*=\\s*","");
            sb.append("setlocation("+matchstr+");");
            endpos = matcher.end();
        }
        sb.append(text.substring(endpos,text.length()));
        return sb.toString();
	}
	
	/**
	 * 将页面中的链接转换为经过代理的地址。
	 */
	private static String convertURL(String url, String link) {
		// A null link yields an empty string, not the proxy prefix.
		String newurl = "";
		if (link == null)
			return newurl;

		if (link.indexOf("\\") > -1)
			link = link.replaceAll("\\\\", "/");

		if (link.toLowerCase().startsWith("https://")){
			return link;//webproxy只代理http，https链接保持原样
		}else if (link.toLowerCase().startsWith("http://")){
			newurl += link;
		}else if (link.startsWith("/")) {
			try {
				URL u = new URL(url);
				String baseurl = u.getProtocol() + "://" + u.getHost() + (u.getPort() == -1 ? "" : ":" + u.getPort());
				newurl += baseurl + link;
			} catch (MalformedURLException e) {
				// On a malformed page URL, newurl stays empty and the result is the bare proxy
				// prefix.
				e.printStackTrace();
			}
		} else {
			newurl = buildAbsPath(url, link);
		}

		Pattern p = Pattern.compile("#\\w*$");
		Matcher m = p.matcher(newurl);
		String bookmarker = null;
		if (m.find()) {
			bookmarker = m.group();
			newurl = m.replaceAll("");
		}

		newurl = replaceHtmlSymbol(newurl);
		newurl = newurl.replaceFirst("^http://", "");//webproxy中去掉http://
		
		if (bookmarker != null)
			newurl += bookmarker;

		return contextpath+SERVLETPATH + newurl;
	}
	
	/**
	 * Decodes only the three entities &amp;, &lt; and &gt;, with &amp; handled first.
	 */
	private static String replaceHtmlSymbol(String html) {
		if (html.indexOf("&amp;") > -1) {
			html = html.replaceAll("&amp;", "&");
		}
		if (html.indexOf("&lt;") > -1) {
			html = html.replaceAll("&lt;", "<");
		}
		if (html.indexOf("&gt;") > -1) {
			html = html.replaceAll("&gt;", ">");
		}
		return html;
	}

	public static String buildAbsPath(String url, String path) {
		if (path.startsWith("..")) {
			url = url.substring(0, url.lastIndexOf("/"));
			url = url.substring(0, url.lastIndexOf("/") + 1);
			path = path.indexOf("/") > -1 ? path.substring(path.indexOf("/") + 1, path.length()) : "";
			return buildAbsPath(url, path);
		}
		if (path.startsWith(".")) {
			url = url.substring(0, url.lastIndexOf("/") + 1);
			path = path.indexOf("/") > -1 ? path.substring(path.indexOf("/") + 1, path.length()) : "";
			return buildAbsPath(url, path);
		}

		if (url.endsWith("/")) {
			return url + path;
		}

		url = url.substring(0, url.lastIndexOf("/") + 1) + path;

		return url;
	}
	
	/**
	 * Applies only the src-assignment rewrite to a parsed text node, in place.
	 */
	private static void convertTextURL(TextNode textNode){
		
		String text = textNode.getText();
		
		text = convertSrcScript(text);
		
		textNode.setText(text);
	}
	
	
	/**
	 * Chunk size used when copying non-text bodies.
	 */
	public static final int REWRITE_BUFFER = 4096;
	
	static class RewriteLinkTag extends LinkTag {
		/**
		 * Makes the factory use this class for both anchors and LINK elements.
		 */
		private static final String[] mIds = new String[] {
		"A","LINK"
		};

		public String[] getIds() {
			return mIds;
		}

		public void doSemanticAction() throws ParserException {

			String link = this.getLink();

			// Links the library does not classify as HTTP-like, and empty links, are left
			// unchanged.
			if (!isHTTPLikeLink())
				return;

			if (link != null && !"".equals(link)) {
				link = convertURL(this.getPage().getUrl(),link);
				this.setLink(link);// 替换spider进来的数据
			}
		}
	}
	
	static class RewriteImageTag extends ImageTag {
		private static final String[] mIds = new String[] {
		"IMG","IMAGE"
		};

		public String[] getIds() {
			return mIds;
		}

		public void doSemanticAction() throws ParserException {
			// A missing src goes through convertURL as null and ends up as an empty image URL.
			String url = this.getAttribute("src");

			url = convertURL(this.getPage().getUrl(),url);

			this.setImageURL(url);
		}

	}
	
	static class RewriteFrameTag extends FrameTag {

		public void doSemanticAction() throws ParserException {
			String link = this.getFrameLocation();
			link = convertURL(this.getPage().getUrl(),link);

			this.setFrameLocation(link);
		}
	}

	static class RewriteScriptTag extends ScriptTag{
		
		public void doSemanticAction() throws ParserException {
			// Only an external src is proxied; inline code gets just the location rewrite, not the
			// src-assignment or CSS passes.
			if(this.getAttribute("src")!=null){
				this.setAttribute("src", convertURL(this.getPage().getUrl(), this.getAttribute("src")));
			}
				
			
			String code = this.getScriptCode();
			if(code!=null && !"".equals(code)){
				code = convertLocationScript(code);
				this.setScriptCode(code);
			}
			
		}
		
	}
	
	/**
	 * 扩展
	 *
	 */
	static class ProxyScriptTag extends ScriptTag{
		
		private Tag endtag;
		
		/**
		 * Created lazily and cached, this supplies a /SCRIPT closing tag for the script tags that
		 * replaceUrl builds in code rather than parses.
		 */
		public Tag getEndTag() {
			if(endtag==null){
				endtag = new ScriptTag();
				endtag.setTagName("/SCRIPT");
			}
			return endtag;
		}
	}

	static class RewriteBaseHrefTag extends BaseHrefTag {
		
		/**
		 * Drops the base element from the output and only logs its value, so the page keeps
		 * resolving against the proxied address.
		 */
		public String toHtml(){
			System.out.println("__base url"+this.getBaseUrl());
			return "";
		}

	}

	static class RewriteFormTag extends FormTag {
		/**
		 * The form action is resolved against the page URL, so submissions are sent back through
		 * the proxy.
		 */
		public void doSemanticAction() throws ParserException {
			String action = this.getFormLocation();
			action=convertURL(this.getPage().getUrl(), action);
			this.setFormLocation(action);
		}
	}
	
	static class RewriteBodyTag extends BodyTag{
		public void doSemanticAction() throws ParserException {
			// Rewrites the background attribute only when it is present, leaving other body
			// attributes untouched.
			String background =this.getAttribute("background");
			if(null!=background){
				background = convertURL(this.getPage().getUrl(), background);
				this.setAttribute("background",background);
			}
				
		}
	}
	
	static class RewriteTableTag extends TableTag{
		public void doSemanticAction() throws ParserException {
			// Same conditional background rewrite as RewriteBodyTag.
			String background =this.getAttribute("background");
			if(null!=background){
			    background=convertURL(this.getPage().getUrl(), background);
			    this.setAttribute("background",background);
			}
		}
	}
	
	static class RewriteDivTag extends Div{
		public void doSemanticAction() throws ParserException {
			// Same conditional background rewrite as RewriteBodyTag.
			String background =this.getAttribute("background");
			if(null!=background){
			    background=convertURL(this.getPage().getUrl(), background);
			    this.setAttribute("background",background);
			}
		}
	}
	
	static class RewriteStyleTag extends StyleTag {

		/**
		 * Holds the style text, so the rewritten version set in doSemanticAction is what
		 * putChildrenInto writes out in place of the parsed children.
		 */
		protected String stylecode;

		protected void putChildrenInto(StringBuffer result, boolean verbatim) {
			if (this.getStyleCode() != null) {
				result.append(this.getStyleCode());
			} else {
				super.putChildrenInto(result, verbatim);
			}
		}

		public String getStyleCode() {
			if (stylecode == null) {
				stylecode = super.getStyleCode();
			}
			return stylecode;
		}

		public void setStyleCode(String code) {
			this.stylecode = code;
		}
		
		public void doSemanticAction() throws ParserException {
			
			if(this.getAttribute("src")!=null){
				this.setAttribute("src", convertURL(this.getPage().getUrl(), this.getAttribute("src")));
			}
				
			
			if(this.getStyleCode()!=null){
				// Style content gets all four convertTextURL passes, the same as an external CSS
				// file.
				this.setStyleCode(convertTextURL(this.getPage().getUrl(), this.getStyleCode()));
			}
		}
	}
}
