/*
 * Drives the section grids from the home screen as a logged-in user. Each test clicks a home
 * button, starts the SimpleGrid that was launched and waits for its adapter to fill. It then taps
 * cells or bottom-bar buttons and checks the class and extras of the next started intent. The
 * helpers run in order openSection, grid, tap, because tap reads the grid's adapter and then the
 * screen's next started intent.
 */
package mobile.sixthContinent;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;

import mobile.sixthContinent.common.ObjectList;
import mobile.sixthContinent.common.SimpleGrid;
import mobile.sixthContinent.goToShopping.Basket;
import mobile.sixthContinent.goToShopping.Finder;
import mobile.sixthContinent.goToShopping.SubCategory;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

/** Job 5: the section grids open product lists, deeper grids, the finder and the basket. */
public class SimpleGridTest extends AppTestBase {

	@Before
	public void setUp() {
		loggedIn();
	}

	private SimpleGrid openSection(int button) {
		GoToShopActivity home = Robolectric.buildActivity(GoToShopActivity.class).setup().get();
		home.findViewById(button).performClick();
		// The click only records the intent, and starting it is what brings up the section grid.
		return start(shadowOf(home).getNextStartedActivity());
	}

	private static GridView grid(SimpleGrid screen, int entries) {
		GridView grid = (GridView) screen.findViewById(R.id.grid);
		// Waits until the adapter holds exactly the expected number of cells before any cell is
		// read, for example 9 for the supermarket.
		waitFor(() -> grid.getAdapter().getCount() == entries);
		return grid;
	}

	private static Intent tap(SimpleGrid screen, GridView grid, int position) {
		// Builds the cell's view straight from the adapter and clicks it, so no layout pass is
		// needed; the effect is read back as the next started intent.
		grid.getAdapter().getView(position, null, grid).performClick();
		return shadowOf(screen).getNextStartedActivity();
	}

	@Test
	public void supermarketOpensGroupsProductListsFinderAndBasket() {
		SimpleGrid supermarket = openSection(R.id.shopping);
		Intent group = tap(supermarket, grid(supermarket, 9), 1);
		assertEquals(SimpleGrid.class.getName(), group.getComponent().getClassName());
		// The supermarket cell at position 1 opens another SimpleGrid rather than a product list,
		// with the group constant as subSectionID.
		assertEquals(GoToShopActivity.CARNE_SALUMI, group.getIntExtra("subSectionID", 0));

		SimpleGrid meatAndFish = start(group);
		Intent products = tap(meatAndFish, grid(meatAndFish, 2), 1);
		assertEquals(SubCategory.class.getName(), products.getComponent().getClassName());
		ObjectList fish = (ObjectList) products.getSerializableExtra("mobile.sixthContinent.Info");
		assertEquals(27, fish.getCategoryID());
		assertEquals("Fish", fish.getProductName());

		// In the supermarket the bottom back button opens the finder on category 80 instead of
		// going back.
		supermarket.findViewById(R.id.action_bar_bottom_back).performClick();
		Intent finder = shadowOf(supermarket).getNextStartedActivity();
		assertEquals(Finder.class.getName(), finder.getComponent().getClassName());
		assertEquals(80, finder.getIntExtra("category", 0));
		supermarket.findViewById(R.id.action_bar_bottom_btn_central).performClick();
		assertEquals(Basket.class.getName(), shadowOf(supermarket).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void otherSectionsOpenTheFinderOnTheirCategories() {
		SimpleGrid bank = openSection(R.id.bank);
		Intent finder = tap(bank, grid(bank, 3), 1);
		assertEquals(Finder.class.getName(), finder.getComponent().getClassName());
		assertEquals(36, finder.getIntExtra("category", 0));
		assertEquals(bank.getString(R.string.Insurance), finder.getStringExtra("sectionName"));
		// The bank section hides that button, while the electronic section keeps it and sends
		// category 75.
		assertEquals(View.GONE, bank.findViewById(R.id.action_bar_bottom_back).getVisibility());

		SimpleGrid electronic = openSection(R.id.electronic);
		grid(electronic, 6);
		electronic.findViewById(R.id.action_bar_bottom_back).performClick();
		assertEquals(75, shadowOf(electronic).getNextStartedActivity().getIntExtra("category", 0));
	}
}
