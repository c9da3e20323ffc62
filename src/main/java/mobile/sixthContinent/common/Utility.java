/*
 * Static helpers used across the screens. They read and write the "PREFS" preferences (user,
 * namespace, data versions) and check connectivity. They map numeric category codes to localized
 * names and build the entries of each section's grid. They sort companies and brands by rating,
 * and download the web service's XML into Company and Brand objects. They load and save pictures,
 * and render the basket stored in BaseDB as HTML-tagged text. The only state is the preferences
 * file and the immutable PIRAMID comparator, so the methods can be called in any order.
 */
package mobile.sixthContinent.common;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import mobile.sixthContinent.GoToShopActivity;
import mobile.sixthContinent.R;

/**
 * Static helpers shared by the screens: preferences, network state, the category grids and names,
 * the XML documents of the web service and the pictures.
 */
public class Utility {
	/**
	 * Every preference accessor here opens the same private file by this name, and the tests read
	 * it by the same literal, so renaming it splits the stored values from their readers.
	 */
	private static final String PREFS = "PREFS";

	public static boolean isOnline(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// getActiveNetworkInfo returns null when no network is active, so the null check comes
		// first; a present but not yet connected network also counts as offline.
		return info != null && info.isConnected();
	}

	public static String getNameSpace(Context context) {
		// Returns "-1" until a value is stored under "NAMESPACE", which is the key the test base's
		// loggedIn writes.
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString("NAMESPACE", "-1");
	}

	public static String getUser(Context context) {
		// Same "-1" default as getNameSpace, for the key "guid".
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString("guid", "-1");
	}

	// The data version the app holds, and the one the server announced, which Login makes current
	// once its download ends.
	public static int getVersionDB(Context context) {
		// A fresh install with nothing stored reads 0.
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getInt("versionDB", 0);
	}

	public static void setVersionDB(Context context, int version) {
		// commit() writes synchronously, so the new version is on disk before the method returns.
		context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putInt("versionDB", version).commit();
	}

	public static int getVersionDBTemp(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getInt("versionDBTemp", 0);
	}

	public static void setVersionDBTemp(Context context, int version) {
		context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putInt("versionDBTemp", version).commit();
	}

	public static long getTimeStamp() {
		return System.currentTimeMillis();
	}

	public static String md5(String s) {
		try {
			// The string is hashed as UTF-8 bytes, so the result does not depend on the platform's
			// default charset; MD5 yields 16 bytes.
			byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
			StringBuilder hex = new StringBuilder();
			// Each byte is masked to 0..255 and printed as two lowercase hex digits, so the 16
			// bytes always give 32 characters; for example byte -1 becomes 0xff, giving "ff", and
			// byte 5 gives "05".
			for (byte b : digest)
				hex.append(String.format("%02x", b & 0xff));
			return hex.toString();
		} catch (Exception e) {
			// MD5 and UTF-8 are required on every Java platform, so the wrapped checked exceptions
			// are not expected in practice.
			throw new RuntimeException(e);
		}
	}

	/**
	 * The resource of that name for the type the class names (Drawable.class: drawable), 0 when
	 * there is none.
	 */
	public static int getResId(String name, Context context, Class<?> c) {
		return context.getResources().getIdentifier(name, c.getSimpleName().toLowerCase(), context.getPackageName());
	}

	// Long names and notes get a smaller text, so that they fit their row.
	public static float getTextNameSize(int length) {
		// Thresholds are inclusive: a 12-character name gets 16, 15 gets 14, 25 gets 12 and 31 or
		// more gets 10.
		if (length <= 12)
			return 16;
		if (length <= 20)
			return 14;
		if (length <= 30)
			return 12;
		return 10;
	}

	public static float getTextNoteSize(int length) {
		// For example, a 25-character note gets 11 and a 41-character note gets 10.
		if (length <= 20)
			return 12;
		if (length <= 40)
			return 11;
		return 10;
	}

	public static String getCategoryName(int category, Resources res) {
		int name = categoryNameId(category);
		// Unknown codes give an empty string rather than calling getString(0), which would throw
		// Resources.NotFoundException.
		return name == 0 ? "" : res.getString(name);
	}

