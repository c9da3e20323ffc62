/*
 * Counts the server's requests for the default list and for one company logo, builds the Testt
 * activity, and requires exactly one more request of each.
 */
package mobile.sixthContinent;

import static org.junit.Assert.assertEquals;

import java.util.Collections;

import mobile.sixthContinent.goToShopping.Testt;

import org.junit.Test;
import org.robolectric.Robolectric;

import standin.StandInServer;

/** Job 10: opening the default list screen reads the default company list once, with its logos. */
public class TesttTest extends AppTestBase {

	@Test
	public void openingReadsTheDefaultListOnce() {
		// The counts are taken before setup because the request log is static, so earlier tests in
		// the same run may already have added these requests.
		int lists = Collections.frequency(StandInServer.REQUESTS, "/site/ws/default/default2.txt");
		int logos = Collections.frequency(StandInServer.REQUESTS, "/MoMoSy11/upload_image/company_1.png");
		Robolectric.buildActivity(Testt.class).setup();
		assertEquals(lists + 1, Collections.frequency(StandInServer.REQUESTS, "/site/ws/default/default2.txt"));
		assertEquals(logos + 1, Collections.frequency(StandInServer.REQUESTS, "/MoMoSy11/upload_image/company_1.png"));
	}
}
