/*
 * Exercises the attachment action through a running web application. doUpload parks a posted file
 * in the temp folder. saveAttach with a business folder moves the file there and writes a
 * SYS_ATTACH row. doDownload streams the file back, and a saveAttach that marks the row deleted
 * removes both the row and the file. One server and one signed-in client are started once and
 * shared by all the tests. The helpers read the action's XML answers with a regular expression.
 */
package com.ai.frame.attach;

import static org.junit.jupiter.api.Assertions.*;

import com.ai.appframe2.common.DataContainerInterface;
import com.ai.appframe2.common.SessionManager;
import com.ai.appframe2.web.WebTestServer;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Attachments through the dispatcher (/appframe/business/com.ai.frame.attach.AttachAction) with
 * the shipped AttachConfig.xml: save type FILE in /tmp/appframe/attach, business type DEMO kept
 * in its folder demo.
 */
class AttachActionTest {

	/**
	 * Callers append the action name after action=, for example ACTION + "doUpload".
	 */
	static final String ACTION = "/appframe/business/" + AttachAction.class.getName() + "?action=";

	/**
	 * The tests check files directly on disk, so this must match the save path of the shipped
	 * configuration.
	 */
	static final String ROOT = "/tmp/appframe/attach/";

	static WebTestServer server;

	static WebTestServer.Client client;

	@BeforeAll
	static void start() throws Exception {
		server = new WebTestServer().appframe().start();
		client = server.client();
		// The sign-in has to come first: download copies this client's JSESSIONID cookie onto its
		// own connection.
		client.login("/appframe", "admin", "admin");
	}

	@AfterAll
	static void stop() throws Exception {
		server.stop();
	}

	/** Posts one file as multipart/form-data to doUpload; returns the stored (virtual) name. */
	static String upload(String fileName, String content) throws Exception {
		// A hand-built body with boundary XyZ: a form field sheet=1, then the file part with a
		// Windows-style path. The assertion on FILE_NAME_LIST checks that only the part after the
		// last backslash comes back.
		String body = "--XyZ\r\nContent-Disposition: form-data; name=\"sheet\"\r\n\r\n1\r\n"
				+ "--XyZ\r\nContent-Disposition: form-data; name=\"file\"; filename=\"C:\\docs\\" + fileName + "\"\r\n"
				+ "Content-Type: text/plain\r\n\r\n" + content + "\r\n--XyZ--\r\n";
		String answer = client.call(ACTION + "doUpload", body, "multipart/form-data; boundary=XyZ");
		assertEquals("Y", property(answer, "FLAG"), answer);
		assertEquals(fileName, property(answer, "FILE_NAME_LIST"));
		return property(answer, "VIRTUAL_FILE_NAME_LIST");
	}

	static String property(String xml, String name) {
		// Takes the first property with that name. An absent property, or a value containing "<",
		// yields null.
		Matcher m = Pattern.compile("<Property name=\"" + name + "\">([^<]*)</Property>").matcher(xml);
		return m.find() ? m.group(1) : null;
	}