	/**
	 * The codes are sparse (8, 9, 11, 15 and others have no entry) and must match the category ids
	 * stored with products; for example 2 is Dairy, the header BasketTest expects for its products
	 * of category 2. Any code not listed, gaps included, maps to 0.
	 */
	private static int categoryNameId(int category) {
		switch (category) {
		case 1: return R.string.Butcher;
		case 2: return R.string.Dairy;
		case 3: return R.string.Frozen;
		case 4: return R.string.Baby;
		case 5: return R.string.Vegetables;
		case 6: return R.string.Grocery;
		case 7: return R.string.Fruit;
		case 10: return R.string.Breakfast;
		case 12: return R.string.Bakery;
		case 13: return R.string.Animal;
		case 14: return R.string.Snacks;
		case 16: return R.string.Sweet;
		case 20: return R.string.gin;
		case 21: return R.string.campari;
		case 22: return R.string.champagne;
		case 23: return R.string.beer;
		case 25: return R.string.Beverages;
		case 26: return R.string.Coffe;
		case 27: return R.string.Fish;
		case 28: return R.string.Hygiene;
		case 29: return R.string.Stationery;
		case 30: return R.string.Publishing;
		case 31: return R.string.Pharmacy;
		case 33: return R.string.Tobacco;
		case 34: return R.string.Maintenance;
		case 35: return R.string.Bank;
		case 36: return R.string.Insurance;
		case 37: return R.string.Funding;
		case 40: return R.string.Fuel;
		case 41: return R.string.Pneumatics;
		case 42: return R.string.Auto;
		case 43: return R.string.Moto;
		case 44: return R.string.Airplane;
		case 50: return R.string.Man;
		case 51: return R.string.Woman;
		case 52: return R.string.Child;
		case 53: return R.string.RetailClothing;
		case 54: return R.string.MenShoes;
		case 55: return R.string.WomanShoes;
		case 56: return R.string.SportShoes;
		case 57: return R.string.Accessories;
		case 58: return R.string.Cosmetics;
		case 60: return R.string.FurnitureFurnishings;
		case 61: return R.string.KitchenCabinets;
		case 62: return R.string.Tile;
		case 63: return R.string.PaintsSealants;
		case 64: return R.string.HomeOfficeItems;
		case 65: return R.string.KitchenItems;
		case 66: return R.string.LampsLighting;
		case 70: return R.string.MobilePhones;
		case 71: return R.string.AudioVideo;
		case 72: return R.string.Videogames;
		case 73: return R.string.Software;
		case 74: return R.string.Calculator;
		case 75: return R.string.OperatorsTel;
		case 76: return R.string.Heating;
		case 79: return R.string.Outlets;
		case 80: return R.string.Supermarket;
		}
		return 0;
	}

