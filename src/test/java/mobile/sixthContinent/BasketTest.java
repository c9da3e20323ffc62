/*
 * Drives the Basket screen as a user would. Each test logs in, stores the two companies and their
 * brands, inserts four products and puts three in the basket, then reaches Basket through section
 * 1's grid. Clicks, menu items and dialogs act on it, and the helpers read both the rows on screen
 * and the columns stored in the database. Row helpers idle the main looper first and see only the
 * rows currently laid out.
 */
package mobile.sixthContinent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kankan.wheel.widget.WheelView;

import mobile.sixthContinent.common.BaseDB;
import mobile.sixthContinent.common.SimpleGrid;
import mobile.sixthContinent.goToShopping.Basket;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Job 7: the basket. Milk (Verdalia Latte, 3.5) and Yoghurt (Cremosa Industries, -2.25) of Dairy
 * and Peas of Frozen are in it; Cheese of Dairy is not.
 */
public class BasketTest extends AppTestBase {

	@Before
	public void setUp() {
		loggedIn();
		insertStandInCompanies();
		BaseDB db = openDb();
		db.insertProductDefault("Milk", "milk.png", 2, 133);
		db.insertProductDefault("Yoghurt", "yoghurt.png", 2, 133);
		db.insertProductDefault("Cheese", "cheese.png", 2, 133);
		db.insertProductDefault("Peas", "peas.png", 3, 133);
		// Milk gets brand 101 of company 1 and Yoghurt brand 103 of company 2, which gives the
		// basket's rating of 3.5 and -2.25; Cheese and Peas keep no company.
		db.addBrandToProduct(id("Milk"), 101, 1);
		db.addBrandToProduct(id("Yoghurt"), 103, 2);
		for (String name : new String[] { "Milk", "Yoghurt", "Peas" })
			db.addProducToCart(id(name));
		db.close();
	}

	/** Section 1's grid, then its central "GoToList" button, as the user goes. */
	private Basket openBasket() {
		// Starting from the grid checks that the central button really leads to the basket, rather
		// than building the Basket intent by hand.
		SimpleGrid supermarket = start(new Intent(context(), SimpleGrid.class).putExtra("sectionID", 1));
		supermarket.findViewById(R.id.action_bar_bottom_btn_central).performClick();
		return start(nextStarted(supermarket));
	}

	private static String id(String name) {
		return stored(name, "_id");
	}

	private static ExpandableListView list(Basket basket) {
		// Idling first lets posted adapter updates and layout finish, so the children reflect the
		// latest change.
		shadowOf(Looper.getMainLooper()).idle();
		return (ExpandableListView) basket.findViewById(R.id.basket_list_to_buy);
	}

