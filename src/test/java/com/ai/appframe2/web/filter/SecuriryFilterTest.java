/*
 * Sends requests to login.jsp without signing in. The security filter's answer must start with its
 * blocked marker when the query string or a posted parameter holds an SQL pattern, and must not
 * contain it for plain values.
 */
package com.ai.appframe2.web.filter;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ai.appframe2.web.AppframeServerTest;
import com.ai.appframe2.web.WebTestServer;

import org.junit.jupiter.api.Test;

/** The SQL/script pattern on the query string and the parameters. */
public class SecuriryFilterTest extends AppframeServerTest {

	@Test
	void blocksAMatchingQueryOrParameterAndPassesOthers() throws Exception {
		WebTestServer.Client c = server.client();
		assertTrue(c.get("/appframe/login.jsp?name=a%27%20or%201=1").startsWith(SecuriryFilter.BLOCKEDFLAG));
		assertTrue(c.post("/appframe/login.jsp", "q=delete from t").startsWith(SecuriryFilter.BLOCKEDFLAG));
		assertFalse(c.get("/appframe/login.jsp?name=abc").contains(SecuriryFilter.BLOCKEDFLAG));
	}

	@Test
	void decodesTheQueryLeniently() throws Exception {
		// The query is percent-decoded before it is matched, so an encoded keyword is still
		// caught.
		WebTestServer.Client c = server.client();
		// "%73" is 's'; the stray '%' must not stop the check
		assertTrue(c.get("/appframe/login.jsp?p=100%&q=%73elect%20x").startsWith(SecuriryFilter.BLOCKEDFLAG));
	}
}