	/**
	 * The entries of a section's grid, or of a supermarket group's. A supermarket entry that opens
	 * a group carries the group's id as product id; every other entry has product id 0 and its
	 * category.
	 */
	public static ObjectList[] getCategoryGridElement(int id, Context context) {
		// SHOPPING returns a mix of group entries and direct categories, each group constant
		// returns its subcategories, and the other section constants return flat category lists. A
		// group id therefore works as a section id one level down.
		switch (id) {
		case GoToShopActivity.SHOPPING:
			// The first six entries open a group, whose label and icon come from explicit
			// resources; the last three open categories 29, 30 and 33 directly.
			return new ObjectList[] { group(context, GoToShopActivity.ALIMENTARI, R.string.Grocery, R.drawable.grocery),
					group(context, GoToShopActivity.CARNE_SALUMI, R.string.Butcher, R.drawable.butcher),
					group(context, GoToShopActivity.FROZEN, R.string.Frozen, R.drawable.frozen),
					group(context, GoToShopActivity.SWEETS, R.string.Sweet, R.drawable.sweet),
					group(context, GoToShopActivity.ALCOLICI, R.string.Beverages, R.drawable.beverages),
					group(context, GoToShopActivity.INSCATOLATI, R.string.Hygiene, R.drawable.hygiene),
					category(context, 29, R.drawable.stationery), category(context, 30, R.drawable.publishing),
					category(context, 33, R.drawable.tobacco) };
		case GoToShopActivity.ALIMENTARI:
			return new ObjectList[] { category(context, 6, R.drawable.grocery), category(context, 5, R.drawable.vegetables),
					category(context, 7, R.drawable.fruit), category(context, 13, R.drawable.animal),
					category(context, 4, R.drawable.baby) };
		case GoToShopActivity.CARNE_SALUMI:
			return new ObjectList[] { category(context, 1, R.drawable.butcher), category(context, 27, R.drawable.fish) };
		case GoToShopActivity.FROZEN:
			return new ObjectList[] { category(context, 3, R.drawable.frozen), category(context, 2, R.drawable.dairy) };
		case GoToShopActivity.SWEETS:
			return new ObjectList[] { category(context, 16, R.drawable.sweets), category(context, 14, R.drawable.snacks),
					category(context, 10, R.drawable.breakfast), category(context, 12, R.drawable.bakery) };
		case GoToShopActivity.ALCOLICI:
			return new ObjectList[] { category(context, 25, R.drawable.beverages), category(context, 26, R.drawable.coffe),
					category(context, 23, R.drawable.beer), category(context, 22, R.drawable.champagne),
					category(context, 20, R.drawable.gin), category(context, 21, R.drawable.campari) };
		case GoToShopActivity.INSCATOLATI:
			return new ObjectList[] { category(context, 28, R.drawable.hygiene), category(context, 31, R.drawable.pharmacy),
					category(context, 34, R.drawable.maintenance) };
		case GoToShopActivity.FASHION:
			return new ObjectList[] { category(context, 50, R.drawable.man), category(context, 51, R.drawable.woman),
					category(context, 52, R.drawable.child), category(context, 54, R.drawable.scarpeuomo),
					category(context, 55, R.drawable.scarpedonna), category(context, 56, R.drawable.scarpeginnastica),
					category(context, 57, R.drawable.accessories), category(context, 58, R.drawable.cosmetici) };
		case GoToShopActivity.FURNITURE:
			return new ObjectList[] { category(context, 60, R.drawable.mobiliearredi), category(context, 61, R.drawable.mobilicucina),
					category(context, 62, R.drawable.piastrelle), category(context, 63, R.drawable.veriniciesigillanti),
					category(context, 64, R.drawable.casaeufficio), category(context, 65, R.drawable.articolicucina),
					category(context, 66, R.drawable.lampada) };
		case GoToShopActivity.FUEL:
			return new ObjectList[] { category(context, 40, R.drawable.benzina), category(context, 41, R.drawable.pneumatici),
					category(context, 42, R.drawable.auto), category(context, 43, R.drawable.moto),
					category(context, 44, R.drawable.compagnieaeree) };
		case GoToShopActivity.ELECTRONIC:
			return new ObjectList[] { category(context, 70, R.drawable.mobilephones), category(context, 71, R.drawable.audioandvideo),
					category(context, 72, R.drawable.videogames), category(context, 73, R.drawable.software),
					category(context, 74, R.drawable.elettroniccalculator), category(context, 76, R.drawable.radiator) };
		case GoToShopActivity.BANK:
			return new ObjectList[] { category(context, 35, R.drawable.bank), category(context, 36, R.drawable.insurance),
					category(context, 37, R.drawable.fundings) };
		}
		// An id with no case gives an empty array, so a caller gets an empty grid rather than
		// null.
		return new ObjectList[0];
	}

	/**
	 * The label comes from a string resource, not from categoryNameId, because the group ids are
	 * GoToShopActivity constants and not category codes.
	 */
	private static ObjectList group(Context context, int group, int name, int icon) {
		return new ObjectList(group, 0, context.getString(name), icon);
	}

	private static ObjectList category(Context context, int category, int icon) {
		// The label goes through getCategoryName, so a code missing from categoryNameId gives a
		// blank label instead of an error.
		return new ObjectList(category, getCategoryName(category, context.getResources()), icon);
	}

	// Best rating first; equal ratings by name, as Company.compareTo orders them.
	private static final Comparator<Company> PIRAMID = new Comparator<Company>() {
		public int compare(Company a, Company b) {
			// When the ratings differ, the arguments of compareTo are swapped, reversing whatever
			// order it gives. When the ratings are equal, compareTo's own order is kept. The
			// ratings are floats compared exactly, so 3.5 and 3.5000001 count as different.
			return a.getRating() != b.getRating() ? b.compareTo(a) : a.compareTo(b);
		}
	};