	/** The rows on screen, each by the text of the given view: product names or header names. */
	private static List<View> rows(Basket basket, int textId, String text) {
		ExpandableListView list = list(basket);
		List<View> found = new ArrayList<>();
		// Only laid-out children are scanned, so a row scrolled off screen is not found;
		// editModeRemovesATickedRowScrolledOffScreen uses this to show that its row has left the
		// screen.
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView t = (TextView) list.getChildAt(i).findViewById(textId);
			if (t != null && (text == null || text.equals(t.getText().toString())))
				found.add(list.getChildAt(i));
		}
		return found;
	}

	private static List<String> products(Basket basket) {
		List<String> names = new ArrayList<>();
		for (View row : rows(basket, R.id.subcategory_item_name, null))
			names.add(((TextView) row.findViewById(R.id.subcategory_item_name)).getText().toString());
		return names;
	}

	private static View row(Basket basket, String product) {
		List<View> found = rows(basket, R.id.subcategory_item_name, product);
		// Exactly one row must match; the failure message lists the names on screen to show what
		// was there instead.
		assertEquals(product + " in " + products(basket), 1, found.size());
		return found.get(0);
	}

	/** "bought / total" in the header of the category. */
	private static String remain(Basket basket, String category) {
		// Header rows are told apart from product rows by having the category-name view.
		List<View> found = rows(basket, R.id.basket_header_category_name, category);
		assertEquals(1, found.size());
		return ((TextView) found.get(0).findViewById(R.id.basket_header_category_remain)).getText().toString();
	}

	private static String bar(Basket basket) {
		return ((TextView) basket.findViewById(R.id.action_bar_bottom_name)).getText().toString();
	}

	private static AlertDialog share(Basket basket, int item) {
		// The bottom button opens the chooser. Item 0 is SMS, 1 is email and 2 sends the score, as
		// the tests below use them.
		basket.findViewById(R.id.action_bar_bottom_btn).performClick();
		AlertDialog choose = latestDialog();
		shadowOf(choose).clickOnItem(item);
		shadowOf(Looper.getMainLooper()).idle();
		return choose;
	}

	@Test
	public void basketGroupsItsProductsByCategoryWithCountsAndRating() {
		Basket basket = openBasket();
		assertEquals(Arrays.asList("Milk", "Yoghurt", "Peas"), products(basket));
		assertEquals("0 / 2", remain(basket, "Dairy"));
		assertEquals("0 / 1", remain(basket, "Frozen"));
		// 3.5 - 2.25 is 1.25, so the bar shows only the whole part, with an explicit plus sign.
		assertEquals("MoMoSy: +1", bar(basket)); // 3.5 - 2.25
	}

	@Test
	public void tapMarksAProductBoughtAndBack() {
		Basket basket = openBasket();
		// One tap moves Milk from 1 to 2 (bought) and the header counts it; a second tap returns
		// it to 1.
		row(basket, "Milk").performClick();
		assertEquals("2", stored("Milk", "inList"));
		assertEquals("1 / 2", remain(basket, "Dairy"));

		row(basket, "Milk").performClick();
		assertEquals("1", stored("Milk", "inList"));
		assertEquals("0 / 2", remain(basket, "Dairy"));
	}

	@Test
	public void menuCollapsesExpandsAndUnbuysAll() {
		BaseDB db = openDb();
		db.buyItem(id("Milk"));
		db.buyItem(id("Peas"));
		db.close();
		Basket basket = openBasket();
		ExpandableListView list = list(basket);
		assertEquals("1 / 2", remain(basket, "Dairy"));

		// Menu items 0, 1 and 2 collapse all groups, expand all, and unbuy everything. A collapsed
		// list shows no product rows, so products() is empty.
		shadowOf(basket).clickMenuItem(0);
		assertFalse(list.isGroupExpanded(0) || list.isGroupExpanded(1));
		assertTrue(products(basket).isEmpty());
		shadowOf(basket).clickMenuItem(1);
		assertTrue(list.isGroupExpanded(0) && list.isGroupExpanded(1));
		assertEquals(3, products(basket).size());

		shadowOf(basket).clickMenuItem(2);
		// Unbuy sets every bought product back to 1, still in the basket, rather than removing it.
		assertEquals("1", stored("Milk", "inList"));
		assertEquals("1", stored("Peas", "inList"));
		assertEquals("0 / 2", remain(basket, "Dairy"));
		assertEquals("0 / 1", remain(basket, "Frozen"));
	}

	@Test
	public void editModeSetsQuantityNotesAndBrand() {
		Basket basket = openBasket();
		basket.findViewById(R.id.action_bar_btn).performClick();
		// In edit mode the plus button raises the stored quantity from 1 to 2 at once.
		row(basket, "Milk").findViewById(R.id.subcategory_item_plus).performClick();
		assertEquals("2", stored("Milk", "qnt"));

		row(basket, "Milk").findViewById(R.id.subcategory_item_notes).performClick();
		Dialog note = ShadowDialog.getLatestDialog();
		((EditText) note.findViewById(R.id.note_dialog_text)).setText("skimmed");
		note.findViewById(R.id.note_dialog_ok).performClick();
		assertEquals("skimmed", stored("Milk", "notes"));
		// Saving a note must not reset the quantity set just before.
		assertEquals("2", stored("Milk", "qnt"));

		row(basket, "Yoghurt").findViewById(R.id.subcategory_item_icon_brand).performClick();
		AlertDialog wheels = latestDialog();
		// Dragging 1 row moves the company wheel from Yoghurt's Cremosa Industries to Verdalia
		// Latte.
		drag((WheelView) wheels.findViewById(R.id.alert_dialog_brands_wheel_company), 1); // Verdalia Latte
		drag((WheelView) wheels.findViewById(R.id.alert_dialog_brands_wheel_brand), 2); // Verdalia Yoghurt
		// The negative button is the one that stores the choice, as the asserts below show.
		wheels.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("102", stored("Yoghurt", "brandId"));
		assertEquals("1", stored("Yoghurt", "companyId"));

		basket.findViewById(R.id.action_bar_btn).performClick();
		// Leaving edit mode hides the plus button again.
		assertEquals(View.INVISIBLE, row(basket, "Milk").findViewById(R.id.subcategory_item_plus).getVisibility());
	}

	@Test
	public void editModeRemovesTheTickedRowsFromTheBasket() {
		Basket basket = openBasket();
		basket.findViewById(R.id.action_bar_btn).performClick();
		assertEquals(View.VISIBLE, row(basket, "Peas").findViewById(R.id.subcategory_item_check_box).getVisibility());
		row(basket, "Milk").findViewById(R.id.subcategory_item_check_box).performClick();
		row(basket, "Peas").findViewById(R.id.subcategory_item_check_box).performClick();
		// Ticked rows are removed only when edit mode is left with the back button, which also
		// rebuilds the list and the rating.
		basket.findViewById(R.id.action_bar_back).performClick();

		assertEquals("0", stored("Milk", "inList"));
		assertEquals("0", stored("Peas", "inList"));
		assertEquals(Arrays.asList("Yoghurt"), products(basket));
		// Frozen had only Peas, so its header disappears with it.
		assertTrue(rows(basket, R.id.basket_header_category_name, "Frozen").isEmpty());
		assertEquals("0 / 1", remain(basket, "Dairy"));
		// Only Cremosa's -2.25 is left, shown as -2.
		assertEquals("MoMoSy: -2", bar(basket));
		assertEquals(basket.getString(R.string.Edit), ((TextView) basket.findViewById(R.id.action_bar_btn)).getText().toString());
	}

	@Test
	public void editModeRemovesATickedRowScrolledOffScreen() {
		BaseDB db = openDb();
		// Six more Dairy products make nine rows in all, more than fit, so the first one can be
		// scrolled off.
		for (String name : new String[] { "Butter", "Cream", "Eggs", "Kefir", "Ricotta", "Whey" }) {
			db.insertProductDefault(name, name.toLowerCase() + ".png", 2, 133);
			db.addProducToCart(id(name));
		}
		db.close();
		Basket basket = openBasket();
		basket.findViewById(R.id.action_bar_btn).performClick();
		String first = products(basket).get(0);
		row(basket, first).findViewById(R.id.subcategory_item_check_box).performClick();
		ExpandableListView list = list(basket);
		list.setSelection(list.getCount() - 1);
		// Proves the ticked row is off screen, so its tick has to survive the row's recycling.
		assertFalse(products(basket).contains(first));

		basket.findViewById(R.id.action_bar_back).performClick();
		assertEquals("0", stored(first, "inList"));
		db = openDb();
		// Nine minus the one ticked leaves eight.
		assertEquals(8, db.getProductsInBasket().getCount());
		db.close();
	}

	@Test
	public void shareAsSmsOrEmailSendsTheBasketAsText() {
		BaseDB db = openDb();
		// Sets Milk's notes to "skimmed" and its quantity to 2, which the shared text shows as "2
		// x Milk (skimmed)".
		db.updateProduct(id("Milk"), "skimmed", 2);
		db.close();
		Basket basket = openBasket();

		share(basket, 0);
		Intent sms = nextStarted(basket);
		// SMS goes as an ACTION_VIEW carrying "sms_body"; email goes as ACTION_SEND with a
		// subject.
		assertEquals(Intent.ACTION_VIEW, sms.getAction());
		assertEquals("Dairy\n2 x Milk (skimmed)\n1 x Yoghurt\nFrozen\n1 x Peas\n", sms.getStringExtra("sms_body"));

		share(basket, 1);
		Intent mail = nextStarted(basket);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("Shopping List", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("Dairy\n2 x Milk (skimmed)\n1 x Yoghurt\nFrozen\n1 x Peas\n",
				mail.getCharSequenceExtra(Intent.EXTRA_TEXT).toString());
	}

	@Test
	public void shareScoreSendsTheRatingToTheServer() {
		Basket basket = openBasket();
		basket.findViewById(R.id.action_bar_bottom_btn).performClick();
		shadowOf(latestDialog()).clickOnItem(2);
		// The tap returns before the answer: only the chosen item's toast is shown yet.
		assertEquals("Invia Punteggio a 6C", ShadowToast.getTextOfLatestToast());
		// Polls until the server's reply replaces the first toast; the total is the basket's
		// rating of 1.
		waitFor(() -> "Punti totali: 1".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void emptyBasketCannotBeShared() {
		BaseDB db = openDb();
		for (String name : new String[] { "Milk", "Yoghurt", "Peas" })
			db.removeProducFromCart(id(name));
		db.close();
		Basket basket = openBasket();
		assertTrue(products(basket).isEmpty());

		basket.findViewById(R.id.action_bar_bottom_btn).performClick();
		// With nothing in the basket, the share button only shows the error toast and opens no
		// chooser.
		assertEquals(basket.getString(R.string.ShareError), ShadowToast.getTextOfLatestToast());
		assertNull(ShadowAlertDialog.getLatestDialog());
	}

	@Test
	public void wheelDropsTheBrandOfTheCompanyLeft() {
		Basket basket = openBasket();
		basket.findViewById(R.id.action_bar_btn).performClick();
		row(basket, "Yoghurt").findViewById(R.id.subcategory_item_icon_brand).performClick();
		AlertDialog wheels = latestDialog();
		WheelView companies = (WheelView) wheels.findViewById(R.id.alert_dialog_brands_wheel_company);
		drag(companies, 1); // Verdalia Latte
		drag((WheelView) wheels.findViewById(R.id.alert_dialog_brands_wheel_brand), 1); // Verdalia Fresh Milk
		// Moving back to Cremosa must reset the brand wheel, so the Verdalia brand picked just
		// before is not saved for a Cremosa company.
		drag(companies, 1); // Cremosa Industries, its brands back at "No Brand"
		wheels.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("2", stored("Yoghurt", "companyId"));
		assertEquals("0", stored("Yoghurt", "brandId"));
	}

	@Test
	public void basketOpensWhenItsCompaniesAreGone() {
		// Robolectric otherwise decodes any bytes into a picture; with this off, missing logos
		// give null as loadImage would on a device.
		ShadowBitmapFactory.setAllowInvalidImageData(false); // a missing logo file decodes to null, as on a device
		BaseDB db = openDb();
		db.resetBrandCompanies(); // as a data update does before it reloads them
		db.close();
		Basket basket = openBasket();
		assertEquals(Arrays.asList("Milk", "Yoghurt", "Peas"), products(basket));
		// With the companies removed, no product has a rating left, so the sum is 0, and the list
		// still opens with all three products.
		assertEquals("MoMoSy: 0", bar(basket));
	}
}
