/*
 * Lets the user pick a brand for a product. It can list the companies stored locally for a
 * category, search a remote SOAP service, or load competitor companies, and it then records the
 * chosen brand against the product. onCreate picks one of three modes from intent extras: a local
 * list with a search bar, a competitor list, or an immediate search for a given term. Each worker
 * puts its results in _brands, and _brandsSujjest where used, then builds a new Adapter_SimpleList
 * whose selected brand drives the Done action. Done either writes the product link at once or
 * first downloads and stores the company and its brands through SaverBackgroundWorker. A network
 * location listener fills _position, the left/right toggles set _yourLocation, and every worker
 * shares the one _progressDialog.
 */
package mobile.sixthContinent.goToShopping;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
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
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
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

public class CopyOfFinder extends Activity {
    /**
     * Result list of the last search or competitor load; FinderBackgroundWorker appends the
     * suggestions to it before it is shown.
     */
    public ArrayList<Brand> _brands;
    /**
     * Starts as the companies read from the database in onCreate; a search hands it to
     * Utility.parseXml and replaces it with element 4 of the parsed result.
     */
    public ArrayList<Brand> _brandsSujjest;
    public ArrayList<Bitmap> _logosSujjest;
    public Button _doneButton;
    public ListView _listView;
    /**
     * The "toSearch" extra; when it is not null, the activity searches for it at once instead of
     * listing stored companies, even if showCompetitors is set.
     */
    String _generalBrand;
    /**
     * The "id" extra: the product the chosen brand is linked to in updateProduct, and the first
     * half of the competitor request key.
     */
    String _productId;
    private Adapter_SimpleList _adapter;
    private BaseDB _db;
    /**
     * The "category" extra, 0 when absent; it is used to read stored companies and is sent with
     * every search.
     */
    private int _category;
    private ToggleButton _leftToggle;
    private ToggleButton _rightToggle;
    /**
     * One dialog shared by all workers; each one sets style, title, message and indeterminate mode
     * again in onPreExecute before showing it.
     */
    private ProgressDialog _progressDialog;
    public String MOCK = "<brands><brand><id>22</id><name> barilla</name><rating>52</rating><category>1</category><logo_url>http://203.0.113.10/MoMoSy11/upload_image/Diet%20Pepsi.png</logo_url><idAzienda>3124</idAzienda></brand><brand><id>21</id><name>garofalo</name><rating>30.4</rating><category>1</category><logo_url>http://203.0.113.10/MoMoSy11/upload_image/Pepsi.png</logo_url><idAzienda>3124</idAzienda></brand></brands>";
    /**
     * Upper-cased country name from the geocoder. It is null until the first fix and after a
     * failed lookup; requests add a "location" parameter only when it is set.
     */
    private String _position = null;

