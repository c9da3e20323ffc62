/*
 * Exercises the Dairy product list (SubCategory), reached through the Frozen group grid, with
 * three products seeded before each test; Peas uses category 3 and must stay out of this list. The
 * helpers idle the main looper before reading the ListView, find rows by their name text and press
 * AlertDialog buttons. stored reads one column of a named product, so each action is checked both
 * on screen and in the database. The tests cover adding, the basket toggle, notes and quantity,
 * the brand and company wheels, the finder link and deletion.
 */
package mobile.sixthContinent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.WheelViewAdapter;

import mobile.sixthContinent.common.BaseDB;
import mobile.sixthContinent.common.SimpleGrid;
import mobile.sixthContinent.common.Utility;
import mobile.sixthContinent.goToShopping.Finder;
import mobile.sixthContinent.goToShopping.SubCategory;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Job 6: the product list of a supermarket category (Dairy, category 2). */
public class SubCategoryTest extends AppTestBase {

	@Before
	public void setUp() {
		loggedIn();
		// The products are written and the database closed before the screen opens, so the list
		// finds them when it is created.
		BaseDB db = openDb();
		db.insertProductDefault("Milk", "milk.png", 2, 133);
		db.insertProductDefault("Cheese", "cheese.png", 2, 133);
		db.insertProductDefault("Peas", "peas.png", 3, 133);
		db.close();
	}

	/** Home's supermarket → the Frozen group grid → the Dairy cell, as the user goes. */
	private SubCategory openDairy() {
		// Starts the group grid directly with section 1 and the FROZEN group; Dairy is the cell at
		// position 1 of its two cells.
		Intent group = new Intent(context(), SimpleGrid.class).putExtra("sectionID", 1)
				.putExtra("subSectionID", GoToShopActivity.FROZEN);
		SimpleGrid grid = start(group);
		GridView cells = (GridView) grid.findViewById(R.id.grid);
		waitFor(() -> cells.getAdapter().getCount() == 2);
		cells.getAdapter().getView(1, null, cells).performClick();
		return start(nextStarted(grid));
	}

	private static ListView list(SubCategory screen) {
		// Idles the main looper first so that queued list updates are applied before the rows are
		// read.
		shadowOf(Looper.getMainLooper()).idle();
		return (ListView) screen.findViewById(R.id.subcategory_list);
	}

	private static List<String> names(SubCategory screen) {
		ListView list = list(screen);
		List<String> names = new ArrayList<>();
		// Only attached children are visited, so a row scrolled out of the list is missing from
		// the result.
		for (int i = 0; i < list.getChildCount(); i++)
			names.add(((TextView) list.getChildAt(i).findViewById(R.id.subcategory_item_name)).getText().toString());
		return names;
	}

