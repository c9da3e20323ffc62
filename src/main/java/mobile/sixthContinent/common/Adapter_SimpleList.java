/*
 * Lists brands with a logo, a name and a signed rating, and lets the user pick one row when a shop
 * value and a done button are supplied. Tapping a row's arrow downloads that brand's details. The
 * selection lives in _currentCheck and the _isChecked flags; checkPosition updates them before
 * redrawing the list, and getBrand and getPositionSelected read them back. The arrow starts
 * LoadInfoBackgroundWorker, which shows a progress dialog, calls the mobile_CI_azienda SOAP method
 * off the main thread, then opens CI with the reply.
 */
package mobile.sixthContinent.common;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.fedorvlasov.lazylist.ImageLoader;

import java.util.HashMap;
import java.util.List;

import mobile.sixthContinent.R;
import mobile.sixthContinent.goToShopping.CI;

public class Adapter_SimpleList extends ArrayAdapter<Brand> {
	private Context _context;
	private int _resource;
	/**
	 * Position of the selected row, or -1 while nothing has been picked.
	 */
	private int _currentCheck;
	private LayoutInflater _inflater;
	/**
	 * One flag per row, sized from the list at construction; getView reads it to restore the
	 * checkbox on a recycled row.
	 */
	private boolean[] _isChecked;
	private Button _doneButton;
	/**
	 * Held by the adapter rather than the worker, so each worker run replaces the dialog that
	 * onPostExecute later dismisses.
	 */
	private ProgressDialog progressDialog;
	private String _isInShopping;
	private ImageLoader imageLoader;