	/** GETs doDownload; returns {status, Content-Disposition or Location, body}. */
	static String[] download(String fileName, String busiType) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(server.url(ACTION + "doDownload&FILE_NAME="
				+ java.net.URLEncoder.encode(fileName, "UTF-8") + (busiType == null ? "" : "&BUSI_TYPE=" + busiType)))
				.openConnection();
		// Without this, the 302 to fileNotFound.htm would be followed and its Location header
		// would be lost.
		c.setInstanceFollowRedirects(false);
		c.setRequestProperty("Cookie", "JSESSIONID=" + client.cookie("JSESSIONID"));
		int status = c.getResponseCode();
		String head = status == 200 ? c.getHeaderField("Content-Disposition") : c.getHeaderField("Location");
		// A body is read only for a 200 answer; any other status leaves null in that slot.
		String body = status == 200 ? new String(c.getInputStream().readAllBytes(), "UTF-8") : null;
		return new String[] { String.valueOf(status), head, body };
	}

	@Test
	void uploadSaveDownloadDelete() throws Exception {
		String name = upload("report.txt", "hello attach");
		// The stored name puts digits in parentheses before the extension, for example
		// report(17).txt.
		assertTrue(name.matches("report\\(\\d+\\)\\.txt"), name);
		assertTrue(new File(ROOT + "tmpUpload/" + name).isFile());

		String xml = "<DataContainerList><Row><DC bo=\"com.ai.frame.attach.SysAttach\">"
				+ "<Att name=\"FILE_NAME\">" + name + "</Att><Att name=\"NAME\">report</Att>"
				+ "<Att name=\"BUSI_TYPE_CODE\">DEMO</Att><Att name=\"BUSI_SHEET_ID\">1</Att></DC></Row></DataContainerList>";
		// pFilePath=demo names the folder under ROOT that the file is moved into.
		String answer = client.call(ACTION + "saveAttach&pFilePath=demo", xml, "text/xml");
		assertTrue(answer.contains("S附件 report 增加成功！编号为:"), answer);
		// Saving moves the file rather than copying it: the temp copy is gone and the demo copy
		// exists.
		assertFalse(new File(ROOT + "tmpUpload/" + name).exists());
		assertTrue(new File(ROOT + "demo/" + name).isFile());
		Map p = new HashMap();
		p.put("f", name);
		DataContainerInterface[] rows = SessionManager.getRemoteDataStore()
				.retrieve("select NAME, BUSI_TYPE_CODE from SYS_ATTACH where FILE_NAME = :f", p);
		assertEquals(1, rows.length);
		assertEquals("DEMO", rows[0].getAsString("BUSI_TYPE_CODE"));

		String[] got = download(name, "DEMO");
		assertEquals("200", got[0]);
		assertEquals("attachment;filename=report.txt", got[1]);
		assertEquals("hello attach", got[2]);

		// The new id sits between 编号为: (four characters, hence the +4) and the closing Property
		// tag.
		String id = answer.substring(answer.indexOf("编号为:") + 4, answer.indexOf("</Property>"));
		// The same row, now marked deleted and given its ATTACH_ID, which is placed just before
		// the NAME attribute.
		answer = client.call(ACTION + "saveAttach&pFilePath=demo", xml.replace("<DC ", "<DC status=\"deleted\" ")
				.replace("<Att name=\"NAME\">", "<Att name=\"ATTACH_ID\">" + id + "</Att><Att name=\"NAME\">"), "text/xml");
		assertTrue(answer.contains("S附件 report 删除成功！"), answer);
		assertFalse(new File(ROOT + "demo/" + name).exists());
		assertEquals(0, SessionManager.getRemoteDataStore()
				.retrieve("select NAME from SYS_ATTACH where FILE_NAME = :f", p).length);

		got = download(name, "DEMO");
		// Once the attachment is deleted, the download redirects to the not-found page rather than
		// answering with an error status.
		assertEquals("302", got[0]);
		assertTrue(got[1].endsWith("/appframe/webframe/attach/fileNotFound.htm"), got[1]);
	}

	@Test
	void deleteFile() throws Exception {
		String name = upload("draft.txt", "d");
		String form = "pFilePath=tmpUpload&pFileName=" + java.net.URLEncoder.encode(name, "UTF-8");
		// The first delete from tmpUpload answers retValue S. The identical second call answers F
		// because the file is already gone.
		assertTrue(client.post(ACTION + "deleteFile", form).contains("<Property name=\"retValue\">S</Property>"), client.body);
		assertFalse(new File(ROOT + "tmpUpload/" + name).exists());
		assertTrue(client.post(ACTION + "deleteFile", form).contains("<Property name=\"retValue\">F</Property>"), client.body);
	}

	/** The stored name puts (id) before the first dot; a name without one gets no dot. */
	@Test
	void namingWithAndWithoutExtension() throws Exception {
		String plain = upload("notes", "n");
		assertTrue(plain.matches("notes\\(\\d+\\)"), plain);
		String dotted = upload("a b.tar.gz", "t");
		// The space becomes an underscore, and the counter goes before the first dot, so all of
		// .tar.gz stays as the extension.
		assertTrue(dotted.matches("a_b\\(\\d+\\)\\.tar\\.gz"), dotted);
		// not saved yet: downloads come from the temp folder, named as uploaded
		assertEquals("attachment;filename=notes", download(plain, null)[1]);
		assertEquals("attachment;filename=a_b.tar.gz", download(dotted, null)[1]);
		// These files were never saved, so the test removes them from the temp folder itself.
		new File(ROOT + "tmpUpload/" + plain).delete();
		new File(ROOT + "tmpUpload/" + dotted).delete();
	}
}