	private static View row(SubCategory screen, String name) {
		ListView list = list(screen);
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			if (name.equals(((TextView) row.findViewById(R.id.subcategory_item_name)).getText().toString()))
				return row;
		}
		throw new AssertionError("no row " + name + " in " + names(screen));
	}

	private static String title(SubCategory screen) {
		return ((TextView) screen.findViewById(R.id.subcatecory_title_bar)).getText().toString();
	}

	private static void click(DialogInterface dialog, int button) {
		((AlertDialog) dialog).getButton(button).performClick();
		// Idling after the click lets the button's handler finish before the database or the rows
		// are checked.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static List<String> items(WheelView wheel) {
		WheelViewAdapter adapter = wheel.getViewAdapter();
		List<String> items = new ArrayList<>();
		for (int i = 0; i < adapter.getItemsCount(); i++)
			items.add(((TextView) adapter.getItem(i, null, wheel).findViewById(R.id.country_name)).getText().toString());
		return items;
	}

	@Test
	public void listShowsTheCategoryAndPlusAddsANamedProduct() {
		SubCategory dairy = openDairy();
		assertEquals(Arrays.asList("Milk", "Cheese"), names(dairy));
		assertEquals(View.GONE, dairy.findViewById(R.id.subcatecory_noitem).getVisibility());
		assertEquals("Dairy", ((TextView) dairy.findViewById(R.id.action_bar_name)).getText().toString());

		dairy.findViewById(R.id.action_bar_bottom_btn).performClick();
		AlertDialog add = latestDialog();
		((EditText) add.findViewById(R.id.alert_edittext)).setText("Butter");
		// The negative button confirms the add: the new product is stored with inList 1 and
		// Dairy's category 2, and it appears last.
		click(add, DialogInterface.BUTTON_NEGATIVE);
		assertEquals("1", stored("Butter", "inList"));
		assertEquals("2", stored("Butter", "categoryId"));
		assertEquals(Arrays.asList("Milk", "Cheese", "Butter"), names(dairy));

		dairy.findViewById(R.id.action_bar_bottom_btn).performClick();
		// Confirming with an empty name shows the ErrorSearchBrand toast and adds nothing, so the
		// list stays at three rows.
		click(latestDialog(), DialogInterface.BUTTON_NEGATIVE);
		assertEquals(dairy.getString(R.string.ErrorSearchBrand), ShadowToast.getTextOfLatestToast());
		assertEquals(3, names(dairy).size());
	}

	@Test
	public void cartIconPutsAProductInAndOutOfTheBasket() {
		SubCategory dairy = openDairy();
		row(dairy, "Milk").findViewById(R.id.subcategory_item_icon_cart).performClick();
		assertEquals("1", stored("Milk", "inList"));
		// Each press flips inList between 1 and 0 and writes an Italian confirmation into the
		// title bar.
		assertEquals("Milk aggiunto al carrello", title(dairy));

		row(dairy, "Milk").findViewById(R.id.subcategory_item_icon_cart).performClick();
		assertEquals("0", stored("Milk", "inList"));
		assertEquals("Milk rimosso dal carrello", title(dairy));
	}

	@Test
	public void notesAndQuantityAreSaved() {
		SubCategory dairy = openDairy();
		row(dairy, "Milk").findViewById(R.id.subcategory_item_notes).performClick();
		// The notes dialog is a plain Dialog, so it is read through ShadowDialog rather than
		// latestDialog.
		Dialog note = ShadowDialog.getLatestDialog();
		((EditText) note.findViewById(R.id.note_dialog_text)).setText("skimmed");
		note.findViewById(R.id.note_dialog_ok).performClick();
		assertEquals("skimmed", stored("Milk", "notes"));
		assertEquals("skimmed", ((TextView) row(dairy, "Milk").findViewById(R.id.subcategory_item_notes)).getText().toString());

		View milk = row(dairy, "Milk");
		milk.findViewById(R.id.subcategory_item_plus).performClick();
		milk.findViewById(R.id.subcategory_item_plus).performClick();
		// Quantity starts at 1, so two presses on plus give 3.
		assertEquals("3", stored("Milk", "qnt"));
		for (int i = 0; i < 3; i++)
			milk.findViewById(R.id.subcategory_item_minus).performClick();
		// Three presses on minus from 3 stop at 1 because the quantity does not go below 1, and
		// the saved notes are left untouched.
		assertEquals("1", stored("Milk", "qnt"));
		assertEquals("1", ((TextView) milk.findViewById(R.id.subcategory_item_qnt)).getText().toString());
		assertEquals("skimmed", stored("Milk", "notes"));
	}

	@Test
	public void wheelStoresTheChosenCompanyAndBrand() {
		insertStandInCompanies();
		// Verdalia Latte's logo, saved as the finder saves it, under the location Login stores.
		prefs().edit().putString("location", Environment.getExternalStorageDirectory() + "/ShoppingList/").commit();
		// The 8-by-8 size is what the Cheese row's logo is checked against later.
		Utility.saveImage(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888), "1");
		SubCategory dairy = openDairy();
		row(dairy, "Milk").findViewById(R.id.subcategory_item_icon_brand).performClick();
		AlertDialog wheels = latestDialog();
		WheelView companies = (WheelView) wheels.findViewById(R.id.alert_dialog_brands_wheel_company);
		WheelView brands = (WheelView) wheels.findViewById(R.id.alert_dialog_brands_wheel_brand);
		// The company wheel starts with No Company, and the brand wheel shows only No Brand until
		// a company is picked.
		assertEquals(Arrays.asList("No Company", "Verdalia Latte", "Cremosa Industries"), items(companies));
		assertEquals(Arrays.asList("No Brand"), items(brands));

		// Moving two rows lands on Cremosa Industries, and the brand wheel then loads that
		// company's three brands after No Brand.
		drag(companies, 2);
		assertEquals(Arrays.asList("No Brand", "Cremosa Gold", "Cremosa Kids", "Latte & Miele"), items(brands));
		// Index 2 of the brand wheel is Cremosa Kids; saving that pick stores brandId 104 and
		// companyId 2.
		drag(brands, 2);
		click(wheels, DialogInterface.BUTTON_NEGATIVE);

		assertEquals("104", stored("Milk", "brandId"));
		assertEquals("2", stored("Milk", "companyId"));
		assertEquals("Aggiunto brand al prodotto Milk", title(dairy));
		// The rating is compared as the exact text -2.25, so any change to its number format
		// breaks this check.
		assertEquals("-2.25", ((TextView) row(dairy, "Milk").findViewById(R.id.subcategory_item_rating)).getText().toString());

		// A company alone ("No Brand"): the row shows the company's logo, not its name.
		row(dairy, "Cheese").findViewById(R.id.subcategory_item_icon_brand).performClick();
		wheels = latestDialog();
		// One row down picks Verdalia Latte, company 1, and its brand stays at No Brand.
		drag((WheelView) wheels.findViewById(R.id.alert_dialog_brands_wheel_company), 1);
		click(wheels, DialogInterface.BUTTON_NEGATIVE);
		assertEquals("1", stored("Cheese", "companyId"));
		View cheese = row(dairy, "Cheese");
		// With no brand chosen, the name text is hidden and the saved logo is shown; a width of 8
		// proves the saved file was decoded.
		assertEquals(View.GONE, cheese.findViewById(R.id.subcategory_item_icon_text).getVisibility());
		ImageView logo = (ImageView) cheese.findViewById(R.id.subcategory_item_icon_brand);
		assertEquals(8, ((BitmapDrawable) logo.getDrawable()).getBitmap().getWidth());
	}

	@Test
	public void wheelSearchOpensTheFinderForTheProduct() {
		SubCategory dairy = openDairy();
		row(dairy, "Cheese").findViewById(R.id.subcategory_item_icon_brand).performClick();
		// The neutral button opens the finder for this product's category and row id instead of
		// saving a choice.
		click(latestDialog(), DialogInterface.BUTTON_NEUTRAL);
		Intent finder = nextStarted(dairy);
		assertEquals(Finder.class.getName(), finder.getComponent().getClassName());
		assertEquals(2, finder.getIntExtra("category", 0));
		assertEquals(stored("Cheese", "_id"), finder.getStringExtra("id"));
	}

	@Test
	public void longPressDeletesAfterConfirmation() {
		SubCategory dairy = openDairy();
		row(dairy, "Cheese").performLongClick();
		AlertDialog choose = latestDialog();
		// Item 1 of the long-press choices opens a second dialog, and only that dialog's positive
		// button deletes.
		shadowOf(choose).clickOnItem(1);
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog confirm = latestDialog();
		assertTrue(confirm != choose);
		click(confirm, DialogInterface.BUTTON_POSITIVE);

		// stored returns null once the row is gone from the database.
		assertNull(stored("Cheese", "_id"));
		assertEquals(Arrays.asList("Milk"), names(dairy));
		assertEquals("Eliminato prodotto Cheese", title(dairy));
	}

	@Test
	public void editModeDeletesTheTickedRows() {
		BaseDB db = openDb();
		db.insertProductDefault("Yoghurt", "yoghurt.png", 2, 133);
		db.close();
		SubCategory dairy = openDairy();
		// The action-bar button enters edit mode: rows show check boxes and hide the cart icon.
		dairy.findViewById(R.id.action_bar_btn).performClick();
		View milk = row(dairy, "Milk");
		assertEquals(View.VISIBLE, milk.findViewById(R.id.subcategory_item_check_box).getVisibility());
		assertEquals(View.GONE, milk.findViewById(R.id.subcategory_item_icon_cart).getVisibility());

		((CheckBox) row(dairy, "Milk").findViewById(R.id.subcategory_item_check_box)).performClick();
		((CheckBox) row(dairy, "Cheese").findViewById(R.id.subcategory_item_check_box)).performClick();
		// In edit mode the back button deletes every ticked row, sets the button text back to Edit
		// and names the deleted products in the title.
		dairy.findViewById(R.id.action_bar_back).performClick();

		assertNull(stored("Milk", "_id"));
		assertNull(stored("Cheese", "_id"));
		assertNotNull(stored("Yoghurt", "_id"));
		assertEquals(Arrays.asList("Yoghurt"), names(dairy));
		assertEquals(dairy.getString(R.string.Edit), ((TextView) dairy.findViewById(R.id.action_bar_btn)).getText().toString());
		assertEquals(View.VISIBLE, row(dairy, "Yoghurt").findViewById(R.id.subcategory_item_icon_cart).getVisibility());
		assertEquals("Eliminati Milk,Cheese", title(dairy));
	}

	@Test
	public void editModeDeletesATickedRowScrolledOffScreen() {
		BaseDB db = openDb();
		for (String name : new String[] { "Butter", "Cream", "Eggs", "Kefir", "Ricotta", "Whey" })
			db.insertProductDefault(name, name.toLowerCase() + ".png", 2, 133);
		db.close();
		SubCategory dairy = openDairy();
		dairy.findViewById(R.id.action_bar_btn).performClick();
		((CheckBox) row(dairy, "Whey").findViewById(R.id.subcategory_item_check_box)).performClick();
		ListView list = list(dairy);
		list.setSelection(list.getCount() - 1);
		// Whey's row is no longer attached when the delete is confirmed, so the deletion must not
		// depend on its check box view still being in the list.
		assertFalse(names(dairy).contains("Whey"));

		dairy.findViewById(R.id.action_bar_back).performClick();
		assertNull(stored("Whey", "_id"));
		assertNotNull(stored("Butter", "_id"));
		assertEquals("Eliminati Whey", title(dairy));
	}

	@Test
	public void wheelDropsTheBrandOfTheCompanyLeft() {
		insertStandInCompanies();
		SubCategory dairy = openDairy();
		row(dairy, "Milk").findViewById(R.id.subcategory_item_icon_brand).performClick();
		AlertDialog wheels = latestDialog();
		WheelView companies = (WheelView) wheels.findViewById(R.id.alert_dialog_brands_wheel_company);
		drag(companies, 1); // Verdalia Latte
		drag((WheelView) wheels.findViewById(R.id.alert_dialog_brands_wheel_brand), 1); // Verdalia Fresh Milk
		drag(companies, 1); // Cremosa Industries, its brands back at "No Brand"
		click(wheels, DialogInterface.BUTTON_NEGATIVE);
		// Picking another company resets the brand wheel to No Brand, so the earlier brand is
		// dropped and brandId is stored as 0.
		assertEquals("2", stored("Milk", "companyId"));
		assertEquals("0", stored("Milk", "brandId"));
	}

	@Test
	public void listOpensWhenTheProductsCompanyIsGone() {
		insertStandInCompanies();
		BaseDB db = openDb();
		// Both products refer to a company before resetBrandCompanies runs; the list is only
		// required to still open and show both names.
		db.addBrandToProduct(stored("Milk", "_id"), 101, 1);
		db.addCompanyToProduct(stored("Cheese", "_id"), 2);
		db.resetBrandCompanies(); // as a data update does before it reloads them
		db.close();
		ShadowBitmapFactory.setAllowInvalidImageData(false); // a missing logo file decodes to null, as on a device
		assertEquals(Arrays.asList("Milk", "Cheese"), names(openDairy()));
	}
}
