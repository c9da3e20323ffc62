/*
 * Lets the user pick a brand in one category and link a product to it. onCreate picks one of three
 * modes from the intent extras: companies already saved locally, with a search bar; a competitors
 * list downloaded by ShowCompetitorsBackgroundWorker; or an immediate remote search for the
 * "toSearch" extra. Searches run in FinderBackgroundWorker, and each result list is put in a new
 * Adapter_SimpleList that is also given the done button. On done, the product is linked at once if
 * the chosen company is stored, or after SaverBackgroundWorker downloads and stores it. A network
 * location listener and the two toggles set _position and _yourLocation, which the workers read
 * when building requests, and all workers share one _progressDialog.
 */
package mobile.sixthContinent.goToShopping;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;
import android.widget.ToggleButton;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import mobile.sixthContinent.R;
import mobile.sixthContinent.common.Adapter_SimpleList;
import mobile.sixthContinent.common.BaseDB;
import mobile.sixthContinent.common.Brand;
import mobile.sixthContinent.common.Company;
import mobile.sixthContinent.common.MySoap;
import mobile.sixthContinent.common.Utility;

public class Finder extends Activity {

	/**
	 * List currently shown after a remote search or a competitors load; each worker replaces it on
	 * its background thread.
	 */
	public ArrayList<Brand> 	_brands;
	/**
	 * Holds the locally saved companies read in onCreate; FinderBackgroundWorker passes it to
	 * Utility.parseXml, replaces it with element 4 of the result and appends it after the search
	 * results.
	 */
	public ArrayList<Brand> 	_brandsSujjest;
	public ArrayList<Bitmap> 	_logosSujjest;
	public ListView				_listView;
	public Button 				_doneButton;
	public String				MOCK			= "<brands><brand><id>22</id><name> barilla</name><rating>52</rating><category>1</category><logo_url>http://203.0.113.10/MoMoSy11/upload_image/Diet%20Pepsi.png</logo_url><idAzienda>3124</idAzienda></brand><brand><id>21</id><name>garofalo</name><rating>30.4</rating><category>1</category><logo_url>http://203.0.113.10/MoMoSy11/upload_image/Pepsi.png</logo_url><idAzienda>3124</idAzienda></brand></brands>";
	private Adapter_SimpleList 	_adapter;
	/**
	 * Category from the "category" extra, 0 when absent; sent with every search and used as the
	 * category when saving a company and its brands.
	 */
	private int 				_category;
	private BaseDB 				_db;
	private boolean				_showCompetitorsCall;
	private ToggleButton 		_leftToggle;
	private ToggleButton 		_rightToggle;
	private ProgressDialog   	_progressDialog;
	/**
	 * Uppercased country name of the last geocoded fix; null until a fix resolves or after
	 * geocoding fails. When non-null it is sent as "location" by both search workers.
	 */
	private String				_position		= null;
	/**
	 * Set by the toggles: true after rightButton, and the workers then send -1 instead of the user
	 * id.
	 */
	private boolean				_yourLocation	= false;
	/**
	 * Registered in getLocation and removed in onDestroy.
	 */
	private LocationListener	_locationListener;

