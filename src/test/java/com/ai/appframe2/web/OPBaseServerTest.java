/*
 * Posts one RootInfo holding two Op elements to OPBaseServer as a signed-in admin. It checks that
 * the reply repeats both ops in order under HttpUtil's XML declaration.
 */
package com.ai.appframe2.web;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/** OPBaseServer answers each posted Op of a RootInfo. */
public class OPBaseServerTest extends AppframeServerTest {

	@Test
	void answersEveryOpOfTheRequest() throws Exception {
		WebTestServer.Client c = server.client();
		c.login("/appframe", "admin", "admin");
		String answer = c.call("/appframe/OPBaseServer", "<RootInfo><Op RowSetName=\"example.Staff\" Name=\"save\"/>"
				+ "<Op RowSetName=\"example.Staff\" Name=\"print\"/></RootInfo>", "text/xml");
		// Shared tail of each answered Op: it closes the Name attribute and gives a Message result
		// with the same text for both ops.
		String op = "' ResultType='Message'> <ResultData>没有找到该数据操作！</ResultData></Op>";
		assertEquals(HttpUtil.getXmlDeclare() + "<RootInfo><Op RowSetName='example.Staff'  Name ='save" + op
				+ "<Op RowSetName='example.Staff'  Name ='print" + op + "</RootInfo>", answer);
	}
}
