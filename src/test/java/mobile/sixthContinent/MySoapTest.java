package mobile.sixthContinent;

import static org.junit.Assert.assertEquals;

import java.util.HashMap;

import mobile.sixthContinent.common.MySoap;

import org.junit.Test;

/** The SOAP calls of every screen go through MySoap; a failing call answers "". */
public class MySoapTest extends AppTestBase {
	private static final String SITE = "http://www.shop.example/site/";

	private static String call(String method, String url, String... params) {
		HashMap<String, Object> p = new HashMap<String, Object>();
		for (int i = 0; i < params.length; i += 2)
			p.put(params[i], params[i + 1]);
		return new MySoap(method, SITE, url, p).executeSoap();
	}

	@Test
	public void callAnswersTheResultText() {
		assertEquals(GUID, call("mobile_login", SITE + "mobile_login.php", "username", "mario", "password", "verde123"));
		assertEquals("-1", call("mobile_login", SITE + "mobile_login.php", "username", "mario", "password", "x"));
	}

	@Test
	public void failingCallAnswersEmpty() {
		assertEquals("", call("mobile_unknown", SITE + "mobile_unknown.php"));
		assertEquals("", call("mobile_login", "http://www.shop.example/nowhere"));
	}
}
