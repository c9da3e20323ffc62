/*
 * Checks how Brand and Company decide equality. A Brand compares by the company it stands for: the
 * entry with id 9 and last argument 0 equals every brand whose last argument is 9, and equal
 * entries collapse to one element in a HashSet. Two Companies with the same id and name but a
 * different third argument are equal. Neither type equals null or an object of the other type.
 */
package mobile.sixthContinent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;

import java.util.Arrays;
import java.util.HashSet;

import mobile.sixthContinent.common.Brand;
import mobile.sixthContinent.common.Company;

import org.junit.Test;

/** The finder keeps a saved company off the list when one of its brands was found. */
public class BrandTest {

	@Test
	public void brandsAreEqualByCompany() {
		Brand company = new Brand(9, "Verdalia", 2, 3.5f, "", 0);
		Brand brand = new Brand(5, "Verdalia Milk", 2, 3.5f, "", 9);
		Brand sameCompany = new Brand(6, "Verdalia Yoghurt", 2, 3.5f, "", 9);
		// Brand 7 carries company 8, so it differs from company 9's brands; a company entry with
		// id 8 and last argument 0 also differs from company 9.
		Brand other = new Brand(7, "Cremosa Gold", 2, -2f, "", 8);

		assertEquals(company, brand);
		assertEquals(brand, company);
		assertEquals(brand, sameCompany);
		assertNotEquals(brand, other);
		assertNotEquals(company, new Brand(8, "Cremosa", 2, -2f, "", 0));
	}

	@Test
	public void equalEntriesHashAlikeAndOtherObjectsDiffer() {
		Brand company = new Brand(9, "Verdalia", 2, 3.5f, "", 0);
		Brand brand = new Brand(5, "Verdalia Milk", 2, 3.5f, "", 9);
		Brand sameCompany = new Brand(6, "Verdalia Yoghurt", 2, 3.5f, "", 9);
		assertEquals(1, new HashSet<Brand>(Arrays.asList(company, brand, sameCompany)).size());

		assertFalse(brand.equals(new Company(5, "Verdalia Milk", 2, 3.5f, "")));
		assertFalse(brand.equals(null));
		assertEquals(new Company(1, "Verdalia Latte", 2, 3.5f, ""), new Company(1, "Verdalia Latte", 1, 3.5f, ""));
		assertFalse(new Company(1, "Verdalia Latte", 2, 3.5f, "").equals(null));
	}
}
