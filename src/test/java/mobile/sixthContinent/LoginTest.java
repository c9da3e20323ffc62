package mobile.sixthContinent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.TextView;

import java.io.File;

import mobile.sixthContinent.common.BaseDB;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Job 2: logging in, the first download of the data, and the ways a login fails. */
public class LoginTest extends AppTestBase {

	private Login loginAs(String username, String password) {
		Login login = Robolectric.buildActivity(Login.class).setup().get();
		((TextView) login.findViewById(R.id.login_username)).setText(username);
		((TextView) login.findViewById(R.id.login_password)).setText(password);
		login.findViewById(R.id.login_btn).performClick();
		return login;
	}

	@Test
	public void firstLoginDownloadsTheDataThenOpensHome() {
		Login login = loginAs("mario", "verde123");

		AlertDialog confirm = latestDialog();
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

		Intent next = nextStarted(login);
		assertEquals(GoToShopActivity.class.getName(), next.getComponent().getClassName());
		for (int bar : new int[] { R.id.login_progressBar, R.id.login_brand_progressBar, R.id.login_download_progressBar, R.id.login_install_progressBar })
			assertEquals(View.VISIBLE, login.findViewById(bar).getVisibility());
		assertEquals(GUID, prefs().getString("guid", "-1"));
		assertFalse(prefs().getBoolean("firstLogin", true));

		BaseDB db = openDb();
		assertEquals(82, db.getAllProducts().getCount());
		assertEquals(16, db.getAllCompany().getCount());
		assertEquals(34, db.getAllBrand().getCount());
		db.close();
		assertTrue(new File(prefs().getString("location", "-1") + "company_1.png").isFile());
	}

	@Test
	public void laterLoginOpensHomeAtOnce() {
		prefs().edit().putBoolean("firstLogin", false).commit();
		Login login = loginAs("mario", "verde123");
		assertEquals(GoToShopActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
		assertEquals(GUID, prefs().getString("guid", "-1"));
	}

	@Test
	public void wrongPairShowsLoginError() {
		Login login = loginAs("mario", "wrong");
		String error = login.getString(R.string.LoginError);
		assertEquals(error, ((TextView) login.findViewById(R.id.login_info)).getText().toString());
		assertEquals(error, ShadowToast.getTextOfLatestToast());
		assertEquals("-1", prefs().getString("guid", "-1"));
	}

	@Test
	public void offlineWithoutUserShowsNoConnection() {
		ConnectivityManager cm = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		Login login = loginAs("mario", "verde123");
		assertEquals(login.getString(R.string.NoConnectionError), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void registerOpensTheSignUpPage() {
		Login login = Robolectric.buildActivity(Login.class).setup().get();
		login.findViewById(R.id.login_register).performClick();
		Intent browser = shadowOf(login).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("http://shop.example/site/ucp.php?mode=register", browser.getDataString());
	}
}
