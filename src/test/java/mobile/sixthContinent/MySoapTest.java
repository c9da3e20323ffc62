/*
 * Checks that MySoap.executeSoap answers an empty string when a call fails, whether the method is
 * unknown or the address is not a service page.
 */
package mobile.sixthContinent;

import static org.junit.Assert.assertEquals;

import java.util.HashMap;

import mobile.sixthContinent.common.MySoap;

import org.junit.Test;

/** The SOAP calls of every screen go through MySoap; a failing call answers "". */
public class MySoapTest extends AppTestBase {
	private static final String SITE = "http://www.shop.example/site/";

	/**
	 * Each call uses the fixed site base and an empty parameter map, so only the method name and
	 * the address vary between cases.
	 */
	private static String call(String method, String url) {
		return new MySoap(method, SITE, url, new HashMap<String, Object>()).executeSoap();
	}

	@Test
	public void failingCallAnswersEmpty() {
		assertEquals("", call("mobile_unknown", SITE + "mobile_unknown.php"));
		assertEquals("", call("mobile_login", "http://www.shop.example/nowhere"));
	}
}