	public static ArrayList<Brand> brandPiramidOrder(ArrayList<Brand> brands) {
		// Sorts the caller's list in place and returns the same instance.
		Collections.sort(brands, PIRAMID);
		return brands;
	}

	public static ArrayList<Company> companyPiramidOrder(ArrayList<Company> companies) {
		Collections.sort(companies, PIRAMID);
		return companies;
	}

	/**
	 * Reads the brands document at the address: [0] its company (mobile_get_azienda), [1] its
	 * brands, [4] the entries of shown that are not among [1]. Lists are empty when the document
	 * cannot be had.
	 */
	public static Object[] parseXml(String url, ArrayList<Brand> shown) {
		// Slots 2 and 3 are never set here and stay null; slot 0 stays null when the document has
		// no company element or cannot be read.
		Object[] result = new Object[5];
		ArrayList<Brand> brands = new ArrayList<Brand>();
		try {
			// Any failure here (network, parsing, or a number that will not parse) jumps to the
			// catch with the brands already added kept. For example, if the third brand has a
			// malformed id, the first two are returned.
			Document doc = readXml(url);
			NodeList companies = doc.getElementsByTagName("company");
			if (companies.getLength() > 0) {
				// Only the first company element is used, even if the document holds several.
				result[0] = companyOf((Element) companies.item(0));
			}
			NodeList items = doc.getElementsByTagName("brand");
			for (int i = 0; i < items.getLength(); i++) {
				Element b = (Element) items.item(i);
				// A missing tag reads as "" and so becomes 0 for the numeric fields; idAzienda
				// carries the owning company's id.
				brands.add(new Brand(intOf(b, "id"), textOf(b, "name"), intOf(b, "category"), floatOf(b, "rating"), textOf(b, "logo_url"), intOf(b, "idAzienda")));
			}
		} catch (Exception e) {
			Log.v("XML", "parseXml:" + e);
		}
		// Built even when reading failed, in which case brands is empty and every shown brand ends
		// up in others.
		ArrayList<Brand> others = new ArrayList<Brand>();
		if (shown != null) {
			for (Brand s : shown)
				if (!brands.contains(s))
					others.add(s);
		}
		result[1] = brands;
		result[4] = others;
		return result;
	}

	/**
	 * Reads the list of companies at the address into [0]; with loadLogos each company's logo is
	 * loaded too.
	 */
	public static Object[] parseXmlDefault(String url, boolean loadLogos) {
		ArrayList<Company> companies = new ArrayList<Company>();
		try {
			// readXml blocks on the network, so this method, like parseXml, has to run off the
			// main thread, where Android forbids network access.
			NodeList items = readXml(url).getElementsByTagName("company");
			for (int i = 0; i < items.getLength(); i++) {
				Company company = companyOf((Element) items.item(i));
				if (loadLogos)
					company.setLogo(loadBitmapFromUrl(company.getLogoUrl()));
				companies.add(company);
			}
		} catch (Exception e) {
			Log.v("XML", "parseXmlDefault:" + e);
		}
		// A one-element array, so callers index [0] as with parseXml.
		return new Object[] { companies };
	}

	private static Company companyOf(Element c) {
		// Missing tags give "" or 0, as in textOf, intOf and floatOf.
		return new Company(intOf(c, "id"), textOf(c, "name"), intOf(c, "category"), floatOf(c, "rating"), textOf(c, "logo_url"));
	}

	private static Document readXml(String url) throws Exception {
		InputStream in = new URL(url).openStream();
		try {
			// A new factory and builder per call. The finally closes the stream whether parsing
			// succeeds or throws.
			return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
		} finally {
			in.close();
		}
	}

	private static String textOf(Element e, String tag) {
		NodeList n = e.getElementsByTagName(tag);
		// getElementsByTagName searches all descendants, not only direct children, so a nested
		// element of the same tag deeper down can be picked if it comes first in document order.
		// The text is trimmed.
		return n.getLength() == 0 ? "" : n.item(0).getTextContent().trim();
	}

