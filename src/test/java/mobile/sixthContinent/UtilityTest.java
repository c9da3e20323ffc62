/*
 * Calls Utility's static helpers and checks what they return: the parsed service documents, brands
 * and companies ordered by rating, the category names and drawables behind the supermarket grids,
 * and the basket text used for sharing. parseXml returns an Object array. Slot 0 holds the
 * Company, slot 1 the brands found, and slot 4 the passed-in entries that the document does not
 * contain.
 */
package mobile.sixthContinent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;

import mobile.sixthContinent.common.BaseDB;
import mobile.sixthContinent.common.Brand;
import mobile.sixthContinent.common.Company;
import mobile.sixthContinent.common.ObjectList;
import mobile.sixthContinent.common.Utility;

import org.junit.Test;

import android.graphics.drawable.Drawable;

/** Utility's parsing of the service's documents, its ordering, category names and share text. */
public class UtilityTest extends AppTestBase {
	private static final String DOCS = "http://203.0.113.10/WebServices/Mobile/xml/";

	@SuppressWarnings("unchecked")
	@Test
	public void searchDocumentGivesBrandsAndTheShownCompaniesNotFound() {
		// Of the two shown entries, only the one missing from the search document comes back in
		// slot 4.
		ArrayList<Brand> shown = new ArrayList<Brand>(Arrays.asList(new Brand(1, "Verdalia Latte", 2, 3.5f, "", 0),
				new Brand(2, "Cremosa Industries", 2, -2.25f, "", 0)));
		Object[] doc = Utility.parseXml(DOCS + "search.xml?string=verdalia&category=2", shown);

		ArrayList<Brand> found = (ArrayList<Brand>) doc[1];
		assertEquals(3, found.size());
		assertEquals(0, found.get(0).getCompanyId());
		assertEquals("Verdalia Fresh Milk", found.get(1).getName());
		assertEquals(1, found.get(1).getCompanyId());
		assertEquals(3.5f, found.get(1).getRating(), 0);
		assertEquals(Arrays.asList("Cremosa Industries"), names((ArrayList<Brand>) doc[4]));
	}

	@SuppressWarnings("unchecked")
	@Test
	public void companyDocumentAndMissingDocuments() {
		Object[] doc = Utility.parseXml(DOCS + "azienda.xml?id=2", null);
		assertEquals("Cremosa Industries", ((Company) doc[0]).getName());
		assertEquals(3, ((ArrayList<Brand>) doc[1]).size());
		assertTrue(((ArrayList<Brand>) doc[4]).isEmpty());

		// An unknown id gives a null company and an empty brand list, and an empty address still
		// returns an array with an empty list in slot 1.
		Object[] unknown = Utility.parseXml(DOCS + "azienda.xml?id=999", null);
		assertNull(unknown[0]);
		assertTrue(((ArrayList<Brand>) unknown[1]).isEmpty());
		Object[] failed = Utility.parseXml("", null);
		assertTrue(((ArrayList<Brand>) failed[1]).isEmpty());

		ArrayList<Company> all = (ArrayList<Company>) Utility.parseXmlDefault("http://203.0.113.10/site/ws/default/default2.txt", false)[0];
		assertEquals(16, all.size());
		assertNull(all.get(0).getLogo());
	}

	@Test
	public void piramidOrderPutsTheBestRatingFirst() {
		ArrayList<Brand> brands = new ArrayList<Brand>(Arrays.asList(new Brand(1, "b", 2, 1f, "", 0),
				new Brand(2, "red", 2, -2f, "", 0), new Brand(3, "a", 2, 3.5f, "", 0), new Brand(4, "c", 2, 3.5f, "", 0)));
		// Highest rating comes first: a and c tie at 3.5 and come out as a then c, followed by b
		// at 1 and red at -2.
		assertEquals(Arrays.asList("a", "c", "b", "red"), names(Utility.brandPiramidOrder(brands)));

		ArrayList<Company> companies = new ArrayList<Company>(Arrays.asList(new Company(1, "red", 2, -1f, ""),
				new Company(2, "green", 2, 2f, "")));
		assertEquals("green", Utility.companyPiramidOrder(companies).get(0).getName());
	}

	private static ArrayList<String> names(ArrayList<? extends Company> list) {
		ArrayList<String> names = new ArrayList<String>();
		for (Company c : list)
			names.add(c.getName());
		return names;
	}

	@Test
	public void everySupermarketCategoryHasANameAndAPictureOfThatName() {
		for (ObjectList group : Utility.getCategoryGridElement(GoToShopActivity.SHOPPING, context())) {
			// A group with product id 0 is itself a category; any other value names a deeper grid,
			// whose entries are checked instead.
			ObjectList[] entries = group.getProductID() == 0 ? new ObjectList[] { group }
					: Utility.getCategoryGridElement(group.getProductID(), context());
			assertTrue(entries.length > 0);
			for (ObjectList entry : entries) {
				String name = Utility.getCategoryName(entry.getCategoryID(), context().getResources());
				assertEquals(name, entry.getProductName());
				// Each lowercased name must match a drawable, so a category added without its
				// picture fails here.
				assertNotEquals(name, 0, Utility.getResId(name.toLowerCase(), context(), Drawable.class));
			}
		}
	}

	@Test
	public void shareMessageListsTheBasketUnderItsCategories() {
		assertEquals("", Utility.getShareMessage(context()));
		BaseDB db = openDb();
		// Only Milk is expected in the text, listed as quantity times name with its note in
		// brackets under its category; Beef, added through insertProductDefault, must not appear.
		db.insertProduct("Milk", "dairy", 2, "fresh", 2, 0, 133, 0);
		db.insertProductDefault("Beef", "beef.png", 1, 133);
		db.close();
		String message = Utility.getShareMessage(context());
		assertTrue(message, message.contains("Dairy"));
		assertTrue(message, message.contains("2 x Milk (fresh)"));
		assertTrue(message, !message.contains("Beef"));
	}
}