    private boolean _showCompetitorsCall;
    /**
     * Set by the bottom toggles; when true, requests send -1 in place of the user id.
     */
    private boolean _yourLocation = false;
    // Registered in getLocation and removed in onDestroy.
    private LocationListener _locationListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.simple_list);

        // Registers the location listener before anything else, so a country can be known by the
        // time the user searches.
        getLocation();
        _category = getIntent().getIntExtra("category", 0);
        _productId = getIntent().getStringExtra("id");
        _showCompetitorsCall = getIntent().getBooleanExtra("showCompetitors", false);
        _generalBrand = getIntent().getStringExtra("toSearch");
        // setActionsBar reads _productId, _showCompetitorsCall and _generalBrand, so it must run
        // after the extras are read; called earlier, it would see null and false and always hide
        // the Done button.
        setActionsBar();

        _doneButton = (Button) findViewById(R.id.action_bar_btn);
        _doneButton.setBackgroundResource(R.drawable.btn_black);
        // Done starts disabled; the same button is handed to every Adapter_SimpleList built in
        // this activity.
        _doneButton.setEnabled(false);
        _listView = (ListView) findViewById(R.id.brand_search_list);

        _brandsSujjest = new ArrayList<Brand>();

        _progressDialog = new ProgressDialog(this);
        _db = new BaseDB(this);
        _db.open();

        // Local mode runs only when there is neither a competitor request nor a preset term; the
        // else branch covers both of those cases.
        if (!_showCompetitorsCall && _generalBrand == null) {
            Cursor companyCursor = _db.getCompanyByCat(_category);
            // Managed only while the rows are read; closed before the listeners are set up.
            startManagingCursor(companyCursor);
            while (companyCursor.moveToNext()) {
                int id = companyCursor.getInt(companyCursor.getColumnIndex("_id"));
                String name = companyCursor.getString(companyCursor.getColumnIndex("companyName"));
                float rating = companyCursor.getFloat(companyCursor.getColumnIndex("rating"));
                int cat = companyCursor.getInt(companyCursor.getColumnIndex("companyCatogery"));
                String pathLogo = companyCursor.getString(companyCursor.getColumnIndex("companyPathIcon"));
                String logo_url = companyCursor.getString(companyCursor.getColumnIndex("companyLogoUrl"));
                // Each row's logo is loaded from its stored file path, so no network access is
                // needed in this branch.
                _brandsSujjest.add(new Brand(id, name, cat, rating, logo_url, Utility.loadImage(pathLogo), 0));
            }
            // Stored companies get the same Utility.brandPiramidOrder ordering that search and
            // competitor results get.
            _brandsSujjest = Utility.brandPiramidOrder(_brandsSujjest);
            _adapter = new Adapter_SimpleList(this, R.layout.simple_list_item, _brandsSujjest, _doneButton, _productId);
            _listView.setAdapter(_adapter);
            // The cursor count equals the number of rows added above, so zero means the list is
            // empty and the "Nessun Brand" text is shown instead.
            if (companyCursor.getCount() == 0) {
                ((TextView) findViewById(R.id.brand_search_no_item)).setVisibility(View.VISIBLE);
                ((TextView) findViewById(R.id.brand_search_no_item)).setText("Nessun Brand ");
                _listView.setVisibility(View.GONE);
            } else {
                ((TextView) findViewById(R.id.brand_search_no_item)).setVisibility(View.GONE);
                _listView.setVisibility(View.VISIBLE);
            }
            // Stopping management before close keeps the activity from later deactivating or
            // requerying a cursor that is already closed.
            stopManagingCursor(companyCursor);
            companyCursor.close();
            final EditText etView = (EditText) findViewById(R.id.brand_search_text_search);
            ImageButton searchBtn = (ImageButton) findViewById(R.id.brand_search_button);
            // In local mode the search controls are wired here, and onResume wires them again.
            searchBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    search(etView);
                }
            });

            etView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView arg0, int actionId, KeyEvent arg2) {
                    // Only the keyboard's search action starts a search; returning false leaves
                    // the editor's own handling of the action in place.
                    if (actionId == EditorInfo.IME_ACTION_SEARCH)
                        search(etView);
                    return false;
                }
            });
        } else {
			/*Questa chiamata mi permette di mostrare la lista di competitor degli altri utenti
			 * del brand che l'utente ha selezionato
			 */
            if (_showCompetitorsCall && _generalBrand == null) {
                // Devo nascondere la barra di ricerca
                ((LinearLayout) findViewById(R.id.search_bar)).setVisibility(View.GONE);
                // The key joins product id and category with a dash, for example "42" and 3 become
                // "42-3", which the worker splits back apart.
                new ShowCompetitorsBackgroundWorker().execute(_productId + "-" + _category);
            } else if (_generalBrand != null) {
                // The String overload leaves the Done button as it is, unlike the EditText search.
                search(_generalBrand);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, in all modes, so search listeners exist even in the competitor and
        // preset-term modes where onCreate skips them.
        final EditText etView = (EditText) findViewById(R.id.brand_search_text_search);
        ImageButton searchBtn = (ImageButton) findViewById(R.id.brand_search_button);
        searchBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                search(etView);
            }
        });

        etView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView arg0, int actionId, KeyEvent arg2) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH)
                    search(etView);
                return false;
            }
        });
    }

    /**
     * Has the public void (View) shape that layout onClick handlers need; it reads the search
     * field and runs the EditText search.
     */
    public void search(View v) {
        search((EditText) findViewById(R.id.brand_search_text_search));
    }

    /**
     * Checks connectivity first, then non-empty text; for example "pasta" in category 2 becomes
     * the list ["pasta", 1, 2], which FinderBackgroundWorker reads by position.
     */
    private void search(EditText etView) {
        if (Utility.isOnline(this)) {
            String searchedBrand = etView.getText().toString();
            if (!searchedBrand.isEmpty()) {
                ArrayList<Object> params = new ArrayList<Object>();
                params.add(searchedBrand);
                params.add(new Integer(1));
                params.add(new Integer(_category));
                new FinderBackgroundWorker().execute(params);
                // Metto il pulsante done a false perche l'utente ha fatto un'altra ricerca
                _doneButton.setEnabled(false);
                _doneButton.setBackgroundResource(R.drawable.btn_black);
            } else {
                Toast.makeText(this, getString(R.string.ErrorSearchBrand), Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(this, getString(R.string.NoConnectionError), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Layout click handler that empties the search field without starting a search.
     */
    public void deleteText(View v) {
        ((EditText) findViewById(R.id.brand_search_text_search)).setText("");
    }

    /**
     * Same checks and parameter list as the EditText version, but for a term passed in the intent;
     * an empty string gives the same error toast.
     */
    private void search(String searchedBrand) {
        if (Utility.isOnline(this)) {
            if (!searchedBrand.isEmpty()) {
                ArrayList<Object> params = new ArrayList<Object>();
                params.add(searchedBrand);
                params.add(new Integer(1));
                params.add(new Integer(_category));
                new FinderBackgroundWorker().execute(params);
            } else {
                Toast.makeText(this, getString(R.string.ErrorSearchBrand), Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(this, getString(R.string.NoConnectionError), Toast.LENGTH_LONG).show();
        }
    }

    /******************************************** ACTION-BAR ************************************************************/

    private void setActionsBar() {
        ((Button) findViewById(R.id.action_bar_back)).setText(getResources().getString(R.string.Back));
        // A "sectionName" extra becomes the bar title; without it the SearchBrand string is shown.
        String name = getIntent().getStringExtra("sectionName");

        if (name == null)
            ((TextView) findViewById(R.id.action_bar_name)).setText(getResources().getString(R.string.SearchBrand));
        else
            ((TextView) findViewById(R.id.action_bar_name)).setText(name);

        // Done is hidden only in plain local mode with no product id; INVISIBLE keeps its space in
        // the bar. In every other case it is labelled Done.
        if ((_productId == null || _productId.isEmpty()) && !_showCompetitorsCall && _generalBrand == null)
            ((Button) findViewById(R.id.action_bar_btn)).setVisibility(View.INVISIBLE);
        else
            ((Button) findViewById(R.id.action_bar_btn)).setText(getResources().getString(R.string.Done));

        _leftToggle = ((ToggleButton) findViewById(R.id.action_bar_bottom_2btn_left));
        _rightToggle = ((ToggleButton) findViewById(R.id.action_bar_bottom_2btn_right));

        // The left toggle starts checked, which matches _yourLocation starting false.
        _leftToggle.setChecked(true);
    }

    /**
     * The two toggles act as an exclusive pair: if the right one was on, it is turned off;
     * otherwise the tap has just unchecked the left one, so it is checked again.
     */
    public void leftButton(View v) {

        if (_rightToggle.isChecked())
            _rightToggle.setChecked(false);
        else
            _leftToggle.setChecked(true);
        // Left mode makes workers send the stored user id.
        _yourLocation = false;
    }

    public void rightButton(View v) {
        if (_leftToggle.isChecked())
            _leftToggle.setChecked(false);
        else
            _rightToggle.setChecked(true);
        // Right mode makes workers send -1 in place of the user id.
        _yourLocation = true;
        // Only warns that no country is known yet; searches still run, just without a location
        // parameter.
        if (_position == null) {
            Toast.makeText(this, "Acquisisco Posizione", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The bar's back button closes the screen without saving anything.
     */
    public void top_btn_sx(View v) {
        closeActivity();
    }

    public void top_btn_dx(View v) {
        if (Utility.isOnline(this)) {
            // If the company is already stored, only the product link is written; otherwise the
            // company and its brands are downloaded first and the link is written by the worker.
            // Needs an adapter with a selected brand, which exists once a list has been shown. As in
            // updateProduct, a company id of -1 or 0 makes the brand its own company.
            boolean alreadiInList = _db.existCompany(_adapter.getBrand().getCompanyId() != -1 && _adapter.getBrand().getCompanyId() != 0 ? _adapter.getBrand().getCompanyId() : _adapter.getBrand().getId(), _adapter.getBrand().getCategory());
            // Not stored yet: the saver downloads and stores the company, writes the link and
            // closes the activity in onPostExecute.
            if (!alreadiInList) {
                new SaverBackgroundWorker().execute(_adapter.getBrand());
            } else {
                // Already stored: the link is written on the UI thread and the activity closes at
                // once.
                updateProduct();
                closeActivity();
            }
        } else {
            Toast.makeText(this, getString(R.string.NoConnectionError), Toast.LENGTH_LONG).show();
        }
    }


    @Override
    protected void onDestroy() {
        // Stops the location updates asked for in onCreate and closes the database opened there.
        ((LocationManager) getSystemService(Context.LOCATION_SERVICE)).removeUpdates(_locationListener);
        _db.close();
        super.onDestroy();
    }

    public void closeActivity() {
        finish();
    }

    /**
     * Links _productId to the selected brand. A real company id writes (brand, company), for
     * example brand 7 of company 5 gives (7, 5); a company id of -1 or 0 writes (0, brand), so
     * brand 9 gives (0, 9). Called from top_btn_dx and from the saver's background thread.
     */
    public void updateProduct() {
        Brand b = _adapter.getBrand();
        Log.v("xxx", "bId:" + b.getId() + " cId:" + b.getCompanyId());
        if (b.getCompanyId() != -1 && b.getCompanyId() != 0)
            _db.addBrandToProduct(_productId, b.getId(), b.getCompanyId());
        else
            _db.addBrandToProduct(_productId, 0, b.getId());
    }

    /***************************************** GPS ****************************************************************/

    private void getLocation() {
        // Asks the network provider for updates with zero minimum time and distance, so every fix
        // it reports reaches the listener.
        LocationManager mlocManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        _locationListener = new LocationListener() {

            public void onLocationChanged(Location location) {
                // Called when a new location is found by the network location provider.

                List<Address> addresses = null;
                // Asks the geocoder for English-language results; the country name is then
                // upper-cased.
                Locale l = new Locale("en", "IT");
                Geocoder geocoder = new Geocoder(CopyOfFinder.this, l);
                try {
                    // At most one address is requested, and only its country is used.
                    addresses = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // Any failure lands here: an IOException leaving addresses null, an empty list, or
                // a missing country. _position is then reset to null and a toast is shown.
                try {
                    _position = addresses.get(0).getCountryName().toUpperCase();
                } catch (Exception e) {
                    _position = null;
                    Toast.makeText(CopyOfFinder.this, "Impossibile acquisire posizione", Toast.LENGTH_SHORT).show();
                }
            }

            public void onStatusChanged(String provider, int status, Bundle extras) {
            }

            public void onProviderEnabled(String provider) {
            }

            public void onProviderDisabled(String provider) {
            }
        };
        // Registered from onCreate on the main thread, so callbacks arrive on that thread, where
        // showing a Toast is allowed.
        mlocManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, _locationListener);
    }

    /**************************************** SERVER UNIVERSE *************************************************************************/

    private class FinderBackgroundWorker extends AsyncTask<ArrayList<Object>, Void, ArrayList<Brand>> {
        /**
         * Set in onPreExecute from Utility.getNameSpace; URL is the namespace plus the method name
         * and ".php".
         */
        private String NAMESPACE;
        private final String METHOD_NAME = "mobile_azienda_search";
        private String URL;
        private ArrayList<Brand> _doubles;
        private String _user;
        /**
         * Kept so that onPostExecute can quote the searched term in the not-found toast.
         */
        private String toSearch;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            NAMESPACE = Utility.getNameSpace(CopyOfFinder.this);
            // The user id is read when the worker starts and is sent unless location mode is on.
            _user = Utility.getUser(CopyOfFinder.this);
            URL = NAMESPACE + METHOD_NAME + ".php";
            Log.v("NAMESPACE", URL);
            _progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            _progressDialog.setTitle("Loading... ");
            // Not cancelable, so the user cannot dismiss it while the request and logo downloads
            // run.
            _progressDialog.setCancelable(false);
            _progressDialog.setMessage("Download brands information");
            _progressDialog.setIndeterminate(true);
            _progressDialog.show();
        }

        @Override
        protected ArrayList<Brand> doInBackground(ArrayList<Object>... param) {
            HashMap<String, Object> params = new HashMap<String, Object>();
            // Positions match the list built by search: 0 is the term, 1 the test flag, 2 the
            // category.
            toSearch = (String) param[0].get(0);
            params.put("string", toSearch);
            params.put("test", param[0].get(1));
            params.put("category", param[0].get(2));

            if (_yourLocation)
                params.put("id", -1);
            else
                params.put("id", _user);

            // Location is added only after the listener has produced a country name.
            if (_position != null) {
                params.put("location", _position);
            }

            Log.v("sss", params.toString());
            MySoap ms = new MySoap(METHOD_NAME, NAMESPACE, URL, params);
            String xmlUrl = ms.executeSoap();
            // parseXml gets the current suggestions and returns an array; element 1 holds the
            // matched brands and element 4 the suggestion list that replaces the field.
            Object[] parsed = Utility.parseXml(xmlUrl, _brandsSujjest);
            _brandsSujjest = (ArrayList<Brand>) parsed[4];
            _brands = (ArrayList<Brand>) parsed[1];

            // Ordino il risultato secondo la piramide
            _brands = Utility.brandPiramidOrder(_brands);

            // Turns determinate once the brand count is known; with 3 brands, progress reaches 1,
            // 2 and 3 as each logo finishes.
            _progressDialog.setIndeterminate(false);
            _progressDialog.setMax(_brands.size());
            int i = 0;
            for (Brand b : _brands) {
                // Logos are downloaded one after another on this background thread before anything
                // is shown.
                b.setLogo(Utility.loadBitmapFromUrl(b.getLogoUrl()));
                i++;
                _progressDialog.setProgress(i);
            }
            return _brands;
        }

        @Override
        protected void onPostExecute(ArrayList<Brand> result) {
            super.onPostExecute(result);
            _progressDialog.dismiss();

            // The not-found toast tests only the search hits, before suggestions are appended, so
            // the list may still fill with suggestions after it.
            if (_brands.isEmpty())
                Toast.makeText(CopyOfFinder.this, getString(R.string.BrandNotFound) + " " + "\"" + toSearch + "\"", Toast.LENGTH_SHORT).show();

            // Suggestions come after the search hits, so matches are listed first.
            _brands.addAll(_brandsSujjest);

            if (_brands.isEmpty()) {
                ((TextView) findViewById(R.id.brand_search_no_item)).setVisibility(View.VISIBLE);
                ((TextView) findViewById(R.id.brand_search_no_item)).setText("Nessun Brand ");
                _listView.setVisibility(View.GONE);
            } else {
                ((TextView) findViewById(R.id.brand_search_no_item)).setVisibility(View.GONE);
                _listView.setVisibility(View.VISIBLE);
            }

            // A new adapter replaces the old one, so any earlier selection is lost; it receives
            // _productId.
            _adapter = new Adapter_SimpleList(CopyOfFinder.this, R.layout.simple_list_item, _brands, _doneButton, _productId);
            _listView.setAdapter(_adapter);
        }
    }

    /**
     * Downloads the chosen brand's company and its brands, stores them if they are new, writes the
     * product link and closes the activity.
     */
    private class SaverBackgroundWorker extends AsyncTask<Brand, Void, Void> {
        private String NAMESPACE;
        private final String METHOD_NAME = "mobile_get_azienda";
        private String URL;


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Reads the namespace straight from the "PREFS" preferences, with "-1" as the default.
            NAMESPACE = getSharedPreferences("PREFS", MODE_PRIVATE).getString("NAMESPACE", "-1");
            URL = NAMESPACE + METHOD_NAME + ".php";
            _progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            _progressDialog.setTitle("Loading... ");
            _progressDialog.setCancelable(false);
            // The message names _adapter.getBrand(), the same brand passed to execute by
            // top_btn_dx.
            _progressDialog.setMessage("Download " + _adapter.getBrand().getName() + " informations");
            _progressDialog.setIndeterminate(true);
            _progressDialog.show();
        }

        @Override
        protected Void doInBackground(Brand... param) {
            Brand bb = param[0];
            HashMap<String, Object> params = new HashMap<String, Object>();

            // Same rule as updateProduct: a company id of -1 or 0 means the brand id is sent as
            // the company.
            if (bb.getCompanyId() != -1 && bb.getCompanyId() != 0)
                params.put("id", bb.getCompanyId());
            else
                params.put("id", bb.getId());
            params.put("android", new Integer(1));
            params.put("categoria", bb.getCategory());

            Log.v("saver", params.toString());
            MySoap ms = new MySoap(METHOD_NAME, NAMESPACE, URL, params);
            // No suggestions are passed; element 0 of the result is the company and element 1 its
            // brands.
            Object[] parsed = Utility.parseXml(ms.executeSoap(), null);
            Company company = (Company) parsed[0];
            ArrayList<Brand> brands = (ArrayList<Brand>) parsed[1];

            // Rechecks using the id the server returned and the selected brand's category; if it
            // is already stored, only the link below is written.
            if (!_db.existCompany(company.getId(), bb.getCategory())) {
                String path = Utility.saveImage(Utility.loadBitmapFromUrl(company.getLogoUrl()), company.getName());
                // saveImage can return null, and an empty path is stored in its place.
                if (path == null) path = "";
                _db.insertCompany(company.getId(), company.getName(), path, company.getLogoUrl(), bb.getCategory(), company.getRating());
                // The counter starts at 1 and is set before each brand is stored, so with 4 brands
                // progress reads 1 to 4.
                int i = 1;
                _progressDialog.setIndeterminate(false);
                _progressDialog.setMax(brands.size());
                _progressDialog.setProgress(0);
                Log.v("xxx", "size:" + brands.size());
                for (Brand b : brands) {

                    String path1 = "";
                    _progressDialog.setProgress(i);
                    // Skips the download when the logo URL is empty or equals "-1" in any case;
                    // the path then stays empty.
                    if (!b.getLogoUrl().isEmpty() && b.getLogoUrl().compareToIgnoreCase("-1") != 0)
                        path1 = Utility.saveImage(Utility.loadBitmapFromUrl(b.getLogoUrl()), b.getName());
                    if (path1 == null) path1 = "";
                    // Every brand is stored under the selected brand's category, not a category of
                    // its own.
                    _db.insertBrand(b.getId(), b.getName(), path1, b.getLogoUrl(), bb.getCategory(), b.getCompanyId());
                    i++;
                }
            }

            // The link is written after any storing, on this background thread, whether or not
            // anything was stored.
            updateProduct();
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            _progressDialog.dismiss();
            // The screen closes only after storage and linking are finished.
            closeActivity();
        }
    }

    /**
     * Fetches information for one brand's company and opens the CI activity with the raw response.
     */
    public class LoadInfoBackgroundWorker extends AsyncTask<Brand, Void, String> {
        private String NAMESPACE;
        private final String METHOD_NAME = "mobile_CI_azienda";
        private String URL;
        private Brand currentBrand;

        public LoadInfoBackgroundWorker() {
            super();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            NAMESPACE = getSharedPreferences("PREFS", MODE_PRIVATE).getString("NAMESPACE", "-1");
            URL = NAMESPACE + METHOD_NAME + ".php";
            _progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            _progressDialog.setTitle("Waiting... ");
            _progressDialog.setCancelable(false);
            _progressDialog.setMessage("Download competitors informations");
            _progressDialog.setIndeterminate(true);
            _progressDialog.show();
        }

        @Override
        protected String doInBackground(Brand... param) {
            // Kept so that onPostExecute can build the intent extras from the same brand.
            currentBrand = param[0];
            HashMap<String, Object> params = new HashMap<String, Object>();

            // Uses the company id when it is real, and otherwise the brand id, as elsewhere in
            // this activity.
            if (currentBrand.getCompanyId() != -1 && currentBrand.getCompanyId() != 0)
                params.put("id", currentBrand.getCompanyId());
            else
                params.put("id", currentBrand.getId());
            params.put("eur", 0);
            params.put("categoria", currentBrand.getCategory());

            MySoap soap = new MySoap(METHOD_NAME, NAMESPACE, URL, params);
            // The response is returned unparsed and passed on as the "data" extra.
            return soap.executeSoap();
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            _progressDialog.dismiss();

            Intent intent = new Intent(CopyOfFinder.this, CI.class);
            // The intent is started with a new-task flag.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            Log.v("debug", "companyID:" + currentBrand.getCompanyId() + " brandID:" + currentBrand.getId());
            // The id goes out as a String built with "" +, while category stays an int.
            if (currentBrand.getCompanyId() != -1 && currentBrand.getCompanyId() != 0)
                intent.putExtra("id", "" + currentBrand.getCompanyId());
            else
                intent.putExtra("id", "" + currentBrand.getId());

            intent.putExtra("name", currentBrand.getName());
            intent.putExtra("category", currentBrand.getCategory());
            intent.putExtra("data", result);

            CopyOfFinder.this.startActivity(intent);
        }
    }

    /**
     * Loads the companies returned for a product and category and lists them as brands, with the
     * search bar hidden.
     */
    private class ShowCompetitorsBackgroundWorker extends AsyncTask<String, Void, ArrayList<Brand>> {
        private String NAMESPACE;
        private final String METHOD_NAME = "mobile_get_competitors";
        private String URL;
        private String toSearch;
        /**
         * User guid from "PREFS", "-1" when absent; it is sent unless location mode is on.
         */
        private String user;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            NAMESPACE = Utility.getNameSpace(CopyOfFinder.this);
            URL = NAMESPACE + METHOD_NAME + ".php";
            _progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            _progressDialog.setTitle("Loading... ");
            _progressDialog.setCancelable(false);
            _progressDialog.setMessage("Download brands information");
            _progressDialog.setIndeterminate(true);
            _progressDialog.show();

            user = getSharedPreferences("PREFS", MODE_PRIVATE).getString("guid", "-1");
            // The not-found message names what the screen shows: "Competitors of" and the company.
            toSearch = getIntent().getStringExtra("sectionName");
        }

        @Override
        protected ArrayList<Brand> doInBackground(String... param) {
            // Splits the "product-category" key, for example "42-3" gives id "42" and category
            // "3", both sent as strings.
            String[] parts = param[0].split("-");
            HashMap<String, Object> params = new HashMap<String, Object>();
            params.put("id", parts[0]);
            // "android" goes out as the string "1" here, while the saver sends an Integer.
            params.put("android", "1");
            params.put("category", parts[1]);
            // Same location-mode rule as the search, but under the key "userID".
            if (_yourLocation)
                params.put("userID", -1);
            else
                params.put("userID", user);
            if (_position != null) {
                params.put("location", _position);
            }
            MySoap ms = new MySoap(METHOD_NAME, NAMESPACE, URL, params);
            String xmlUrl = ms.executeSoap();
            // Element 0 of the default parser's result is the list of companies.
            Object[] parsedResult = Utility.parseXmlDefault(xmlUrl, false);
            ArrayList<Company> companies = (ArrayList<Company>) parsedResult[0];
            _brands = new ArrayList<Brand>();
            int i = 0;
            _progressDialog.setIndeterminate(false);
            _progressDialog.setMax(companies.size());
            for (Company company : companies) {
                // Each company becomes a Brand, with its id passed in both the first and last
                // positions and its logo downloaded now.
                _brands.add(new Brand(company.getId(), company.getName(), company.getCategory(), company.getRating(), company.getLogoUrl(), Utility.loadBitmapFromUrl(company.getLogoUrl()), company.getId()));
                _progressDialog.setProgress(i);
                i++;
            }
            return _brands;
        }

        @Override
        protected void onPostExecute(ArrayList<Brand> result) {
            super.onPostExecute(result);
            _progressDialog.dismiss();

            // The toast quotes the "sectionName" text; the ordering runs only when the list is not
            // empty.
            if (_brands.isEmpty())
                Toast.makeText(CopyOfFinder.this, getString(R.string.BrandNotFound) + " " + "\"" + toSearch + "\"", Toast.LENGTH_SHORT).show();
            else
                _brands = Utility.brandPiramidOrder(_brands);

            // This adapter gets an empty product id, unlike the other lists, which pass
            // _productId.
            _adapter = new Adapter_SimpleList(CopyOfFinder.this, R.layout.simple_list_item, _brands, _doneButton, "");
            _listView.setAdapter(_adapter);
        }
    }
}
