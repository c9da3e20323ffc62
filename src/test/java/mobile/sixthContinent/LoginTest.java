/*
 * Drives Login through each of its outcomes. A first login asks before downloading products,
 * companies, brands and logos, then opens home. Declining lets the user try again; backing out of
 * a stalled download stays on Login. A later login opens home once the server answers. Failures
 * covered are an unreachable server, a wrong password and no network, plus the register link.
 * loginAs builds the activity, fills both fields and taps the button, leaving any waiting to each
 * test.
 */
package mobile.sixthContinent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.CountDownLatch;

import mobile.sixthContinent.common.BaseDB;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Job 2: logging in, the first download of the data, and the ways a login fails. */
public class LoginTest extends AppTestBase {

	/**
	 * Returns right after the tap; the caller waits for whatever server work the tap starts.
	 */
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

		waitFor(() -> ShadowAlertDialog.getLatestDialog() != null);
		AlertDialog confirm = latestDialog();
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

		Intent next = nextStarted(login);
		assertEquals(GoToShopActivity.class.getName(), next.getComponent().getClassName());
		// All four progress bars are still visible when home is started.
		for (int bar : new int[] { R.id.login_progressBar, R.id.login_brand_progressBar, R.id.login_download_progressBar, R.id.login_install_progressBar })
			assertEquals(View.VISIBLE, login.findViewById(bar).getVisibility());
		assertEquals(GUID, prefs().getString("guid", "-1"));
		// firstLogin turns false, so a later login skips this download.
		assertFalse(prefs().getBoolean("firstLogin", true));

		BaseDB db = openDb();
		assertEquals(82, db.getAllProducts().getCount());
		assertEquals(16, db.getAllCompany().getCount());
		assertEquals(34, db.getAllBrand().getCount());
		db.close();
		// The logo of company 1 lies under the directory stored in the "location" preference, so
		// the downloaded images were written to disk.
		assertTrue(new File(prefs().getString("location", "-1") + "company_1.png").isFile());
	}

	@Test
	public void answeringNoLetsTheUserLogInAgain() {
		Login login = loginAs("mario", "verde123");
		waitFor(() -> ShadowAlertDialog.getLatestDialog() != null);
		AlertDialog confirm = latestDialog();
		confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// Idling the main looper lets the dialog's dismissal run before the button's state is
		// read.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(login.findViewById(R.id.login_btn).isEnabled());
		login.findViewById(R.id.login_btn).performClick();
		// A second tap raises a new dialog, distinct from the dismissed one.
		waitFor(() -> ShadowAlertDialog.getLatestDialog() != confirm);
	}

	@Test
	public void backDuringTheDownloadAsksAndAFailedDownloadStaysOnLogin() throws Exception {
		Login login = loginAs("mario", "verde123");
		waitFor(() -> ShadowAlertDialog.getLatestDialog() != null);
		try {
			// Port 0 picks a free port; the socket accepts the download's connection but never
			// replies, keeping the download in progress, and the 10-second timeout stops accept
			// from hanging the test.
			try (ServerSocket stalled = new ServerSocket(0)) {
				stalled.setSoTimeout(10000);
				proxyPort(stalled.getLocalPort());
				latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
				shadowOf(Looper.getMainLooper()).idle();
				try (Socket download = stalled.accept()) {
					// Back arrives as a down and up pair; during the download it raises a dialog
					// instead of finishing the activity.
					login.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
					login.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
					assertFalse(login.isFinishing());
					latestDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
				}
			} // the server drops the download and is gone
			// Closing the socket makes the download fail, which enables the login button again.
			waitFor(() -> login.findViewById(R.id.login_btn).isEnabled());
		} finally {
			proxyPort(null);
		}
		assertEquals(login.getString(R.string.NoConnectionError), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(login).getNextStartedActivity());
		// guid stays at the default "-1", so a failed download keeps no session.
		assertEquals("-1", prefs().getString("guid", "-1"));
	}

	@Test
	public void laterLoginOpensHomeOnTheServersAnswer() {
		// With firstLogin false and a stored password, this login takes the later-login path, and
		// the password must be gone afterwards.
		prefs().edit().putBoolean("firstLogin", false).putString("password", "verde123").commit();
		CountDownLatch answer = new CountDownLatch(1);
		holdTasksUntil(answer);
		Login login = loginAs("mario", "verde123");
		// tapping login returns at once; home opens on the answer
		assertNull(shadowOf(login).peekNextStartedActivity());
		answer.countDown();
		assertEquals(GoToShopActivity.class.getName(), nextStarted(login).getComponent().getClassName());
		assertEquals(GUID, prefs().getString("guid", "-1"));
		// The stored password is removed once the login succeeds.
		assertFalse(prefs().contains("password"));
	}

	@Test
	public void unreachableServerIsNoLogin() {
		// Nothing answers on port 1, so the request fails; the finally block resets the proxy
		// setting for later tests.
		proxyPort(1);
		try {
			Login login = loginAs("mario", "verde123");
			waitFor(() -> login.findViewById(R.id.login_btn).isEnabled());
			assertEquals(login.getString(R.string.NoConnectionError), ShadowToast.getTextOfLatestToast());
		} finally {
			proxyPort(null);
		}
		// A failed connection never reaches the confirmation dialog.
		assertNull(ShadowAlertDialog.getLatestDialog());
	}

	@Test
	public void wrongPairShowsLoginError() {
		Login login = loginAs("mario", "wrong");
		waitFor(() -> login.findViewById(R.id.login_btn).isEnabled());
		String error = login.getString(R.string.LoginError);
		// The same error text appears both in the info label and in a toast.
		assertEquals(error, ((TextView) login.findViewById(R.id.login_info)).getText().toString());
		assertEquals(error, ShadowToast.getTextOfLatestToast());
		assertEquals("-1", prefs().getString("guid", "-1"));
	}

	@Test
	public void offlineWithoutUserShowsNoConnection() {
		ConnectivityManager cm = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network the toast appears during the tap itself, so no wait is needed.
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
		// Register sends an ACTION_VIEW intent whose data is the sign-up page.
		assertEquals("http://shop.example/site/ucp.php?mode=register", browser.getDataString());
	}
}
