/*
 * Shows a login screen that checks credentials against a SOAP service. On first login it fills the
 * local database from downloaded default product and brand SQL scripts and unpacks a downloaded
 * image zip onto storage, then opens GoToShopActivity. The shared preferences file "PREFS" holds
 * all progress state: the guid, the username, and the flags "products", "brands", "zip_completed"
 * and "unzip_completed", which mark finished stages so a later run skips them. Both worker tasks
 * call startGoToShopActivity from onPostExecute only when the other worker is not running. That
 * method either resets the workers so the user can retry, or saves the guid and moves on.
 */
package mobile.sixthContinent;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

import mobile.sixthContinent.common.BaseDB;
import mobile.sixthContinent.common.MySoap;
import mobile.sixthContinent.common.Utility;

public class Login extends Activity {
	private Button _loginBtn, _registerBtn;
	/**
	 * Four progress groups (products, brands, image download, unzipping), each with a bar, a
	 * percent label and right and left counter labels, all made visible only by the worker that
	 * drives them.
	 */
	private ProgressBar _progressProdotti,_progressBrand, _progressDownload, _progressUnzipping;
	private TextView _infoText, _percentTv, _rightCounter, _leftCounter, _percentTvBrand, _rightCounterBrand,_leftCounterBrand,
					 _percentTvDownload, _rightCounterDownload, _leftCounterDownload, _percentTvUnzipping, _rightCounterUnzipping,_leftCounterUnzipping ;
	private TextView _usernameTv,_passwordTv;
	/**
	 * "-1" means no user: it comes from the saved "guid" in onCreate or from the SOAP reply, and
	 * it is persisted as "guid" only by loginResult for returning users or by
	 * startGoToShopActivity after a full first download.
	 */
	private String _userID;
	private CheckBox _check;
	/**
	 * Assigned in onCreate before any worker exists; every preference read and write in the
	 * activity and its tasks uses this name.
	 */
	private String  PREFS;
	/**
	 * An AsyncTask instance can be executed only once, so these two are replaced with new
	 * instances in startGoToShopActivity whenever a download round fails.
	 */
	private GetZipFileBackgroundWorker _defaultImages;
	private GetDefaultProductBackgroundWorker _defaultProduct;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		// Keeps the soft keyboard closed when the screen opens, even though the username field is
		// prefilled.
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		_loginBtn = (Button) findViewById(R.id.login_btn);
		_registerBtn = (Button) findViewById(R.id.login_register);
		_check = (CheckBox) findViewById(R.id.login_check);
		_check.setChecked(true);
		PREFS = "PREFS";

		// Generali
		_progressProdotti = (ProgressBar) findViewById(R.id.login_progressBar);
		_infoText = (TextView) findViewById(R.id.login_info);
		_percentTv = (TextView) findViewById(R.id.login_percent);
		_rightCounter = (TextView) findViewById(R.id.login_right_counter);
		_leftCounter = (TextView) findViewById(R.id.login_left_counter);

		// Brand
		_progressBrand = (ProgressBar)findViewById(R.id.login_brand_progressBar);
		_percentTvBrand = (TextView) findViewById(R.id.login_brand_percent);
		_rightCounterBrand = (TextView) findViewById(R.id.login_brand_right_counter);
		_leftCounterBrand=(TextView) findViewById(R.id.login_brand_left_counter);

		// Download
		_progressDownload = (ProgressBar) findViewById(R.id.login_download_progressBar);
		_percentTvDownload = (TextView) findViewById(R.id.login_download_percent);
		_rightCounterDownload = (TextView) findViewById(R.id.login_download_right_counter);
		_leftCounterDownload = (TextView) findViewById(R.id.login_download_left_counter);

		// Unzipping
		_progressUnzipping = (ProgressBar) findViewById(R.id.login_install_progressBar);
		_percentTvUnzipping = (TextView) findViewById(R.id.login_install_percent);
		_rightCounterUnzipping = (TextView) findViewById(R.id.login_install_right_counter);
		_leftCounterUnzipping = (TextView) findViewById(R.id.login_install_left_counter);

		_usernameTv = (TextView) findViewById(R.id.login_username);
		_passwordTv = (TextView) findViewById(R.id.login_password);

