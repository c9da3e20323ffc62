package mobile.sixthContinent;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import java.nio.file.Paths;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import kankan.wheel.widget.WheelView;

import mobile.sixthContinent.common.BaseDB;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import standin.StandInServer;

/**
 * Starts the stand-in server that the JVM's proxy setting points at, and gives the tests the
 * app's context, its preferences and a way to wait for the background work of the screens.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	protected static final String GUID = "93131c18903e659a4660867f12cc0fce"; // user mario of the stand-in's data
	protected static final String NAMESPACE = "http://203.0.113.10/WebServices/Mobile/";

	@Before
	public void startStandIn() {
		StandInServer.ensureStarted(Integer.getInteger("standin.port"), Paths.get(System.getProperty("standin.data")));
	}

	protected static Context context() {
		return RuntimeEnvironment.getApplication();
	}

	protected static SharedPreferences prefs() {
		return context().getSharedPreferences("PREFS", Context.MODE_PRIVATE);
	}

	/** A user that logged in and downloaded the current data, as Login leaves the preferences. */
	protected static void loggedIn() {
		prefs().edit().putString("guid", GUID).putString("NAMESPACE", NAMESPACE).putBoolean("firstLogin", false)
				.putBoolean("products", true).putBoolean("brands", true).putInt("versionDB", 2).commit();
	}

	protected static BaseDB openDb() {
		BaseDB db = new BaseDB(context());
		db.open();
		return db;
	}

	/** Runs the main looper until the condition holds, while the screens' background threads work. */
	protected static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean())
				return;
			if (System.currentTimeMillis() > end)
				fail("timed out");
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** The next screen the activity starts, waiting for it when a background thread starts it. */
	protected static Intent nextStarted(Activity activity) {
		Intent[] next = new Intent[1];
		waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
		return next[0];
	}

	/** Starts the screen an intent names, as Android would. */
	@SuppressWarnings("unchecked")
	protected static <T extends Activity> T start(Intent intent) {
		try {
			Class<T> c = (Class<T>) Class.forName(intent.getComponent().getClassName());
			ActivityController<T> controller = Robolectric.buildActivity(c, intent);
			return controller.setup().get();
		} catch (ClassNotFoundException e) {
			throw new RuntimeException(e);
		}
	}

	/** The stand-in's Dairy companies and brands, as the finder saves them. */
	protected static void insertStandInCompanies() {
		BaseDB db = openDb();
		db.insertCompany(1, "Verdalia Latte", "1.png", "http://203.0.113.10/MoMoSy11/upload_image/company_1.png", 2, 3.5f);
		db.insertCompany(2, "Cremosa Industries", "2.png", "http://203.0.113.10/MoMoSy11/upload_image/company_2.png", 2, -2.25f);
		db.insertBrand(101, "Verdalia Fresh Milk", "", "", 2, 1);
		db.insertBrand(102, "Verdalia Yoghurt", "", "", 2, 1);
		db.insertBrand(103, "Cremosa Gold", "", "", 2, 2);
		db.insertBrand(104, "Cremosa Kids", "", "", 2, 2);
		db.insertBrand(105, "Latte & Miele", "", "", 2, 2);
		db.close();
	}

	/** The product's column as the database holds it, null when the product is gone. */
	protected static String stored(String name, String column) {
		BaseDB db = openDb();
		try {
			Cursor c = db.getAllProducts();
			while (c.moveToNext())
				if (name.equals(c.getString(c.getColumnIndex("name"))))
					return c.getString(c.getColumnIndex(column));
			return null;
		} finally {
			db.close();
		}
	}

	/** A drag of the wheel by n items (40px a row), ending the scroll. */
	protected static void drag(WheelView wheel, int n) {
		long t = SystemClock.uptimeMillis();
		wheel.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 300, 0));
		wheel.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, 300 - 40 * n, 0));
		wheel.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 300 - 40 * n, 0));
	}

	/** Background tasks start only when the latch opens (at most 3 s on), so a test sees what the UI thread does meanwhile. */
	protected static void holdTasksUntil(CountDownLatch open) {
		ShadowPausedAsyncTask.overrideExecutor(r -> new Thread(() -> {
			try {
				open.await(3, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			r.run();
		}).start());
	}

	/** Points the JVM's proxy at a port, as when the server cannot be reached; null points it back at the stand-in. */
	protected static void proxyPort(Integer port) {
		System.setProperty("http.proxyPort", String.valueOf(port != null ? port : Integer.getInteger("standin.port")));
	}

	protected static AlertDialog latestDialog() {
		AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertNotNull(d);
		return d;
	}
}
