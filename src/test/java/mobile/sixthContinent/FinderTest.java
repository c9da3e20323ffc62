/*
 * Covers Finder under Robolectric and supplies the static helpers that CompanyCardTest imports.
 * bankGrid and bankFinder reach the finder the way a user does, through SimpleGrid's bank section.
 * saveCompany seeds the local BaseDB; rows, names and row read the list as laid out; search types
 * a query and waits for a new adapter. The tests check the listing of saved companies and its
 * order, the empty state, search results merged with saved companies, the product-linking mode
 * with its Done button, the two location toggles, and that location updates stop when Finder or
 * CopyOfFinder is destroyed.
 */
package mobile.sixthContinent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import mobile.sixthContinent.common.BaseDB;
import mobile.sixthContinent.common.SimpleGrid;
import mobile.sixthContinent.goToShopping.CopyOfFinder;
import mobile.sixthContinent.goToShopping.Finder;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowToast;

/** Job 8: the brand finder — a category's saved companies, the search, linking a product, the toggles. */
public class FinderTest extends AppTestBase {
	/**
	 * Base address for logos: saveCompany appends "company_<id>.png" to it.
	 */
	static final String LOGOS = "http://203.0.113.10/MoMoSy11/upload_image/";

	@Before
	public void user() {
		loggedIn();
	}

	/** The bank section's grid, as the home screen's bank button opens it. */
	static SimpleGrid bankGrid() {
		Intent i = new Intent(context(), SimpleGrid.class);
		i.putExtra("sectionID", GoToShopActivity.BANK);
		i.putExtra("categoryName", context().getString(R.string.BankTab));
		SimpleGrid grid = Robolectric.buildActivity(SimpleGrid.class, i).setup().get();
		GridView cells = grid.findViewById(R.id.grid);
		// The grid fills its adapter asynchronously; bankFinder reads cell 0 straight after this
		// returns, so all 3 cells must already be there.
		waitFor(() -> cells.getAdapter().getCount() == 3);
		return grid;
	}

	/** The finder of the bank section's first category (35, Bank), reached by tapping its cell. */
	static Finder bankFinder() {
		SimpleGrid grid = bankGrid();
		GridView cells = grid.findViewById(R.id.grid);
		// Builds cell 0's view from the adapter and clicks it, so the click does not depend on the
		// grid having been laid out.
		cells.getAdapter().getView(0, null, cells).performClick();
		Intent sent = nextStarted(grid);
		// Guards the assumption the tests rely on: cell 0 is category 35.
		assertEquals(35, sent.getIntExtra("category", 0));
		return start(sent);
	}

	static void saveCompany(BaseDB db, int id, String name, int category, float rating) {
		// The local file name and the remote address both derive from the id: id 13 gives
		// "company_13.png" and LOGOS + "company_13.png".
		db.insertCompany(id, name, "company_" + id + ".png", LOGOS + "company_" + id + ".png", category, rating);
	}

	/** The finder's rows as the user sees them (laid out by the window; by hand only if it left rows out). */
	static List<View> rows(Finder finder) {
		ListView list = finder.findViewById(R.id.brand_search_list);
		// Draining the main looper first lets pending adapter changes reach the list before its
		// children are counted.
		shadowOf(Looper.getMainLooper()).idle();
		// When layout produced fewer children than the adapter holds, a manual 480x4000 measure
		// and layout makes room; that fixed height still caps how many rows can become children.
		if (list.getChildCount() < list.getAdapter().getCount()) {
			list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
			list.layout(0, 0, 480, 4000);
		}
		List<View> rows = new ArrayList<>();
		// Only child views are read, so names and row see the rows on screen, not the adapter's
		// items.
		for (int i = 0; i < list.getChildCount(); i++)
			rows.add(list.getChildAt(i));
		return rows;
	}

	static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	static List<String> names(Finder finder) {
		List<String> names = new ArrayList<>();
		for (View row : rows(finder))
			names.add(text(row, R.id.brand_search_item_name));
		return names;
	}

