/*
 * Starts GoToShopActivity with a logged-in user before each test and checks where its controls
 * lead. The six section buttons each start SimpleGrid with sectionID 1 to 6, in button order. The
 * search box starts Finder with its text and category -1, or shows an error toast and starts
 * nothing when the box is empty. Options menu items 1 and 2 show titled dialogs, and item 0 starts
 * Login.
 */
package mobile.sixthContinent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import mobile.sixthContinent.common.SimpleGrid;
import mobile.sixthContinent.goToShopping.Finder;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Job 4: the home screen's sections, brand search box and menu. */
public class HomeTest extends AppTestBase {
	private GoToShopActivity home;

	@Before
	public void setUp() {
		loggedIn();
		home = Robolectric.buildActivity(GoToShopActivity.class).setup().get();
	}

	@Test
	public void sectionButtonsOpenTheirGrids() {
		// The array order matters: index i must map to sectionID i + 1, from shopping as 1 to bank
		// as 6.
		int[] buttons = { R.id.shopping, R.id.fashion, R.id.furniture, R.id.fuel, R.id.electronic, R.id.bank };
		for (int i = 0; i < buttons.length; i++) {
			home.findViewById(buttons[i]).performClick();
			// getNextStartedActivity removes the intent it returns, so each pass of the loop sees
			// only its own button's start.
			Intent grid = shadowOf(home).getNextStartedActivity();
			assertEquals(SimpleGrid.class.getName(), grid.getComponent().getClassName());
			assertEquals(i + 1, grid.getIntExtra("sectionID", 0));
		}
	}

	@Test
	public void searchBoxOpensTheFinderOnItsText() {
		EditText text = (EditText) home.findViewById(R.id.brand_search_text_search);
		text.setText("verd");
		home.findViewById(R.id.brand_search_button).performClick();
		Intent finder = shadowOf(home).getNextStartedActivity();
		assertEquals(Finder.class.getName(), finder.getComponent().getClassName());
		assertEquals("verd", finder.getStringExtra("toSearch"));
		assertEquals(-1, finder.getIntExtra("category", 0));

		home.findViewById(R.id.brand_search_text_delete).performClick();
		// The delete button clears the box, so the next search runs on empty text.
		assertEquals("", text.getText().toString());
		home.findViewById(R.id.brand_search_button).performClick();
		assertEquals(home.getString(R.string.ErrorSearchBrand), ShadowToast.getTextOfLatestToast());
		// The earlier finder intent was already taken, so null here means the empty search started
		// nothing.
		assertEquals(null, shadowOf(home).getNextStartedActivity());
	}

	@Test
	public void menuShowsNotesAndLogsInAgain() {
		shadowOf(home).clickMenuItem(1);
		assertEquals("Note Legali", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		shadowOf(home).clickMenuItem(2);
		assertEquals("Istruzioni", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());

		shadowOf(home).clickMenuItem(0);
		assertEquals(Login.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		// Menu item 0 also records loginClicked as true.
		assertTrue(prefs().getBoolean("loginClicked", false));
	}
}