	/**
	 * Product that updateProduct links; a non-empty value makes the action-bar done button
	 * visible.
	 */
	String _productId;
	/**
	 * Text from the "toSearch" extra; when non-null it overrides the other two modes and starts a
	 * search at once.
	 */
	String _generalBrand;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.simple_list);
		// Location updates are requested before anything else, so a position may already be known
		// by the time the user searches.
		getLocation();

		_category 				= getIntent().getIntExtra("category", 0);
		_productId 				= getIntent().getStringExtra("id");
		_showCompetitorsCall 	= getIntent().getBooleanExtra("showCompetitors", false);
		_generalBrand 			= getIntent().getStringExtra("toSearch");


		// Must follow the extras above, because setActionsBar decides the done button's visibility
		// from _productId, _showCompetitorsCall and _generalBrand.
		setActionsBar();

		_doneButton = (Button)findViewById(R.id.action_bar_btn);
		_doneButton.setBackgroundResource(R.drawable.btn_black);
		// Starts disabled; each adapter built in this class is handed this button, and
		// search(EditText) disables it again whenever new results are requested.
		_doneButton.setEnabled(false);
			_listView = (ListView)findViewById(R.id.brand_search_list);
		_brandsSujjest = new ArrayList<Brand>();
		_progressDialog = new ProgressDialog(this);

		_db = new BaseDB(this);
		_db.open();

		SharedPreferences sp = getSharedPreferences("PREFS", MODE_PRIVATE);
		// Directory prefix joined to each stored icon path below, so Brand receives a full file
		// path.
		String storage_path = sp.getString("location", "");

		//mostro le aziende salvate della categoria
		if(_showCompetitorsCall==false && _generalBrand == null){
			// Columns are looked up by name, so the query must return _id, companyName, rating,
			// companyCatogery and companyPathIcon.
			Cursor cursor = _db.getCompanyByCat(_category);
			startManagingCursor(cursor);
			while(cursor.moveToNext()){
				int id = cursor.getInt(cursor.getColumnIndex ("_id"));
				String name = cursor.getString(cursor.getColumnIndex("companyName"));
				float rating = cursor.getFloat(cursor.getColumnIndex("rating"));
				int cat = cursor.getInt(cursor.getColumnIndex("companyCatogery"));
				String logo_url = cursor.getString(cursor.getColumnIndex("companyPathIcon"));
				// Company id 0 marks the brand as its own company: updateProduct and top_btn_dx
				// then use the brand id where a company id is needed.
				_brandsSujjest.add(new Brand(id, name, cat, rating,storage_path + logo_url,0));
			}
			// Same ordering that is applied to search and competitor results, so all modes list
			// brands alike.
			_brandsSujjest = Utility.brandPiramidOrder(_brandsSujjest);
			_adapter = new Adapter_SimpleList(this, R.layout.simple_list_item,_brandsSujjest,_doneButton,_productId);
			_listView.setAdapter(_adapter);

			// The count is read before the cursor is closed below; with no saved company the list
			// is hidden and the empty text shown instead.
			if(cursor.getCount() == 0){
				((TextView)findViewById(R.id.brand_search_no_item)).setVisibility(View.VISIBLE);
				((TextView)findViewById(R.id.brand_search_no_item)).setText("Nessun Brand ");
				_listView.setVisibility(View.GONE);
			}else{
				((TextView)findViewById(R.id.brand_search_no_item)).setVisibility(View.GONE);
				_listView.setVisibility(View.VISIBLE);
			}

			// Releases the activity's management of the cursor before closing it, so the activity
			// does not act on a closed cursor later.
			stopManagingCursor(cursor);
			cursor.close();

			final EditText tView = (EditText) findViewById(R.id.brand_search_text_search);
			ImageButton iButton =(ImageButton) findViewById(R.id.brand_search_button);

			// The button and the keyboard's search action both go through search(EditText), so
			// both read the current field text.
			iButton.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					search(tView);										
				}
			});
			tView.setOnEditorActionListener(new OnEditorActionListener() {     
				public boolean onEditorAction(TextView v, int actionId,     
						KeyEvent event) {     
					if(actionId == EditorInfo.IME_ACTION_SEARCH){
						search(tView);      
					}  
					// Returning false leaves the editor's default handling of the action in place.
					return false;     
				}     
			});
		}else if(_showCompetitorsCall==true && _generalBrand == null){
			LinearLayout l = (LinearLayout)findViewById(R.id.search_bar);
			l.setVisibility(View.GONE);
			ShowCompetitorsBackgroundWorker showCompetitorsBackgroundWorker = new ShowCompetitorsBackgroundWorker();
			showCompetitorsBackgroundWorker.execute(_productId+"-"+_category);
		} else{		//cerco tramite azione

			// Searches the extra directly, without touching the text field.
			search(_generalBrand);
		}							

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs after onCreate and on every return to the screen; a view keeps one click listener
		// and one editor-action listener, so these replace the ones set before.
		final EditText tView = (EditText) findViewById(R.id.brand_search_text_search);
		ImageButton iButton =(ImageButton) findViewById(R.id.brand_search_button);

		iButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				search(tView);										
			}
		});
		tView.setOnEditorActionListener(new OnEditorActionListener() {     
			public boolean onEditorAction(TextView v, int actionId,     
					KeyEvent event) {     
				if(actionId == EditorInfo.IME_ACTION_SEARCH){
					search(tView);      
				}  
				return false;     
			}     
		});
	}

	/**
	 * Takes a View so it can serve as a click handler; it reads the search field and hands it to
	 * search(EditText).
	 */
	public void search(View v){
		EditText tView = (EditText) findViewById(R.id.brand_search_text_search);
		search(tView);
	}	


	/**
	 * Checks connectivity first, then non-empty text, and toasts a different message for each
	 * failure. The parameter list is positional and read by index in FinderBackgroundWorker: text,
	 * the constant 1 sent as "test", then category.
	 */
	private void search(EditText tView) {

		if(Utility.isOnline(this)){
			String toSearch = tView.getText().toString();
			if(!toSearch.isEmpty()){
				ArrayList<Object> param = new ArrayList<Object>();
				param.add(toSearch);
				param.add(1);
				param.add(_category);
				FinderBackgroundWorker finder = new FinderBackgroundWorker();
				finder.execute(param);
				// The old selection no longer applies once new results are requested, so done is
				// disabled until a new choice.
				_doneButton.setEnabled(false);
				_doneButton.setBackgroundResource(R.drawable.btn_black);
			}else{
				Toast.makeText(this, getString(R.string.ErrorSearchBrand), Toast.LENGTH_SHORT).show();
			}
		}else{
			Toast.makeText(this, getString(R.string.NoConnectionError), Toast.LENGTH_LONG).show();
		}
	}

	public void deleteText(View v){
		EditText text = (EditText) findViewById(R.id.brand_search_text_search);
		text.setText("");
	}


	/**
	 * Same request as search(EditText) but from a given string and without resetting the done
	 * button; onCreate calls it only when _generalBrand is non-null.
	 */
	private void search(String toSearch) {

		if(Utility.isOnline(this)){
			if(!toSearch.isEmpty()){
				ArrayList<Object> param = new ArrayList<Object>();
				param.add(toSearch);
				param.add(1);
				param.add(_category);
				FinderBackgroundWorker finder = new FinderBackgroundWorker();
				finder.execute(param);
			}else{
				Toast.makeText(this, getString(R.string.ErrorSearchBrand), Toast.LENGTH_SHORT).show();
			}
		}else{
			Toast.makeText(this, getString(R.string.NoConnectionError), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Sets the title from the "sectionName" extra or a default. The done button is labelled only
	 * when there is something to confirm (a product id, competitors mode or a given search);
	 * otherwise it is hidden. The left toggle starts checked, matching _yourLocation false.
	 */
	private void setActionsBar(){
		Button topSX = (Button)findViewById(R.id.action_bar_back);
		topSX.setText(getResources().getString(R.string.Back));

		String name = getIntent().getStringExtra("sectionName");
		if(name == null){
			TextView tv = (TextView)findViewById(R.id.action_bar_name);
			tv.setText(getResources().getString(R.string.SearchBrand));
		}else{
			TextView tv = (TextView)findViewById(R.id.action_bar_name);
			tv.setText(name);
		}
		if ((_productId != null && _productId.isEmpty()==false) || _showCompetitorsCall==true || _generalBrand!=null){
			Button topDX = (Button)findViewById(R.id.action_bar_btn);
			topDX.setText(getResources().getString(R.string.Done));
		} else{
			Button topDX = (Button)findViewById(R.id.action_bar_btn);
			topDX.setVisibility(View.INVISIBLE);
		}

		_leftToggle = (ToggleButton) findViewById(R.id.action_bar_bottom_2btn_left);
		_rightToggle = (ToggleButton) findViewById(R.id.action_bar_bottom_2btn_right);
		_leftToggle.setChecked(true);

	}

	/**
	 * Keeps exactly one toggle on: tapping left turns right off, and tapping left when it was
	 * already on re-checks it after the ToggleButton flipped it off.
	 */
	public void leftButton(View v){
		if(_rightToggle.isChecked()){
			_rightToggle.setChecked(false);
		}else{
			_leftToggle.setChecked(true);
		}
		_yourLocation = false;
	}

	/**
	 * Mirror of leftButton; warns that a position is still being acquired when no country is known
	 * yet.
	 */
	public void rightButton(View v){
		if(_leftToggle.isChecked()){
			_leftToggle.setChecked(false);
		}else{
			_rightToggle.setChecked(true);
		}
		_yourLocation = true;
		
		if(_position == null)
			Toast.makeText(this, "Acquisisco Posizione", Toast.LENGTH_SHORT).show();
	}

	public void top_btn_sx(View v){
		closeActivity();
	}

	/**
	 * Needs a brand selected in the current adapter; offline, nothing is saved and only a toast is
	 * shown.
	 */
	public void top_btn_dx(View v){
		if(Utility.isOnline(this)){
			// If the selected brand's company is already saved for that category, the product is
			// linked at once. Otherwise SaverBackgroundWorker downloads and stores it first, then
			// links and closes. As in the workers, a company id of -1 or 0 makes the brand its own
			// company.
			boolean alreadiInList=_db.existCompany(_adapter.getBrand().getCompanyId() == -1 || _adapter.getBrand().getCompanyId() == 0 ? _adapter.getBrand().getId() : _adapter.getBrand().getCompanyId(),_adapter.getBrand().getCategory());
			// SaverBackgroundWorker both links the product and closes the activity when it
			// finishes.
			if(alreadiInList==false)
				new SaverBackgroundWorker().execute(_adapter.getBrand());
			else{
				updateProduct();
				closeActivity();
			}
		}else{
			Toast.makeText(this, getString(R.string.NoConnectionError), Toast.LENGTH_LONG).show();
		}
	}

	@Override
	protected void onDestroy() {
		((LocationManager)getSystemService(LOCATION_SERVICE)).removeUpdates(_locationListener);
		_db.close();
		super.onDestroy();
	}


	public void closeActivity(){
		finish();
	}

	/**
	 * attacco prodotto al brand selezionato
	 */
	public void updateProduct(){
		Brand b = _adapter.getBrand();
		Log.v("xxx", "bId:" + b.getId() + " cId:" +b.getCompanyId());	
		// Brand 7 with company 0 gives addBrandToProduct(product, 0, 7); brand 7 with company 40
		// gives addBrandToProduct(product, 7, 40).
		if(b.getCompanyId() == -1 || b.getCompanyId() == 0)
			_db.addBrandToProduct(_productId, 0,b.getId());
		else
			_db.addBrandToProduct(_productId, b.getId(),b.getCompanyId());

	}
	
	/**
	 * Uses the network provider with minimum time and distance 0, so every update is delivered;
	 * each fix is reverse-geocoded to at most one address.
	 */
	private void getLocation(){
		LocationManager locationManager = (LocationManager)this.getSystemService(LOCATION_SERVICE);
		_locationListener = new LocationListener() {
			public void onLocationChanged(Location location) {
				List<Address> addresses = null;
				Locale locale = new Locale("en", "IT");
				Geocoder geocoder = new Geocoder(Finder.this, locale);
				String countryName;
				try {
					// An IOException leaves addresses null, which the next block handles.
					addresses = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
				} catch (IOException e) {
					e.printStackTrace();
				}
				
				// A null list, an empty list or a missing country name all throw here; each case
				// clears _position and shows a toast, so a stale country is never kept.
				try{
					countryName = addresses.get(0).getCountryName();
					_position = countryName.toUpperCase();
				}catch (Exception e) {
					_position = null;
					Toast.makeText(Finder.this, "Impossibile acquisire posizione", Toast.LENGTH_SHORT).show();
				}
			}
			public void onProviderDisabled(String provider) {
			}
			public void onProviderEnabled(String provider) {
			}
			public void onStatusChanged(String provider, int status, Bundle extras) {
			}
		};
		locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, _locationListener); /*Get using a WiFi or mobile network*/
	}

	/**
	 * Runs a remote brand search; the parameter list carries text, test flag and category in that
	 * order.
	 */
	private class FinderBackgroundWorker extends AsyncTask <ArrayList<Object>, Void, ArrayList<Brand> >{

		private final String 	METHOD_NAME = "mobile_azienda_search";

		private String NAMESPACE;
		private String URL;
		private String _user;
		private ArrayList<Brand> _doubles;
		private String toSearch;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			NAMESPACE 	= Utility.getNameSpace(Finder.this);
			_user 		= Utility.getUser(Finder.this);
			// Endpoint is the namespace followed by the method name and ".php".
			URL 		= NAMESPACE + METHOD_NAME + ".php";
			Log.v("NAMESPACE", URL);

			_progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			_progressDialog.setTitle("Loading... ");
			_progressDialog.setCancelable(false);
			_progressDialog.setMessage("Download brands information");
			_progressDialog .setIndeterminate(true);
			_progressDialog.show();		
		}

		@Override
		protected ArrayList<Brand> doInBackground (ArrayList<Object>... params) {
			HashMap<String, Object> p = new HashMap<String, Object>();

			toSearch = (String) params[0].get(0);
			p.put("string", toSearch);
			p.put("test", params[0].get(1));
			p.put("category", params[0].get(2));
			// With "your location" chosen the request sends -1 in place of the user id.
			if(_yourLocation==true){
				p.put("id", -1);
			}else{
				p.put("id", _user);
			}
			if(_position!=null){
				p.put("location", _position);
			}
			Log.v("sss", p.toString());
			MySoap ms = new MySoap (METHOD_NAME, NAMESPACE, URL, p);
			String xmlUrl = ms.executeSoap();
			// Index 1 of the parsed result holds the brands found and index 4 the suggestions,
			// which replace _brandsSujjest.
			Object objects[] = Utility.parseXml(xmlUrl, _brandsSujjest);
			_brandsSujjest = (ArrayList<Brand>) objects[4];
			_brands = (ArrayList<Brand>)objects[1];
			_brands = Utility.brandPiramidOrder(_brands);
			_progressDialog.setIndeterminate(false);
			_progressDialog.setMax(_brands.size());
			int i=0;
			// The progress bar only counts through the results; no work is done per brand.
			for (Brand brand : _brands) {
				i++;
				_progressDialog.setProgress(i);
			}
			return _brands;
		}

		@Override
		protected void onPostExecute(ArrayList<Brand> result) {
			super.onPostExecute(result);

			_progressDialog.dismiss();

			// The not-found toast depends on the search results alone; suggestions are appended
			// afterwards, so the list can still show items after the toast.
			if(_brands.isEmpty())
				Toast.makeText(Finder.this, getString(R.string.BrandNotFound) + " " + "\"" + toSearch + "\"", Toast.LENGTH_SHORT).show();

			_brands.addAll(_brandsSujjest);

			if(_brands.isEmpty() ){
				((TextView)findViewById(R.id.brand_search_no_item)).setVisibility(View.VISIBLE);
				((TextView)findViewById(R.id.brand_search_no_item)).setText("Nessun Brand");
				_listView.setVisibility(View.GONE);
			}else{
				((TextView)findViewById(R.id.brand_search_no_item)).setVisibility(View.GONE);
				_listView.setVisibility(View.VISIBLE);
			}

			_adapter = new Adapter_SimpleList(Finder.this, R.layout.simple_list_item,_brands,_doneButton,_productId);
			_listView.setAdapter(_adapter);
		}


	}

	/**
	 * Fetches a company's details and opens CI with the raw response in the "data" extra.
	 */
	public class LoadInfoBackgroundWorker extends AsyncTask<Brand, Void, String>{

		private final String 	METHOD_NAME = "mobile_CI_azienda";


		private String NAMESPACE;
		private String URL;
		private Brand currentBrand;


		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			SharedPreferences sp = Finder.this.getSharedPreferences("PREFS", MODE_PRIVATE);
			// Falls back to "-1" when no namespace preference is stored.
			NAMESPACE = sp.getString("NAMESPACE", "-1");
			URL = NAMESPACE + METHOD_NAME + ".php";

			_progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			_progressDialog.setTitle("Waiting... ");
			_progressDialog .setCancelable(false);
			_progressDialog .setMessage("Download competitors informations");
			_progressDialog .setIndeterminate(true);
			_progressDialog.show();
		}

		@Override
		protected String doInBackground (Brand... brand) {
			currentBrand = brand[0];

			HashMap<String, Object> p = new HashMap<String, Object>();
			// As elsewhere, a company id of -1 or 0 means the brand is its own company and its own
			// id is sent.
			if(currentBrand.getCompanyId() == -1 || currentBrand.getCompanyId() == 0)
				p.put("id", currentBrand.getId());
			else
				p.put("id", currentBrand.getCompanyId());	
			p.put("eur", 0);
			p.put("categoria",currentBrand.getCategory());
			MySoap ms = new MySoap (METHOD_NAME, NAMESPACE, URL, p);
			return ms.executeSoap();
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			_progressDialog.dismiss();

			final Intent intent = new Intent(Finder.this,CI.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			Log.v("debug", "companyID:" + currentBrand.getCompanyId() + " brandID:" + currentBrand.getId());
			if(currentBrand.getCompanyId() == -1 || currentBrand.getCompanyId() == 0){
				intent.putExtra("id", 		""+ currentBrand.getId());			
			}else{
				intent.putExtra("id", 		""+ currentBrand.getCompanyId());
			}
			intent.putExtra("name", 	currentBrand.getName());
			intent.putExtra("category",	currentBrand.getCategory());
			intent.putExtra("data", 	result);


			startActivity(intent);

		}

	}

	/**
	 * Downloads the chosen company and its brands, stores them with their logos, links the product
	 * and closes the activity.
	 */
	private class SaverBackgroundWorker extends AsyncTask<Brand, Void, Void>{

		private final String 	METHOD_NAME = "mobile_get_azienda";
		private String NAMESPACE;
		private String URL;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			SharedPreferences sp = getSharedPreferences("PREFS", MODE_PRIVATE);
			NAMESPACE = sp.getString("NAMESPACE", "-1");
			URL = NAMESPACE + METHOD_NAME + ".php";

			_progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			_progressDialog.setTitle("Loading... ");
			_progressDialog .setCancelable(false);
			_progressDialog .setMessage("Download " + _adapter.getBrand().getName() + " informations");
			_progressDialog .setIndeterminate(true);
			_progressDialog.show();
		}

		@Override
		protected Void doInBackground(Brand... param) {
			Brand bb = param[0];

			HashMap<String, Object> p = new HashMap<String, Object>();
			if(bb.getCompanyId() == -1 || bb.getCompanyId() == 0)
				p.put("id", bb.getId());
			else
				p.put("id", bb.getCompanyId());
			p.put("android", 1);
			p.put("categoria", bb.getCategory());
			Log.v("saver", "soap:" + p.toString());
			MySoap ms = new MySoap (METHOD_NAME, NAMESPACE, URL, p);
			String xmlPath = ms.executeSoap();		
			Object ob[] = Utility.parseXml(xmlPath, null);
			Company _company = (Company)ob[0];
			ArrayList<Brand> _brands = (ArrayList<Brand>)ob[1];
			if(_db.existCompany(_company.getId(), bb.getCategory())==false){
				// The logo file is named after the company id; a failed save is stored as an empty
				// path rather than null.
				String path =Utility.saveImage(Utility.loadBitmapFromUrl(_company.getLogoUrl()),""+_company.getId());
				if(path == null)
					path = "";
				_db.insertCompany(_company.getId(), _company.getName(), path, _company.getLogoUrl(), bb.getCategory(), _company.getRating());

				// Counting from 1 makes the bar reach the brand count on the last brand.
				int i=1;
				_progressDialog.setIndeterminate(false);
				_progressDialog.setMax(_brands.size());
				_progressDialog.setProgress(0);
				Log.v("xxx", "size:" + _brands.size());
				for(Brand b : _brands){
					String path1 = "";
					_progressDialog.setProgress(i);
					// A brand logo is fetched only when its URL is non-empty and not "-1";
					// otherwise the path stays empty.
					if(b.getLogoUrl().isEmpty()==false && b.getLogoUrl().compareToIgnoreCase("-1")!=0)
						path1 = Utility.saveImage(Utility.loadBitmapFromUrl(b.getLogoUrl()), b.getName());
					if(path1 == null)
						path1 = "";					
					_db.insertBrand(b.getId(), b.getName(), path1,b.getLogoUrl(), bb.getCategory(), b.getCompanyId());
					i++;
				}
			}
			// Links using the adapter's selected brand, the same one top_btn_dx passed in.
			updateProduct();			
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			_progressDialog.dismiss();

			// Closes only after the dialog is dismissed and the product is linked.
			closeActivity();
		}

	}

	/**
	 * Loads a product's competitors from the server and shows them as brands in place of the
	 * search results.
	 */
	private class ShowCompetitorsBackgroundWorker extends AsyncTask <String, Void, ArrayList<Brand> >{


		private final String 	METHOD_NAME = "mobile_get_competitors";
		private String NAMESPACE;
		private String URL;
		private String user;
		private String toSearch;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			NAMESPACE 	= Utility.getNameSpace(Finder.this);
			URL 		= NAMESPACE + METHOD_NAME + ".php";

			_progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			_progressDialog.setTitle("Loading... ");
			_progressDialog .setCancelable(false);
			_progressDialog .setMessage("Download brands information");
			_progressDialog .setIndeterminate(true);
			_progressDialog.show();		
			SharedPreferences sp = getSharedPreferences("PREFS", MODE_PRIVATE);
			// Falls back to "-1" when no stored user guid exists.
			user = sp.getString("guid", "-1");
			// The not-found message names what the screen shows: "Competitors of" and the company.
			toSearch = getIntent().getStringExtra("sectionName");

		}

		@Override
		protected ArrayList<Brand> doInBackground (String... brand) {
			// Splits "productId-category", for example "12-3" into "12" and "3".
			String temp[] = brand[0].split("-");

			HashMap<String, Object> p = new HashMap<String, Object>();
			p.put("id", temp[0]);
			p.put("android", "1");
			p.put("category", temp[1]);
			if(_yourLocation==true){
				p.put("userID",-1);
			}else{
				p.put("userID",user);
			}
			if(_position!=null){
				p.put("location", _position);
			}

			MySoap ms = new MySoap (METHOD_NAME, NAMESPACE, URL, p);
			String xmlUrl = ms.executeSoap();
			Object objects[] = Utility.parseXmlDefault(xmlUrl, false);
			ArrayList<Company>  companies = (ArrayList<Company> ) objects[0];
			_brands = new ArrayList<Brand>();
			int i=0;
			_progressDialog.setIndeterminate(false);
			_progressDialog.setMax(companies.size());
			for (Company company : companies) {
				// Each company becomes a brand whose company id is its own id, with its logo
				// bitmap downloaded here.
				_brands.add(new Brand(company.getId(), company.getName(), company.getCategory(), company.getRating(), company.getLogoUrl(),Utility.loadBitmapFromUrl(company.getLogoUrl()),company.getId()));
				_progressDialog.setProgress(i);
				i++;
			}
			return _brands;
		}

		@Override
		protected void onPostExecute(ArrayList<Brand> result) {
			super.onPostExecute(result);

			_progressDialog.dismiss();
			// Ordering is applied only when there are results; the empty list is still set on the
			// adapter.
			if(_brands.isEmpty())
				Toast.makeText(Finder.this, getString(R.string.BrandNotFound) + " " + "\"" + toSearch + "\"", Toast.LENGTH_SHORT).show();
			else
				_brands = Utility.brandPiramidOrder(_brands);

			// An empty product id is passed to the adapter in this mode.
			_adapter = new Adapter_SimpleList(Finder.this, R.layout.simple_list_item,_brands,_doneButton,"");
			_listView.setAdapter(_adapter);
		}

	}

}