	static View row(Finder finder, String name) {
		for (View row : rows(finder))
			if (text(row, R.id.brand_search_item_name).equals(name))
				return row;
		// The failure message lists the names that are present, showing what the list held
		// instead.
		throw new AssertionError("no row " + name + " in " + names(finder));
	}

	/** Types in the finder's box and taps its search button, then waits for mobile_azienda_search's answer. */
	static void search(Finder finder, String text) {
		ListView list = finder.findViewById(R.id.brand_search_list);
		// The finder installs a new adapter for each answer, so a different adapter instance marks
		// the end of the search; comparing against the old instance avoids returning while the old
		// results are still shown.
		Object before = list.getAdapter();
		((TextView) finder.findViewById(R.id.brand_search_text_search)).setText(text);
		finder.findViewById(R.id.brand_search_button).performClick();
		waitFor(() -> list.getAdapter() != before);
	}

	@Test
	public void categoryCellListsItsSavedCompaniesBestFirst() {
		BaseDB db = openDb();
		saveCompany(db, 14, "Goldvault Bank", 35, -4.9f);
		saveCompany(db, 13, "Banca Solidale", 35, 2.1f);
		saveCompany(db, 1, "Verdalia Latte", 2, 3.5f);
		db.close();

		Finder finder = bankFinder();

		assertEquals("Bank", ((TextView) finder.findViewById(R.id.action_bar_name)).getText().toString());
		assertEquals(View.GONE, finder.findViewById(R.id.brand_search_no_item).getVisibility());
		// Company 14 was saved first, yet 13 comes first: the list orders by rating, 2.1 above
		// -4.9. Company 1, of category 2, is left out.
		assertEquals(List.of("Banca Solidale", "Goldvault Bank"), names(finder));
		List<View> rows = rows(finder);
		// Ratings show a sign and two decimals: 2.1f becomes "+2.10" and -4.9f becomes "-4.90".
		assertEquals("+2.10", text(rows.get(0), R.id.brand_search_item_rating));
		assertEquals("-4.90", text(rows.get(1), R.id.brand_search_item_rating));
		// Not opened for a product: no check boxes and no Done.
		assertEquals(View.INVISIBLE, rows.get(0).findViewById(R.id.brand_search_item_check_box).getVisibility());
		assertEquals(View.INVISIBLE, finder.findViewById(R.id.action_bar_btn).getVisibility());
	}

	@Test
	public void supermarketButtonWithNoSavedCompaniesShowsNessunBrand() {
		Intent i = new Intent(context(), SimpleGrid.class);
		i.putExtra("sectionID", GoToShopActivity.SHOPPING);
		i.putExtra("categoryName", context().getString(R.string.ShoppingTab));
		SimpleGrid grid = Robolectric.buildActivity(SimpleGrid.class, i).setup().get();
		// In the shopping section the bottom bar's button starts a Finder directly, for category
		// 80, without picking a grid cell.
		grid.findViewById(R.id.action_bar_bottom_back).performClick();
		Intent sent = nextStarted(grid);
		assertEquals(80, sent.getIntExtra("category", 0));

		Finder finder = start(sent);

		TextView none = finder.findViewById(R.id.brand_search_no_item);
		assertEquals(View.VISIBLE, none.getVisibility());
		assertEquals("Nessun Brand", none.getText().toString().trim());
		// With nothing to list, the empty text is shown and the list is removed from the layout.
		assertEquals(View.GONE, finder.findViewById(R.id.brand_search_list).getVisibility());
	}

