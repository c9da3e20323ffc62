package mobile.sixthContinent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;

import mobile.sixthContinent.common.BaseDB;
import mobile.sixthContinent.common.Utility;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

/** Job 3: the home screen checks the data version; Login reloads what the server flagged. */
public class DataUpdateTest extends AppTestBase {

	@Before
	public void setUp() {
		loggedIn();
	}

	@Test
	public void outdatedBrandsAreReloadedThroughLogin() {
		prefs().edit().putInt("versionDB", 1).commit();
		GoToShopActivity home = Robolectric.buildActivity(GoToShopActivity.class).setup().get();

		latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Intent login = nextStarted(home);
		assertEquals(Login.class.getName(), login.getComponent().getClassName());

		Login reload = start(login);
		assertEquals(GoToShopActivity.class.getName(), nextStarted(reload).getComponent().getClassName());
		BaseDB db = openDb();
		assertEquals(34, db.getAllBrand().getCount());
		assertEquals(0, db.getAllProducts().getCount());
		db.close();
		assertEquals(2, Utility.getVersionDB(context()));
		assertEquals(GUID, prefs().getString("guid", "-1"));
	}

	@Test
	public void versionFlagsFollowTheServersParts() {
		prefs().edit().putInt("versionDB", 1).commit();
		Robolectric.buildActivity(GoToShopActivity.class).setup();
		assertTrue(prefs().getBoolean("updateProducts", false));
		assertFalse(prefs().getBoolean("updateBrands", true));
		assertTrue(prefs().getBoolean("updateImages", false));
		assertEquals(2, Utility.getVersionDBTemp(context()));
		assertEquals(1, Utility.getVersionDB(context()));
	}

	@Test
	public void currentDataAsksNothing() {
		Robolectric.buildActivity(GoToShopActivity.class).setup();
		assertNull(ShadowAlertDialog.getLatestDialog());
		assertTrue(prefs().getBoolean("updateBrands", false));
	}
}
