/*
 * Drives the path from a finder row to CI under Robolectric, with companies seeded through
 * FinderTest's static helpers. Clicking a row's arrow must send an intent whose extras carry the
 * company's id as a string, its name, its int category and an http page address in "data"; CI is
 * then started from that intent. The first test loads that page over the network and checks its
 * heading and the back button. The second follows CI's action-bar button to a Finder opened with
 * showCompetitors and checks that it lists the other saved company of category 35.
 */
package mobile.sixthContinent;

import static mobile.sixthContinent.FinderTest.bankFinder;
import static mobile.sixthContinent.FinderTest.names;
import static mobile.sixthContinent.FinderTest.row;
import static mobile.sixthContinent.FinderTest.saveCompany;
import static mobile.sixthContinent.FinderTest.search;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

import mobile.sixthContinent.common.BaseDB;
import mobile.sixthContinent.goToShopping.CI;
import mobile.sixthContinent.goToShopping.Finder;

import org.junit.Before;
import org.junit.Test;

/** Job 9: a finder row's arrow opens the company card (mobile_CI_azienda); the card opens the company's competitors. */
public class CompanyCardTest extends AppTestBase {

	@Before
	public void user() {
		loggedIn();
	}

	@Test
	public void arrowOpensTheCardOfTheRowsCompany() throws Exception {
		BaseDB db = openDb();
		saveCompany(db, 13, "Banca Solidale", 35, 2.1f);
		saveCompany(db, 14, "Goldvault Bank", 35, -4.9f);
		db.close();
		Finder finder = bankFinder();

		row(finder, "Banca Solidale").findViewById(R.id.brand_search_item_arrow).performClick();
		Intent sent = nextStarted(finder);
		assertEquals(CI.class.getName(), sent.getComponent().getClassName());
		// The id travels as a string extra while category is an int extra, so each must be read
		// with the matching getter or it comes back null or as the default.
		assertEquals("13", sent.getStringExtra("id"));
		assertEquals("Banca Solidale", sent.getStringExtra("name"));
		assertEquals(35, sent.getIntExtra("category", 0));
		String page = sent.getStringExtra("data");
		assertTrue(page, page.startsWith("http://"));

		CI card = start(sent);
		assertEquals("Banca Solidale", ((TextView) card.findViewById(R.id.action_bar_name)).getText().toString());
		assertEquals(card.getString(R.string.ShowCompetitors), ((TextView) card.findViewById(R.id.action_bar_btn)).getText().toString());
		WebView web = card.findViewById(R.id.brand_info_web);
		// The WebView must have loaded exactly the address sent in "data", so CI passes it on
		// unchanged.
		assertEquals(page, shadowOf(web).getLastLoadedUrl());
		// Fetches the page directly, so this test needs the page's server to be reachable.
		try (InputStream in = new URL(page).openStream()) {
			String html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
			assertTrue(html, html.contains("<h1>Banca Solidale</h1>"));
		}

		card.findViewById(R.id.action_bar_back).performClick();
		// The back button only calls finish: isFinishing is already true right after the click,
		// without driving the lifecycle.
		assertTrue(card.isFinishing());
	}

	@Test
	public void cardOfAFoundBrandListsItsCompanysCompetitors() {
		BaseDB db = openDb();
		saveCompany(db, 13, "Banca Solidale", 35, 2.1f);
		db.close();
		Finder finder = bankFinder();
		search(finder, "vaultcard");

		// Brand 130 Vaultcard belongs to company 14 Goldvault Bank: its card is the company's.
		row(finder, "Vaultcard").findViewById(R.id.brand_search_item_arrow).performClick();
		Intent sent = nextStarted(finder);
		assertEquals("14", sent.getStringExtra("id"));
		CI card = start(sent);

		card.findViewById(R.id.action_bar_btn).performClick();
		Intent competitors = shadowOf(card).getNextStartedActivity();
		assertEquals(Finder.class.getName(), competitors.getComponent().getClassName());
		assertTrue(competitors.getBooleanExtra("showCompetitors", false));
		assertEquals("14", competitors.getStringExtra("id"));
		assertEquals(35, competitors.getIntExtra("category", 0));
		// The title is the CompetitorOf string plus the tapped brand's own name, not its company's
		// name.
		String title = card.getString(R.string.CompetitorOf) + " Vaultcard";
		assertEquals(title, competitors.getStringExtra("sectionName"));

		Finder list = start(competitors);
		ListView rows = list.findViewById(R.id.brand_search_list);
		// The list's adapter is set asynchronously, so names read before it arrives would be
		// empty.
		waitFor(() -> rows.getAdapter() != null);
		assertEquals(title, ((TextView) list.findViewById(R.id.action_bar_name)).getText().toString());
		// In competitors mode the search bar is hidden, so this list cannot be searched.
		assertEquals(View.GONE, list.findViewById(R.id.search_bar).getVisibility());
		// Company 13 is the only company saved in this test, so it is the single competitor
		// listed.
		assertEquals(List.of("Banca Solidale"), names(list));
	}
}