	private static int intOf(Element e, String tag) {
		String s = textOf(e, tag);
		// An absent or blank tag gives 0. Non-numeric text throws NumberFormatException, which the
		// parse methods' catch absorbs; " 7 " parses as 7 because textOf trims it.
		return s.isEmpty() ? 0 : Integer.parseInt(s);
	}

	private static float floatOf(Element e, String tag) {
		String s = textOf(e, tag);
		// Same rule as intOf: empty gives 0f and "-2.25" gives -2.25f.
		return s.isEmpty() ? 0 : Float.parseFloat(s);
	}

	public static Bitmap loadBitmapFromUrl(String url) {
		try {
			InputStream in = new URL(url).openStream();
			try {
				// decodeStream returns null for data it cannot decode, and any I/O failure also
				// returns null, so a caller cannot tell the two apart.
				return BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
		} catch (Exception e) {
			return null;
		}
	}

	public static Bitmap loadImage(String path) {
		// Returns null when the file is missing or not a picture; BasketTest relies on this when
		// logo files are gone.
		return BitmapFactory.decodeFile(path);
	}

	/**
	 * Writes the picture into the ShoppingList folder and returns its path relative to that
	 * folder, which the readers prefix with the stored location; null when it cannot be written.
	 */
	public static String saveImage(Bitmap bitmap, String name) {
		// A null picture, as loadBitmapFromUrl returns on failure, is not written, and null is
		// returned as for a write failure.
		if (bitmap == null)
			return null;
		try {
			File dir = new File(Environment.getExternalStorageDirectory(), "ShoppingList");
			// The result is ignored. If the folder cannot be created, the FileOutputStream below
			// throws and the method returns null.
			dir.mkdirs();
			// For example, name "42" gives "42.png"; an existing file of that name is overwritten.
			String file = name + ".png";
			FileOutputStream out = new FileOutputStream(new File(dir, file));
			try {
				// PNG is lossless, so the quality value of 100 does not change the output.
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			} finally {
				out.close();
			}
			return file;
		} catch (Exception e) {
			Log.v("IMAGE", "saveImage:" + e);
			return null;
		}
	}

	/**
	 * The basket as text: each product in it, with its quantity and notes, under its category's
	 * name. Empty when the basket is.
	 */
	public static String getShareMessage(Context context) {
		StringBuilder message = new StringBuilder();
		// Opens its own connection and closes it at the end, so it does not depend on any caller's
		// BaseDB being open.
		BaseDB db = new BaseDB(context);
		db.open();
		Cursor categories = db.getCategoriesInBasket();
		while (categories.moveToNext()) {
			int cat = categories.getInt(0);
			// Each category becomes a bold header line; a code unknown to categoryNameId gives an
			// empty bold header.
			message.append("<b>").append(getCategoryName(cat, context.getResources())).append("</b><br/>");
			Cursor products = db.getProductsInBasketByCategory(cat);
			while (products.moveToNext()) {
				// Builds lines such as "2 x Milk (skimmed)<br/>", with the quantity, then the
				// name, then the notes in brackets when present.
				message.append(products.getInt(products.getColumnIndex(BaseDB.ProductsMetaData.QNT))).append(" x ")
						.append(products.getString(products.getColumnIndex(BaseDB.ProductsMetaData.NAME)));
				String notes = products.getString(products.getColumnIndex(BaseDB.ProductsMetaData.NOTES));
				// Null or empty notes add nothing, so the line ends right after the name.
				if (notes != null && !notes.isEmpty())
					message.append(" (").append(notes).append(")");
				message.append("<br/>");
			}
			// Each category's product cursor is closed before the next category is read.
			products.close();
		}
		categories.close();
		db.close();
		return message.toString();
	}

	// Free megabytes on external storage and on the internal data partition.
	public static long getExternalAvailableSpace() {
		// Integer division truncates, so 1.9 MiB free reads as 1.
		return Environment.getExternalStorageDirectory().getUsableSpace() / (1024 * 1024);
	}

	public static long getInternalAvailableSpace() {
		return Environment.getDataDirectory().getUsableSpace() / (1024 * 1024);
	}
}
