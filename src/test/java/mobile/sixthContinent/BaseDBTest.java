/*
 * Checks BaseDB directly against a real database: the product's basket states, the joins with
 * brands and companies, the basket rating, the rollback of a batch insert and which products a
 * reset keeps. Each test gets a fresh connection in setUp, which tearDown closes.
 */
package mobile.sixthContinent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.database.Cursor;
import android.database.SQLException;

import mobile.sixthContinent.common.BaseDB;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The rules the product list and the basket rest on. */
public class BaseDBTest extends AppTestBase {
	private BaseDB db;

	@Before
	public void setUp() {
		db = openDb();
	}

	@After
	public void tearDown() {
		db.close();
	}

	private String idOf(String name) {
		// The name goes into the SQL literal unescaped, so test names must not contain a single
		// quote.
		Cursor c = db.getResultQuery("select _id from Products where name = '" + name + "'");
		c.moveToFirst();
		// Takes the first row; a name with no row makes getString throw, failing the test.
		return c.getString(0);
	}

	private int inList(String id) {
		Cursor c = db.getProductByID(id);
		c.moveToFirst();
		return c.getInt(c.getColumnIndex("inList"));
	}

	@Test
	public void basketStatesGoFromNotInTheListToBoughtAndBack() {
		db.insertProductDefault("Milk", "milk.png", 2, 133);
		String milk = idOf("Milk");
		assertFalse(db.isInCart(milk));
		assertEquals(0, db.getProductsInBasket().getCount());

		db.addProducToCart(milk);
		assertEquals(1, inList(milk));
		assertTrue(db.isInCart(milk));
		db.buyItem(milk);
		assertEquals(1, db.getProductsBoughtInBasketByCategory(2).getCount());
		assertEquals(1, db.getProductsInBasketByCategory(2).getCount());
		db.unBuyAll();
		assertEquals(1, inList(milk));
		db.removeProducFromCart(milk);
		assertEquals(0, db.getProductsInBasket().getCount());
		assertEquals(0, db.getCategoriesInBasket().getCount());
	}

	@Test
	public void joinsShowTheBrandAndCompanyOfTheProductsCategory() {
		db.insertCompany(1, "Verdalia Latte", "company_1.png", "http://x/company_1.png", 2, 3.5f);
		// Same company id 1 but category 1. Milk, of category 2, must still show Verdalia Latte,
		// so the join matches the product's category as well as the id.
		db.insertCompany(1, "Verdalia Carni", "company_1.png", "http://x/company_1.png", 1, 3.5f);
		db.insertBrand(101, "Verdalia Fresh Milk", "brand_101.png", "http://x/brand_101.png", 2, 1);
		db.insertProduct("Milk", "dairy", 2, "", 1, 101, 133, 1);
		db.insertProduct("Peas", "frozen", 3, "", 1, 101, 133, 1);

		Cursor milk = db.getAllInfoProductsById(idOf("Milk"));
		milk.moveToFirst();
		assertEquals("Verdalia Fresh Milk", milk.getString(milk.getColumnIndex("brandName")));
		assertEquals("Verdalia Latte", milk.getString(milk.getColumnIndex("companyName")));
		assertEquals(3.5f, milk.getFloat(milk.getColumnIndex("rating")), 0);

		// Peas (category 3) has brand 101, but its brand is of category 2, so the join leaves
		// brand and company null.
		Cursor peas = db.getAllInfoProductsById(idOf("Peas"));
		peas.moveToFirst();
		assertNull(peas.getString(peas.getColumnIndex("brandName")));
		assertNull(peas.getString(peas.getColumnIndex("companyName")));
	}

	@Test
	public void basketRatingSumsTheCompaniesOfTheProductsInIt() {
		db.insertCompany(1, "Verdalia Latte", "", "u", 2, 3.7f);
		db.insertCompany(2, "Cremosa Industries", "", "u", 2, -2.25f);
		db.insertProduct("Milk", "dairy", 2, "", 1, 0, 133, 1);
		db.insertProduct("Cream", "dairy", 2, "", 1, 0, 133, 2);
		db.insertProduct("Butter", "dairy", 2, "", 1, 0, 133, 0);
		db.insertProductDefault("Cheese", "cheese.png", 2, 133);
		db.addCompanyToProduct(idOf("Cheese"), 1);

		// 3.7 and -2.25 give 1. Cheese also has company 1 but was never added to the basket;
		// counting it would give 5, so the sum covers only basket products. Butter's company 0
		// matches no company and adds nothing.
		assertEquals(3 - 2, db.getRatingOfBasket());
	}

	@Test
	public void multiInsertRollsBackAFailingBatch() {
		String verdalia = "INSERT INTO Companies (_id,companyName,companyLogoUrl,companyCatogery,rating) VALUES (1,'Verdalia Latte','u',2,3.5)";
		try {
			// The second statement repeats primary key 1 and fails. The assert after the catch
			// proves the first insert was rolled back with it.
			db.multiInsert(new String[] { verdalia, verdalia });
			fail();
		} catch (SQLException expected) {
		}
		assertEquals(0, db.getAllCompany().getCount());
	}

	@Test
	public void resetProductClearsOnlyTheDefaultProducts() {
		// Beef is written with an explicit id by raw SQL, while Goat milk goes through
		// insertProduct; after the reset only Goat milk remains.
		db.execSql("INSERT INTO Products (_id,name,defaultLogo,categoryId,qnt,inList,userId,notes) VALUES ('d001','Beef','beef.png',1,1,0,133,'');");
		db.insertProduct("Goat milk", "dairy", 2, "", 1, 0, 133, 0);
		db.resetProduct();
		Cursor left = db.getAllProducts();
		assertEquals(1, left.getCount());
		left.moveToFirst();
		assertEquals("Goat milk", left.getString(left.getColumnIndex("name")));
	}
}