		{
			// Prefills the username saved by the last successful login; an empty string is shown
			// when none was saved.
			SharedPreferences pref = getSharedPreferences(PREFS,
					Activity.MODE_PRIVATE);
			_usernameTv.setText(pref.getString("username", ""));
		}


			// Both workers are created up front because confirmDialog, exitDialog and each
			// worker's onPostExecute refer to them directly.
			_defaultProduct = new GetDefaultProductBackgroundWorker();

			_defaultImages = new GetZipFileBackgroundWorker();

			SharedPreferences pref = getSharedPreferences(PREFS,Activity.MODE_PRIVATE);
			_userID = pref.getString("guid", "-1");
			// The "update*" flags default to true; a stored false asks for that data to be fetched
			// again here, and the workers' onPostExecute set them back to true.
			boolean updateProducts=pref.getBoolean("updateProducts", true);
			boolean updateImages=pref.getBoolean("updateImages", true);
			boolean updateBrands=pref.getBoolean("updateBrands", true);

			// The refresh is attempted only when Utility reports a connection; offline, the screen
			// stays usable with the old data.
			if(Utility.isOnline(this)){
			SharedPreferences.Editor editor = pref.edit();
			// Clearing "products" or "brands" makes the product worker redo only that stage,
			// because it skips every stage whose flag is still true.
			if(!updateProducts||!updateBrands) {
				disableUI();

				if(!updateProducts)
					editor.putBoolean("products", false);

				if(!updateBrands)
					editor.putBoolean("brands", false);

				editor.commit();
				_defaultProduct.execute();
			}

			// Both zip flags are cleared so the image worker downloads the archive again and then
			// unpacks it.
			if(!updateImages) {
				disableUI();
				editor.putBoolean("unzip_completed",false);
				editor.putBoolean("zip_completed",false);
				editor.commit();
				_defaultImages.execute();
			}
		}
	}

	private void disableUI() {
		_loginBtn.setEnabled(false);
		_registerBtn.setEnabled(false);
		_usernameTv.setEnabled(false);
		_passwordTv.setEnabled(false);
		_check.setEnabled(false);
	}

	/**
	 * Set from the workers' background threads when a download stage starts, and cleared only when
	 * startGoToShopActivity resets the workers after a failure.
	 */
	private boolean inDownload=false;
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// While a download is in progress, Back opens the exit confirmation instead of closing the
		// activity, and the key is consumed by returning true.
		if(keyCode == KeyEvent.KEYCODE_BACK&&inDownload) {
			exitDialog();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Bound to the login button. A saved guid with no pending click logs in locally; otherwise the
	 * server is asked, and the outcome ends in loginResult either directly or from
	 * LoginBackgroundWorker.onPostExecute.
	 */
	public void login(View v) {
		String username = _usernameTv.getText().toString();
		String password = _passwordTv.getText().toString();
		SharedPreferences pref = getSharedPreferences(PREFS,Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor=pref.edit();
		String guid = pref.getString("guid", "-1");
		boolean loginClicked = pref.getBoolean("loginClicked", false);

		// Offline with no saved guid there is nothing to log in with, so only an error toast is
		// shown and the screen stays as it is.
		if(!loginClicked&&!Utility.isOnline(getApplicationContext())&&guid.compareTo("-1")==0){
			Toast.makeText(getApplicationContext(),getString(R.string.NoConnectionError),Toast.LENGTH_LONG).show();
		} else {
			setInfoText("Waiting...");
			// Se non è presente un il guid nelle shared preferences eseguo il login altrimenti prendo il guid
			if(guid.compareTo("-1")!=0&&loginClicked==false)
				_userID=guid;
			else{
				// Reached when no guid is saved or loginClicked is true. A server round trip is
				// needed here, so without a connection the user is told to restart the app.
				if(Utility.isOnline(getApplicationContext())) {
					// la risposta arriva in onPostExecute, che prosegue con loginResult()
					new LoginBackgroundWorker().execute(
							new String[][] { { username, password } });
					return;
				} else {
					Toast.makeText(getApplicationContext(),getString(R.string.NoConnectionError)+"\nSe vuoi entrare nell'app ma non hai rete chiudi e riapri l'applicazione.", Toast.LENGTH_LONG).show();
					editor.putBoolean("loginClicked", false);
					return;
				}
			}
			// Only the saved-guid path reaches this call; the typed username is stored as given
			// without being checked.
			loginResult(username);
		}
	}

	/**
	 * Branches on _userID and the "firstLogin" flag: a rejected login re-enables the form, a first
	 * login asks before the large download, and a returning user goes straight to the shop.
	 */
	private void loginResult(String username) {
		SharedPreferences pref = getSharedPreferences(PREFS,Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor=pref.edit();

		if (_userID.compareTo("-1") == 0) {
			Toast.makeText(getApplicationContext(), getString(R.string.LoginError), Toast.LENGTH_LONG).show();
			setInfoText(getString(R.string.LoginError));
			enableUI();
		} else if (pref.getBoolean("firstLogin", true)) {
			setInfoText("Download delle informazioni, il processo impiegherà qualche minuto");

			editor.putString("username", username);
			// Any password stored earlier is removed; only the username is kept for prefilling.
			editor.remove("password");
			editor.putBoolean("loginClicked", false);
			editor.commit();

			confirmDialog();
		} else {
			// Returning user: the guid is saved, and the checkbox state is stored as "autoLogin"
			// before the shop screen replaces this one.
			editor.putString("guid", _userID);
			editor.putString("username", username);
			editor.remove("password");
			editor.putBoolean("loginClicked", false);
			editor.putBoolean("autoLogin", _check.isChecked());
			editor.commit();
			Intent goToShopIntent = new Intent(this,
					GoToShopActivity.class);
			startActivity(goToShopIntent);
			finish();
		}
	}

	/**
	 * Undoes disableUI on each failure path so the user can retry.
	 */
	private void enableUI() {
		_loginBtn.setEnabled(true);
		_usernameTv.setEnabled(true);
		_passwordTv.setEnabled(true);
		_registerBtn.setEnabled(true);
		_check.setEnabled(true);
	}

	/**
	 * Opens the registration web page in the device's browser through an ACTION_VIEW intent.
	 */
	public void register(View v) {
		String url = "http://shop.example/site/ucp.php?mode=register";
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setData(Uri.parse(url));
		startActivity(i);
	}

	// Dialog di conferma per il download delle immagini di default
	public void confirmDialog() {
		String text = "L'applicazione deve scaricare quasi 100mb per il suo corretto funzionamento, si consiglia una connessione wifi.\nContinuare?";
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(text).setCancelable(false)
				.setPositiveButton("Si", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						// The tasks open their own BaseDB instances; execute returns at once, so
						// this connection is closed while the workers are still running.
						BaseDB db = new BaseDB(getApplicationContext());
						db.open();
						_defaultImages.execute();
						_defaultProduct.execute();
						db.close();
					}
				}).setNegativeButton("No", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						// Declining leaves both workers pending and gives the form back, so the
						// next login reaches this dialog again.
						dialog.cancel();
						enableUI();
					}
				});
		AlertDialog alert = builder.create();
		alert.show();
	}

	public void exitDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("Attenzione\nSe chiudi ora l'applicazione dovrài riscaricare i dati dall'inizio, sei sicuro di voler uscire ?")
				.setCancelable(false)
				.setPositiveButton("Si", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						// cancel(true) interrupts both background threads. Stages whose completion
						// flag was already committed are skipped when the workers run again, so
						// only the unfinished stages restart.
						_defaultImages.cancel(true);
						_defaultProduct.cancel(true);
						finish();
					}
				}).setNegativeButton("No", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});
		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Replaces the status message and fades it in, making the label visible if it was hidden.
	 */
	private void setInfoText(String s) {
		_infoText.setText(s);
		Animation fadeInAnimation = AnimationUtils.loadAnimation(this,
				R.anim.fade_in);
		_infoText.setVisibility(View.VISIBLE);
		_infoText.startAnimation(fadeInAnimation);
	}

	/**
	 * Takes an array of {username, password} pairs, of which only the first pair is used, and
	 * returns the raw SOAP reply string.
	 */
	private class LoginBackgroundWorker extends
			AsyncTask<String[], Void, String> {

		private String URL;
		private String NAMESPACE;
		private final String METHOD_NAME = "mobile_login";
		private String NAMESPACE_LOGIN = "http://www.shop.example/site/";

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			disableUI();
			Toast.makeText(Login.this, "Attendere", Toast.LENGTH_SHORT).show();
		}

		@Override
		protected String doInBackground(String[]... args) {

			Map<String, Object> valueMap = new HashMap<String, Object>();

			// The service base address is committed under "NAMESPACE" before the login call, so it
			// is stored even when the login fails.
			NAMESPACE = "http://203.0.113.10/WebServices/Mobile/";

			SharedPreferences pref = getSharedPreferences(PREFS,Activity.MODE_PRIVATE);
			SharedPreferences.Editor editor = pref.edit();

			Log.v("NAMESPACE_SAVING", NAMESPACE);
			editor.putString("NAMESPACE", NAMESPACE);
			editor.commit();

			String user = args[0][0];
			String pass = args[0][1];
			HashMap<String, Object> params = new HashMap<String, Object>();
			params.put("username", user);
			params.put("password", pass);
			// The endpoint is built from the login namespace, the method name and ".php", the same
			// method name MySoap is given.
			URL = NAMESPACE_LOGIN + METHOD_NAME + ".php";
			Log.v("URL", "Login:" + URL);

			MySoap ms = new MySoap(METHOD_NAME, NAMESPACE_LOGIN, URL, params);

			return ms.executeSoap();
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (result.isEmpty()) { // MySoap risponde "" quando la chiamata fallisce: non è un utente
				Toast.makeText(getApplicationContext(), getString(R.string.NoConnectionError), Toast.LENGTH_LONG).show();
				setInfoText(getString(R.string.NoConnectionError));
				enableUI();
				return;
			}
			// A non-empty reply is taken as the user's guid; loginResult still treats "-1" as a
			// rejected login. The username field was disabled in onPreExecute, so its text is the
			// one that was sent.
			_userID = result;
			loginResult(_usernameTv.getText().toString());
		}
	}

	/**
	 * Runs two stages in order, products then brands. Each stage executes one downloaded SQL
	 * statement per text line and commits its flag only after the whole file has been read.
	 */
	public class GetDefaultProductBackgroundWorker extends AsyncTask<Void, Integer, Void> {

		/**
		 * Total used for the percent and counter labels: create_products sets it to its argument,
		 * and create_brands reads it from the first line of the brand file.
		 */
		private int max = 1;


		private String left_text_prod = "Waiting ...";
		private String left_text_brand = "Waiting ...";
		/**
		 * Never assigned in this class, so the right counters show "num/max".
		 */
		private String right_text = "";
		private String NAMESPACE;
		/**
		 * Chooses which progress group onProgressUpdate draws; create_brands switches it to the
		 * brand group.
		 */
		private boolean isInProduct = true;


		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			SharedPreferences pref=getSharedPreferences(PREFS,Activity.MODE_PRIVATE);
			if(!pref.getBoolean("products",false)) {//è possibile che il task async riparta quindi salvo l'impostazione in cache
				_progressProdotti.setVisibility(View.VISIBLE);
				_percentTv.setVisibility(View.VISIBLE);
				_rightCounter.setVisibility(View.VISIBLE);
				_leftCounter.setVisibility(View.VISIBLE);
				_progressProdotti.setProgress(0);
			}
			if(!pref.getBoolean("brands",false)) {//è possibile che il task async riparta quindi salvo l'impostazione in cache
				_progressBrand.setVisibility(View.VISIBLE);
				_percentTvBrand.setVisibility(View.VISIBLE);
				_rightCounterBrand.setVisibility(View.VISIBLE);
				_leftCounterBrand.setVisibility(View.VISIBLE);
				_progressBrand.setProgress(0);
			}
			disableUI();
			// The service base address is read on the UI thread, before doInBackground builds the
			// file URLs from it.
			NAMESPACE= Utility.getNameSpace(Login.this);

		}
		@Override
		protected Void doInBackground(Void... params) {

			SharedPreferences pref=getSharedPreferences(PREFS,Activity.MODE_PRIVATE);
			// From here on, Back asks for confirmation through exitDialog.
			inDownload=true;
			if(!pref.getBoolean("products",false))//è possibile che il task async riparta quindi salvo l'impostazione in cache
				create_products(1); // 1 = un file di testo

			if(!pref.getBoolean("brands",false))//è possibile che il task async riparta quindi salvo l'impostazione in cache
				create_brands();

			return null;
		}

		/**
		 * The brand label is changed to a waiting message because brands are imported only after
		 * products finish.
		 */
		private void create_products(int m) {
			try {
				max=m;
				URL url = new URL(NAMESPACE+"MobileDefault/default_product.txt");

				left_text_prod = "Create DB Products";
				left_text_brand ="Attendere il completamento dei Prodotti";
				BufferedReader in = new BufferedReader(new InputStreamReader(url.openStream()));

				BaseDB db = new BaseDB(Login.this);
				db.open();
				db.resetProduct();
				int i=0;
				String str;
				// Each line is executed as one SQL statement, and the running line count is
				// published as progress.
				while ((str = in.readLine()) != null) {
					db.execSql(str);
					i++;
					publishProgress(i);
				}
				in.close();
				db.close();

				// Reached only if no IOException was thrown, so a failed download leaves
				// "products" false, and startGoToShopActivity then reports the failure.
				SharedPreferences pref=getSharedPreferences(PREFS,Activity.MODE_PRIVATE);
				SharedPreferences.Editor editor=pref.edit();
				editor.putBoolean("products",true);
				editor.commit();
			} catch (MalformedURLException e){Log.v("DB","ERROR");}
			catch (IOException e) {Log.v("DB","ERROR");}
		}

		private void create_brands() {
			try {
				// Progress from now on goes to the brand bar and labels.
				isInProduct = false;
				URL url = new URL(NAMESPACE+"MobileDefault/default_brand.txt");

				left_text_brand = "Create DB Brands";
				BufferedReader in = new BufferedReader(new InputStreamReader(url.openStream()));
				BaseDB db = new BaseDB(Login.this);
				db.open();
				db.resetBrandCompanies();
				// The first line holds the number of statement lines that follow. For example,
				// with "250" there, the fiftieth statement shows 20% and 50/250.
				max = Integer.parseInt(in.readLine());// reading max
				String str;
				int i=0;
				while ((str = in.readLine()) != null) {
					db.execSql(str);
					i++;
					publishProgress(i);
				}
				in.close();
				db.close();

				SharedPreferences pref=getSharedPreferences(PREFS,Activity.MODE_PRIVATE);
				SharedPreferences.Editor editor=pref.edit();
				editor.putBoolean("brands",true);
				editor.commit();
			} catch (MalformedURLException e){Log.v("DB","ERROR");}
			catch (IOException e) {Log.v("DB","ERROR");}
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			SharedPreferences pref = getSharedPreferences(PREFS,Activity.MODE_PRIVATE);
			SharedPreferences.Editor editor = pref.edit();
			// Clears the refresh request read in onCreate, so the next launch does not fetch the
			// data again.
			editor.putBoolean("updateProducts", true);
			editor.putBoolean("updateBrands",true);
			editor.commit();

			// Both workers finish on the UI thread, so only one of them moves on: this one
			// proceeds if the image worker never started or has already finished, and otherwise
			// the image worker's own onPostExecute does it.
			if(_defaultImages.getStatus()== Status.PENDING ||_defaultImages.getStatus()== Status.FINISHED)
			startGoToShopActivity();
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			int num = values[0];

			// Integer percent, guarded against a zero total: num 50 of max 250 gives 5000 / 250 =
			// 20.
			int perc = 0;
			if(max != 0)
				perc = (num * 100) / max;

			if(isInProduct) {
				_progressProdotti.setMax(max);
				_percentTv.setText(perc + "%");
				_progressProdotti.setProgress(num);

				if (right_text.isEmpty())
					_rightCounter.setText(num + "/" + max);
				else
					_rightCounter.setText(right_text);

					_leftCounter.setText(left_text_prod);
			} else {
				_progressBrand.setMax(max);
				_percentTvBrand.setText(perc + "%");
				_progressBrand.setProgress(num);

				if (right_text.isEmpty())
					_rightCounterBrand.setText(num + "/" + max);
				else
					_rightCounterBrand.setText(right_text);

					_leftCounterBrand.setText(left_text_brand);

			}
		}

	}

	/**
	 * Downloads one image archive to the chosen storage, then unpacks it there. Each stage commits
	 * its own flag, so a finished download is not repeated when only the unzip failed.
	 */
	public class GetZipFileBackgroundWorker extends AsyncTask<Void, Integer, Void> {
		/**
		 * Holds whole megabytes during the download and the number of zip entries during
		 * unzipping.
		 */
		private int max;
		private String _location, _zipFile;
		private String left_text, right_text;
		private boolean isDownloading = true;
		/**
		 * False when neither storage area has enough room; doInBackground then does nothing.
		 */
		private boolean _canDownload;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			left_text = "Waiting ...";
			right_text = "";
			// Resets the labels so a new instance starts from the waiting state.
			max = 1;

			// progressbar settings
			SharedPreferences pref=getSharedPreferences(PREFS,Activity.MODE_PRIVATE);
			if(!pref.getBoolean("zip_completed",false)){ //è possibile che il task async riparta quindi salvo l'impostazione in cache
				_progressDownload.setVisibility(View.VISIBLE);
				_percentTvDownload.setVisibility(View.VISIBLE);
				_rightCounterDownload.setVisibility(View.VISIBLE);
				_leftCounterDownload.setVisibility(View.VISIBLE);
				_progressDownload.setProgress(0);
			}
			if(!pref.getBoolean("unzip_completed",false)) {
				_progressUnzipping.setVisibility(View.VISIBLE);
				_percentTvUnzipping.setVisibility(View.VISIBLE);
				_rightCounterUnzipping.setVisibility(View.VISIBLE);
				_leftCounterUnzipping.setVisibility(View.VISIBLE);
				_progressUnzipping.setProgress(0);
			}
			// spazio libero sulla memory card, altrimenti memoria del telefono
			if (Utility.getExternalAvailableSpace() >= 250) {
				_location = Environment.getExternalStorageDirectory()
						+ "/ShoppingList/";
				_zipFile = _location + "100_gif.zip";
				_canDownload = true;
			} else if (Utility.getInternalAvailableSpace() >= 250) {
				File f =  getDir("ShoppingList",MODE_PRIVATE);
				_location =  f.getPath() + "/";
				Log.v("location",_location);
				_zipFile = _location + "100_gif.zip";
				_canDownload = true;
				new AlertDialog.Builder(Login.this)
						.setTitle("Attenzione")
						.setMessage(
								"Non hai abbastanza memoria nella memory card, "
										+ "l'applicazione verrà installata nella memoria del telefono")
						.setPositiveButton("Ok",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
														int which) {
										dialog.dismiss();
									}
								}).show();
			} else {
				_location = "-1";
				new AlertDialog.Builder(Login.this)
						.setTitle("Attenzione")
						.setMessage(
								"Il dispositivo non dispone di abbastanza memoria, "
										+ "l'applicazione verrà eseguita senza l'utilizzo delle immagini delle aziende/brand")
						.show();
				_canDownload = false;
			}

			// The chosen location is committed so startGoToShopActivity can tell "no storage"
			// ("-1") apart from an unzip that has not finished.
			SharedPreferences.Editor editor = pref.edit();
			editor.putString("location",_location);
			editor.commit();
		}

		@Override
		protected Void doInBackground(Void... params) {
			SharedPreferences pref=getSharedPreferences(PREFS,Activity.MODE_PRIVATE);

			Log.v("verboseeeeee","true:true can:"+_canDownload+" zip_com:"+pref.getBoolean("zip_completed",false));
			// The unzip runs only when "zip_completed" is true, so a failed download also skips
			// the unzip, while an earlier failed unzip is retried from the saved archive.
			if (_canDownload) {
				if(!pref.getBoolean("zip_completed",false)) {

					inDownload=true;
					download();
				}
				try {//è possibile che il task async riparta quindi salvo l'impostazione in cache
					if(pref.getBoolean("zip_completed",false)&&!pref.getBoolean("unzip_completed",false))
						unzip(_zipFile, _location);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			return null;
		}

		/**
		 * Switches the progress to the unzip group and extracts every entry under location. The
		 * done flag is committed and the archive deleted only after the last entry.
		 */
		public void unzip(String zipFile, String location) throws IOException {
			right_text = "";
			left_text = "Waiting...";
			isDownloading = false;
			int size;
			int buffer_size = 1024;
			byte[] buffer = new byte[buffer_size];
			try {

				int i = 0;
				File f = new File(location);
				if (!f.isDirectory()) {
					f.mkdirs();
				}

				// The archive is opened once just to count its entries for the progress total,
				// then read again as a stream.
				ZipFile z = new ZipFile(_zipFile);
				max = z.size();
				z.close();

				ZipInputStream zin = new ZipInputStream(new BufferedInputStream(
						new FileInputStream(zipFile), buffer_size));

				try {
					ZipEntry ze = null;
					while ((ze = zin.getNextEntry()) != null) {
						String path = location + ze.getName();

						// Entries whose resolved path falls outside the target folder are skipped,
						// not extracted.
						if (!isInsideLocation(location, path)) {
							zin.closeEntry();
							continue;
						}

						if (ze.isDirectory()) {
							File unzipFile = new File(path);
							if (!unzipFile.isDirectory()) {
								unzipFile.mkdirs();
							}
						} else {
							// Existing files are overwritten, since append is false.
							FileOutputStream fout = new FileOutputStream(path,
									false);
							BufferedOutputStream bufferOut = new BufferedOutputStream(
									fout, buffer_size);
							try {
								while ((size = zin.read(buffer, 0, buffer_size)) != -1) {
									bufferOut.write(buffer, 0, size);
								}
								// Progress counts file entries only and is published before the
								// increment, so the first extracted file reports 0.
								publishProgress(i);
								i++;
								zin.closeEntry();
							} finally {
								bufferOut.flush();
								bufferOut.close();
							}
						}
					}
					// An exception before this point leaves "unzip_completed" false and keeps the
					// archive, so a later run unzips again without downloading.
					SharedPreferences pref=getSharedPreferences(PREFS,Activity.MODE_PRIVATE);
					SharedPreferences.Editor editor=pref.edit();
					editor.putBoolean("unzip_completed",true);
					editor.commit();

					new File(_zipFile).delete();

				} finally {
					zin.close();
				}
			} catch (Exception e) {
				Log.e("Unzip", "Unzip exception", e);
			}
		}

		private boolean isInsideLocation(String location, String path) throws IOException {
			// Appending "x" and taking the parent gives the canonical folder whether or not
			// location ends in a separator.
			File base = new File(location + "x").getCanonicalFile().getParentFile();
			String target = new File(path).getCanonicalPath();
			String basePath = base.getPath();
			// The trailing separator stops a sibling such as "/a/ShoppingList2" from matching the
			// base "/a/ShoppingList/". An entry named "../x.gif" resolves above the base and
			// returns false.
			if (!basePath.endsWith(File.separator))
				basePath = basePath + File.separator;
			return target.startsWith(basePath);
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			SharedPreferences pref=getSharedPreferences(PREFS,Activity.MODE_PRIVATE);
			SharedPreferences.Editor editor=pref.edit();
			editor.putBoolean("updateImages", true);
			editor.commit();

			// Mirrors the product worker: it moves on only if the product worker is pending or
			// finished.
			if(_defaultProduct.getStatus()== Status.PENDING || _defaultProduct.getStatus()== Status.FINISHED)
				startGoToShopActivity();
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			int num = values[0];
			// During the download, num and max are megabytes and right_text carries the exact
			// "12.34/95Mb" text. During unzipping, right_text is empty, so the counter shows
			// entries done over the total.
			if (isDownloading) {
				int perc = 0;
				if(max != 0)
					perc = (num * 100) / max;

				_progressDownload.setMax(max);
				_percentTvDownload.setText(perc + "%");
				_progressDownload.setProgress(num);
				if (right_text.isEmpty())
					_rightCounterDownload.setText(num + "/" + max);
				else
					_rightCounterDownload.setText(right_text);

				_leftCounterDownload.setText(left_text);

			} else {
				int perc = 0;
				if(max != 0)
					perc = (num * 100) / max;

				_progressUnzipping.setMax(max);
				_percentTvUnzipping.setText(perc + "%");
				_progressUnzipping.setProgress(num);
				if (right_text.isEmpty())
					_rightCounterUnzipping.setText(num + "/" + max);
				else
					_rightCounterUnzipping.setText(right_text);

				_leftCounterUnzipping.setText(left_text);

			}
		}

		public void download() {
			try {
				URL url;

				url = new URL(
						"http://203.0.113.10/MoMoSy12/upload_image/100_gif.zip");

				new File(_location).mkdirs();
				URLConnection connection = url.openConnection();
			    // The two-second connect timeout applies to this connection, which is used to read
			    // the content length.
			    connection.setConnectTimeout(2000);
				connection.connect();
				
				int mb = 1024 * 1024;
				// Whole megabytes by integer division: 99,614,720 bytes gives 95. An unknown
				// length of -1 gives 0, and the percent guard then shows 0%.
				max = connection.getContentLength() / mb;
				Log.v("max","max:"+max);
				left_text = "Download img.zip";
				// Stream in sola lettura dell'url
				InputStream input = new BufferedInputStream(url.openStream());
				// stream che crea il file
				OutputStream output = new FileOutputStream(_zipFile);

				byte data[] = new byte[2048];
				// grand totale dei bytes letti/scrittura
				float c;
				int total = 0;
				int count;
				// finchè ci sono dei bytes da leggere
				while ((count = input.read(data)) != -1) {
					total += count;
					// A running total in megabytes: 5,242,880 bytes gives 5.00, and the integer
					// part 5 is published.
					c = (float) total / mb;
					right_text = String.format("%.2f", c) + "/" + max + "Mb";
					//Update della progress bar e delle informazioni
					publishProgress((int) c);

					// scrivo inelrendo il file con i bytes della lettura
					output.write(data, 0, count);
				}

				// Publishes the total once more so the bar ends full even when the last partial
				// megabyte was truncated.
				publishProgress(max);
				output.flush();
				output.close();
				input.close();

				// Set only if the whole stream was copied without an exception; otherwise the
				// error is logged and the flag stays false.
				SharedPreferences pref=getSharedPreferences(PREFS,Activity.MODE_PRIVATE);
				SharedPreferences.Editor editor=pref.edit();
				editor.putBoolean("zip_completed",true);
				editor.commit();

			} catch (Exception e) {
				Log.v("Errore","error:"+e.getMessage());
			}

		}
	}

	private void startGoToShopActivity(){
		SharedPreferences pref = getSharedPreferences(PREFS,Activity.MODE_PRIVATE);
		// Una parte non scaricata (rete o file in errore) lascia l'utente qui, a riprovare
		if(!pref.getBoolean("products",false)||!pref.getBoolean("brands",false)
				||(!pref.getBoolean("unzip_completed",false)&&!pref.getString("location","-1").equals("-1"))) {
			// Fresh workers replace the used ones, which cannot be executed again, and Back
			// returns to its normal behaviour.
			inDownload=false;
			_defaultProduct = new GetDefaultProductBackgroundWorker();
			_defaultImages = new GetZipFileBackgroundWorker();
			Toast.makeText(getApplicationContext(),getString(R.string.NoConnectionError),Toast.LENGTH_LONG).show();
			enableUI();
			return;
		}
		SharedPreferences.Editor editor=pref.edit();
		// First setup is marked finished and the guid is saved only here, after every required
		// stage has succeeded.
		editor.putBoolean("firstLogin", false);
		editor.putString("guid", _userID);
		editor.commit();

		// Reached only when all stages succeeded; the value returned by getVersionDBTemp is passed
		// to setVersionDB at this point.
		Utility.setVersionDB(this,Utility.getVersionDBTemp(this));

		Intent goToShopIntent = new Intent(this,GoToShopActivity.class);
		startActivity(goToShopIntent);
		finish();
	}
}
