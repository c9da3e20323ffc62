/*
 * Exercises the data-version check GoToShopActivity runs when it starts. With the stored versionDB
 * set to 1, the server's newer version raises a dialog, and confirming it sends the user through
 * Login to reload. The preference flags updateProducts, updateBrands and updateImages record which
 * parts the server flagged. The server's version waits in a temporary slot until the reload
 * completes. When the stored version is current, or the server's answer cannot be read, no dialog
 * appears.
 */
package mobile.sixthContinent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;

import java.util.concurrent.CountDownLatch;

import mobile.sixthContinent.common.BaseDB;
import mobile.sixthContinent.common.Utility;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** Job 3: the home screen checks the data version; Login reloads what the server flagged. */
public class DataUpdateTest extends AppTestBase {

	@Before
	public void setUp() {
		loggedIn();
	}

	@Test
	public void outdatedBrandsAreReloadedThroughLogin() {
		// Setting versionDB to 1 makes the local data older than the server's version 2.
		prefs().edit().putInt("versionDB", 1).commit();
		GoToShopActivity home = Robolectric.buildActivity(GoToShopActivity.class).setup().get();

		waitFor(() -> ShadowAlertDialog.getLatestDialog() != null);
		latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Intent login = nextStarted(home);
		assertEquals(Login.class.getName(), login.getComponent().getClassName());

		Login reload = start(login);
		assertEquals(GoToShopActivity.class.getName(), nextStarted(reload).getComponent().getClassName());
		BaseDB db = openDb();
		assertEquals(34, db.getAllBrand().getCount());
		assertEquals(0, db.getAllProducts().getCount());
		db.close();
		// The stored version reaches 2 only after the reload; while the dialog is still open it
		// stays 1.
		assertEquals(2, Utility.getVersionDB(context()));
		assertEquals(GUID, prefs().getString("guid", "-1"));
	}

	@Test
	public void versionFlagsFollowTheServersParts() {
		prefs().edit().putInt("versionDB", 1).commit();
		CountDownLatch answer = new CountDownLatch(1);
		holdTasksUntil(answer);
		Robolectric.buildActivity(GoToShopActivity.class).setup();
		// the home screen is up before the server answers; the dialog follows the answer
		assertNull(ShadowAlertDialog.getLatestDialog());
		// Releasing the latch lets the version request finish, and only then does the dialog
		// appear.
		answer.countDown();
		waitFor(() -> ShadowAlertDialog.getLatestDialog() != null);
		assertTrue(prefs().getBoolean("updateProducts", false));
		// The flags differ per part: products and images are flagged for reload, brands are not.
		assertFalse(prefs().getBoolean("updateBrands", true));
		assertTrue(prefs().getBoolean("updateImages", false));
		// The server's version goes to the temporary slot while the stored version stays 1 until a
		// reload completes.
		assertEquals(2, Utility.getVersionDBTemp(context()));
		assertEquals(1, Utility.getVersionDB(context()));
	}

	@Test
	public void currentDataAsksNothing() {
		// Running async tasks inline makes the check finish during setup, so a missing dialog
		// right afterwards means none will be shown.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		Robolectric.buildActivity(GoToShopActivity.class).setup();
		assertNull(ShadowAlertDialog.getLatestDialog());
		// The getter's default is false, so reading true shows the check itself wrote the brands
		// flag when the data was current.
		assertTrue(prefs().getBoolean("updateBrands", false));
	}

	@Test
	public void unreadableVersionAnswerAsksNothing() {
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// Port 1 makes the version request fail; the finally block resets the proxy setting so
		// later tests reach the server again.
		proxyPort(1);
		try {
			Robolectric.buildActivity(GoToShopActivity.class).setup();
		} finally {
			proxyPort(null);
		}
		assertNull(ShadowAlertDialog.getLatestDialog());
	}
}