	@Test
	public void searchListsFoundBrandsThenSavedCompaniesNotAmongThem() {
		BaseDB db = openDb();
		saveCompany(db, 13, "Banca Solidale", 35, 2.1f);
		saveCompany(db, 14, "Goldvault Bank", 35, -4.9f);
		db.close();
		Finder finder = bankFinder();

		search(finder, "gold");

		// Found: company 14 and its brand 129; then the saved company 13, which the search did not find.
		assertEquals(List.of("Goldvault Bank", "Goldvault Premium", "Banca Solidale"), names(finder));
		assertEquals(View.VISIBLE, finder.findViewById(R.id.brand_search_list).getVisibility());
		// Row 0 is company 14 itself, carrying its own rating.
		assertEquals("-4.90", text(rows(finder).get(0), R.id.brand_search_item_rating));

		// The row's logo is the server's picture once the ImageLoader has it (a 48x48 red square for a red company).
		ImageView logo = rows(finder).get(0).findViewById(R.id.brand_search_item_icon_brand);
		// The wait keys on a 48-pixel bitmap, so no earlier drawable set on the view can satisfy
		// it.
		waitFor(() -> logo.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) logo.getDrawable()).getBitmap().getWidth() == 48);
		Bitmap picture = ((BitmapDrawable) logo.getDrawable()).getBitmap();
		assertEquals(48, picture.getHeight());
		assertEquals(Color.rgb(0xC6, 0x28, 0x28), picture.getPixel(24, 24));
	}

	@Test
	public void homeSearchFindingNothingShowsBrandNotFound() {
		// As the home screen's search box sends it.
		Intent i = new Intent(context(), Finder.class);
		i.putExtra("toSearch", "Nothingatall");
		i.putExtra("category", -1);

		Finder finder = start(i);
		ListView list = finder.findViewById(R.id.brand_search_list);
		waitFor(() -> list.getAdapter() != null);

		String toast = ShadowToast.getTextOfLatestToast();
		assertNotNull(toast);
		// The toast starts with the BrandNotFound text and also carries the searched text.
		assertTrue(toast, toast.startsWith(finder.getString(R.string.BrandNotFound)));
		assertTrue(toast, toast.contains("Nothingatall"));
		assertEquals(View.VISIBLE, finder.findViewById(R.id.brand_search_no_item).getVisibility());
		assertEquals(View.GONE, list.getVisibility());
	}

	/** A product of category 2 and the finder its brand dialog's Search button opens for it. */
	static String milk() {
		BaseDB db = openDb();
		db.insertProductDefault("Milk", "milk.png", 2, 133);
		Cursor c = db.getProductsByCategory(2);
		c.moveToFirst();
		// The product id is read as a string, the form linkFinder puts in the "id" extra.
		String id = c.getString(c.getColumnIndex(BaseDB.ProductsMetaData.ID));
		c.close();
		db.close();
		return id;
	}

	static Finder linkFinder(String productId) {
		Intent i = new Intent(context(), Finder.class);
		i.putExtra("category", 2);
		// An "id" extra opens the finder for a product: check boxes and Done appear.
		i.putExtra("id", productId);
		return start(i);
	}

	@Test
	public void linkModeDoneSavesTheTickedBrandsCompanyAndLinksTheProduct() {
		String milk = milk();
		Finder finder = linkFinder(milk);
		Button done = finder.findViewById(R.id.action_bar_btn);
		assertEquals(finder.getString(R.string.Done), done.getText().toString());
		// Done stays disabled until a row is chosen.
		assertFalse(done.isEnabled());

		search(finder, "cremosa");
		assertEquals(List.of("Cremosa Gold", "Cremosa Industries", "Cremosa Kids"), names(finder));
		assertFalse(done.isEnabled());
		row(finder, "Cremosa Gold").findViewById(R.id.brand_search_item_check_box).performClick();
		assertTrue(done.isEnabled());

		done.performClick();
		// Finishing waits on a download when the ticked brand's company is not saved yet, hence
		// the wait instead of an immediate check.
		waitFor(finder::isFinishing);

		BaseDB db = openDb();
		// Ticking only brand 103 saved its whole company 2, together with all of that company's
		// category-2 brands.
		assertTrue(db.existCompany(2, 2));
		Cursor brands = db.getBrandsByCompany(2, 2);
		assertEquals(3, brands.getCount()); // 103 Cremosa Gold, 104 Cremosa Kids, 105 Latte & Miele
		brands.close();
		Cursor p = db.getAllInfoProductsById(milk);
		assertTrue(p.moveToFirst());
		// The joined product row carries the brand id and the company id, plus both names.
		assertEquals(103, p.getInt(p.getColumnIndex("brandId")));
		assertEquals(2, p.getInt(p.getColumnIndex(BaseDB.ProductsMetaData.COMPANY_ID)));
		assertEquals("Cremosa Gold", p.getString(p.getColumnIndex(BaseDB.BrandMetaData.NAME)));
		assertEquals("Cremosa Industries", p.getString(p.getColumnIndex(BaseDB.CompanyMetaData.NAME)));
		p.close();
		db.close();
	}

	@Test
	public void linkModeWithASavedCompanyLinksItAtOnce() {
		String milk = milk();
		BaseDB db = openDb();
		saveCompany(db, 1, "Verdalia Latte", 2, 3.5f);
		saveCompany(db, 2, "Cremosa Industries", 2, -2.25f);
		db.close();
		Finder finder = linkFinder(milk);
		assertEquals(List.of("Verdalia Latte", "Cremosa Industries"), names(finder));

		// Tapping a saved company's row itself, not a check box, chooses it and enables Done.
		row(finder, "Verdalia Latte").performClick();
		Button done = finder.findViewById(R.id.action_bar_btn);
		assertTrue(done.isEnabled());
		done.performClick();

		assertTrue(finder.isFinishing()); // at once: nothing to download
		db = openDb();
		Cursor p = db.getAllInfoProductsById(milk);
		assertTrue(p.moveToFirst());
		// The product now points at company 1, the row that was tapped.
		assertEquals(1, p.getInt(p.getColumnIndex(BaseDB.ProductsMetaData.COMPANY_ID)));
		assertEquals("Verdalia Latte", p.getString(p.getColumnIndex(BaseDB.CompanyMetaData.NAME)));
		p.close();
		db.close();
	}

	@Test
	public void togglesChooseYourLocationOneAtATime() {
		Finder finder = bankFinder();
		CompoundButton all = finder.findViewById(R.id.action_bar_bottom_2btn_left);
		CompoundButton yours = finder.findViewById(R.id.action_bar_bottom_2btn_right);
		// The left toggle starts chosen.
		assertTrue(all.isChecked());
		assertFalse(yours.isChecked());

		yours.performClick();
		assertTrue(yours.isChecked());
		assertFalse(all.isChecked());
		// Choosing the right toggle shows the "Acquisisco Posizione" toast.
		assertEquals("Acquisisco Posizione", ShadowToast.getTextOfLatestToast());

		yours.performClick(); // tapping the chosen one keeps it chosen
		assertTrue(yours.isChecked());
		assertFalse(all.isChecked());

		// The pair acts like radio buttons: exactly one is checked after every tap.
		all.performClick();
		assertTrue(all.isChecked());
		assertFalse(yours.isChecked());
	}

	@Test
	public void closingTheFinderStopsItsLocationUpdates() {
		// The same check runs for both finder classes, and a failure names the class by its simple
		// name.
		for (Class<? extends Activity> screen : List.of(Finder.class, CopyOfFinder.class)) {
			ActivityController<? extends Activity> finder = Robolectric.buildActivity(screen, new Intent(context(), screen).putExtra("category", 35)).setup();
			ShadowLocationManager location = shadowOf((LocationManager) finder.get().getSystemService(Context.LOCATION_SERVICE));
			// Setup registers exactly one listener on the network provider.
			assertEquals(1, location.getLocationUpdateListeners(LocationManager.NETWORK_PROVIDER).size());
			finder.get().findViewById(R.id.action_bar_back).performClick();
			// The whole lifecycle is driven to destroy, so the check holds wherever the finder
			// removes its listener; only the end state is asserted.
			finder.pause().stop().destroy();
			assertTrue(screen.getSimpleName(), location.getLocationUpdateListeners(LocationManager.NETWORK_PROVIDER).isEmpty());
		}
	}
}