	public Adapter_SimpleList(Context context, int resource,
			List<Brand> objects, Button done, String shop) {
		super(context, resource, objects);

		_resource = resource;
		_inflater = LayoutInflater.from(context);
		_context = context;
		_currentCheck = -1;
		_doneButton = done;
		_isInShopping = shop;

		imageLoader = new ImageLoader(context);

		_isChecked = new boolean[objects.size()];
		for (int i = 0; i < objects.size(); i++) {
			_isChecked[i] = false;
		}
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view;

		final Brand currentBrand = getItem(position);

		if (convertView == null) {
			view = _inflater.inflate(_resource, null);
		} else {
			view = convertView;
		}

		/* ID _prodId **** */
		TextView idProdView = (TextView) view
				.findViewById(R.id.brand_search_item_id);

		/* BRAND _prodIconView **** */
		ImageView iconProdView = (ImageView) view
				.findViewById(R.id.brand_search_item_icon_brand);

		/* NAME _prodNameView **** */
		TextView nameProdView = (TextView) view
				.findViewById(R.id.brand_search_item_name);

		/* BRAND RATING _prodRatingView **** */
		TextView ratingProdView = (TextView) view
				.findViewById(R.id.brand_search_item_rating);

		final CheckBox checkBoxView = (CheckBox) view
				.findViewById(R.id.brand_search_item_check_box);

		ImageView arrowView = (ImageView) view
				.findViewById(R.id.brand_search_item_arrow);

		/* MISSING LOGO TEXT */
		TextView iconText = (TextView) view
				.findViewById(R.id.brand_search_item_icon_text);

		idProdView.setText("" + currentBrand.getId());
		iconProdView.setVisibility(View.VISIBLE);
		imageLoader.DisplayImage(currentBrand.getLogoUrl(), iconProdView);

		// The text placeholder for a missing logo is always hidden; ImageLoader fills the icon
		// from the logo URL.
		iconText.setVisibility(View.GONE);

		nameProdView.setText(Html.fromHtml(currentBrand.getName()));
		nameProdView.setGravity(Gravity.CENTER);

		float rating = currentBrand.getRating();

		// Zero and positive ratings get a green badge, with a plus sign only above zero, and
		// negative ones get red. For example 1.5 shows "+1.50", 0 shows "0.00" and -0.25 shows
		// "-0.25"; %.2f uses the default locale's decimal separator.
		if (rating >= 0) {
			if (rating == 0) {
				ratingProdView.setText(String.format("%.2f", rating));
			} else
				ratingProdView.setText("+" + String.format("%.2f", rating));
			ratingProdView.setBackgroundDrawable(_context.getResources()
					.getDrawable(R.drawable.corner_rating_green));
		} else {
			ratingProdView.setBackgroundDrawable(_context.getResources()
					.getDrawable(R.drawable.corner_rating_red));
			ratingProdView.setText(String.format("%.2f", rating));
		}
		ratingProdView.setGravity(Gravity.CENTER);

		// Row and checkbox select the row only when a shop value is present; otherwise the box is
		// hidden. The box is set from the flags on every bind because a recycled row keeps its old
		// checked state.
		if (_isInShopping != null && !_isInShopping.isEmpty()) {
			checkBoxView.setChecked(_isChecked[position]);

			checkBoxView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					checkPosition(position, checkBoxView);
				}
			});
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					checkPosition(position, checkBoxView);
				}
			});
		} else
			checkBoxView.setVisibility(View.INVISIBLE);

		arrowView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Checks connectivity first, so no worker or progress dialog starts while offline.
				if (!Utility.isOnline(_context)) {
					Toast.makeText(_context,
							_context.getString(R.string.NoConnectionError),
							Toast.LENGTH_LONG).show();
				} else
					new LoadInfoBackgroundWorker().execute(currentBrand);
			}
		});

		// With no done button the box is hidden even when a shop value was given, though taps on
		// the row still select it.
		if (_doneButton == null) {
			checkBoxView.setVisibility(View.INVISIBLE);
		}

		return view;
	}

	public Brand getBrand() {
		return getItem(_currentCheck);
	}

	public int getPositionSelected() {
		return _currentCheck;
	}

	private void checkPosition(int position, CheckBox checkBoxView) {
		// Clears the old flag if a row was already chosen; only the first pick recolours and
		// enables the done button. notifyDataSetChanged then redraws the rows, so the previously
		// checked box is reset from its flag.
		if (_currentCheck != -1) {
			_isChecked[_currentCheck] = false;
		} else if (_doneButton != null) {
			_doneButton.setBackgroundResource(R.drawable.btn_blue);
			_doneButton.setEnabled(true);
		}
		_currentCheck = position;
		_isChecked[_currentCheck] = true;
		checkBoxView.setChecked(true);
		notifyDataSetChanged();
	}

	public class LoadInfoBackgroundWorker extends
			AsyncTask<Brand, Void, String> {
		private final String METHOD_NAME = "mobile_CI_azienda";
		private String NAMESPACE;
		private String URL;
		private Brand currentBrand;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// GET NAMESPACE FROM LOCAL
			SharedPreferences settings = _context.getSharedPreferences("PREFS",
					Context.MODE_PRIVATE);
			// The namespace comes from the "PREFS" store, falling back to "-1" when unset, and the
			// endpoint is that namespace plus the method name plus ".php".
			NAMESPACE = settings.getString("NAMESPACE", "-1");

			URL = NAMESPACE + METHOD_NAME + ".php";
			progressDialog = new ProgressDialog(_context);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			progressDialog.setTitle("Waiting... ");
			progressDialog.setCancelable(false);
			progressDialog.setMessage("Download brand informations");
			progressDialog.setIndeterminate(true);
			progressDialog.show();
		}

		@Override
		protected String doInBackground(Brand... params) {
			currentBrand = params[0];

			HashMap<String, Object> parameters = new HashMap<String, Object>();

			// A company ID other than -1 or 0 takes precedence over the brand's own ID. For
			// company 0 and brand 42 the request sends id 42; onPostExecute applies the same rule
			// for CI.
			if (currentBrand.getCompanyId() != -1
					&& currentBrand.getCompanyId() != 0)
				parameters.put("id", currentBrand.getCompanyId());
			else
				parameters.put("id", currentBrand.getId());
			parameters.put("eur", 0);
			parameters.put("categoria", currentBrand.getCategory());

			// Runs on the background thread; the returned string is handed to onPostExecute on the
			// main thread.
			MySoap soap = new MySoap(METHOD_NAME, NAMESPACE, URL, parameters);
			return soap.executeSoap();
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			progressDialog.dismiss();

			Intent intent = new Intent(_context, CI.class);
			// NEW_TASK lets the activity start even when _context is not an Activity.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			
			Log.v("debug", "companyID:"+ currentBrand.getCompanyId()+ " brandID:"+ currentBrand.getId());
			
			if (currentBrand.getCompanyId() != -1
					&& currentBrand.getCompanyId() != 0)
				intent.putExtra("id", currentBrand.getCompanyId() + "");
			else
				intent.putExtra("id", currentBrand.getId() + "");
			intent.putExtra("name", currentBrand.getName());
			intent.putExtra("category", currentBrand.getCategory());
			// The raw SOAP reply is passed on as "data", and the id is sent as a string.
			intent.putExtra("data", result);
			_context.startActivity(intent);
		}
	}
}
