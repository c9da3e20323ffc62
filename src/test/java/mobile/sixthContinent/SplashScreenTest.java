/*
 * Builds SplashScreen under two preference states and checks which activity it starts next. With
 * no stored guid it opens Login and sets firstLogin to true; with a stored guid it opens
 * GoToShopActivity.
 */
package mobile.sixthContinent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Job 1: the launcher opens Login without a stored user, the home screen with one. */
public class SplashScreenTest extends AppTestBase {

	@Test
	public void withoutStoredUserOpensLogin() {
		SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
		Intent next = nextStarted(splash);
		assertEquals(Login.class.getName(), next.getComponent().getClassName());
		assertTrue(prefs().getBoolean("firstLogin", false));
	}

	@Test
	public void storedUserOpensHome() {
		// The guid is committed before the activity is built, because the choice is made during
		// setup.
		prefs().edit().putString("guid", GUID).commit();
		SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
		assertEquals(GoToShopActivity.class.getName(), nextStarted(splash).getComponent().getClassName());
	}
}
