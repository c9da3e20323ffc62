package mobile.sixthContinent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import mobile.sixthContinent.common.Brand;

import org.junit.Test;

/** The finder keeps a saved company off the list when one of its brands was found. */
public class BrandTest {

	@Test
	public void brandsAreEqualByCompany() {
		Brand company = new Brand(9, "Verdalia", 2, 3.5f, "", 0);
		Brand brand = new Brand(5, "Verdalia Milk", 2, 3.5f, "", 9);
		Brand sameCompany = new Brand(6, "Verdalia Yoghurt", 2, 3.5f, "", 9);
		Brand other = new Brand(7, "Cremosa Gold", 2, -2f, "", 8);

		assertEquals(company, brand);
		assertEquals(brand, company);
		assertEquals(brand, sameCompany);
		assertNotEquals(brand, other);
		assertNotEquals(company, new Brand(8, "Cremosa", 2, -2f, "", 0));
	}
}
