/*
 * Builds a wheel adapter listing the companies of one category, loaded once from the local
 * database in the constructor. Each row shows a logo decoded from a file plus a coloured rating
 * badge, or the company name when no logo can be decoded. The list is reordered by
 * Utility.companyPiramidOrder and then gets a "No Company" entry at position 0, so every
 * position-based lookup counts that entry.
 */
package mobile.sixthContinent.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import kankan.wheel.widget.adapters.AbstractWheelTextAdapter;

import mobile.sixthContinent.R;

public class Adapter_Wheel_Company extends AbstractWheelTextAdapter {

	private Context _context;
	private ArrayList<Company> _companies;
	private String _location;

	/**
	 * The placeholder is inserted after the reordering, so the reordering never moves it away from
	 * index 0.
	 */
	public Adapter_Wheel_Company(Context context, int category) {
		super(context, R.layout.wheel_item_company, NO_RESOURCE);
		setItemTextResource(R.id.country_name);
		_context = context;
		_companies = new ArrayList<Company>();
		// Mode 0 is Context.MODE_PRIVATE; the stored "location" value is used as a prefix for each
		// logo path.
		SharedPreferences pref = context.getSharedPreferences("PREFS", 0); 
		_location = pref.getString("location", "-1");
		BaseDB db = new BaseDB(context);
		db.open();
		Cursor c = db.getCompanyByCat(category);
		
		while (c.moveToNext()) {
			int id = c.getInt(c.getColumnIndex("_id"));
			String name = c.getString(c
					.getColumnIndex("companyName"));
			float rating = c.getFloat(c
					.getColumnIndex("rating"));
			String path = c.getString(c
					.getColumnIndex("companyPathIcon"));
			int cat = c.getInt(c.getColumnIndex("companyCatogery"));
			Log.v("photo", "photo:" + path);
			_companies.add(new Company(id, name, cat, rating, path, null));
		}
		c.close();
		_companies = Utility.companyPiramidOrder(_companies);
		_companies.add(0, new Company(0,"No Company",category,0,"",null ));
		db.close();

	}

	@Override
	public View getItem(int index, View cachedView, ViewGroup parent) {
		View view = super.getItem(index, cachedView, parent);
		ImageView img = (ImageView) view.findViewById(R.id.flag);
		TextView ratingProdView= (TextView) view.findViewById(R.id.rating);
		TextView nameView = (TextView) view.findViewById(R.id.country_name);
		Company current = _companies.get(index);
		if (index>0){
			nameView.setVisibility(View.GONE);
			img.setVisibility(View.VISIBLE);
			ratingProdView.setVisibility(View.VISIBLE);
			String pathLogo = current.getLogoUrl();
			String company = current.getName();
		if (pathLogo != null && !pathLogo.isEmpty()) {
			// The prefix and path are joined with no separator; a null bitmap (missing or
			// unreadable file) falls back to showing the name.
			Bitmap b = BitmapFactory.decodeFile(_location + pathLogo);
			if (b != null) {
				img.setImageBitmap(b);
			} else {
				nameView.setVisibility(View.VISIBLE);
				img.setVisibility(View.GONE);
			}
		} else {
			nameView.setVisibility(View.VISIBLE);
			img.setVisibility(View.GONE);

		}
		ratingProdView.setVisibility(View.VISIBLE);
		float rating = _companies.get(index).getRating();
		// For example, 0 shows "0.00" and 1.5 shows "+1.50" on green, while -0.25 shows "-0.25" on
		// red; the decimal separator follows the default locale.
		if (rating >= 0) {
			if (rating == 0)// rating=0
				ratingProdView.setText(String.format("%.2f", rating));
			else
				ratingProdView.setText("+" + String.format("%.2f", rating)); 
			ratingProdView.setBackgroundDrawable(_context.getResources()
					.getDrawable(R.drawable.corner_rating_green));
		} else {
			ratingProdView.setBackgroundDrawable(_context.getResources()
					.getDrawable(R.drawable.corner_rating_red));
			ratingProdView.setText(String.format("%.2f", rating));
		}
		ratingProdView.setGravity(Gravity.CENTER);
		}
		else{
			// INVISIBLE rather than GONE keeps the placeholder row's layout space for the hidden
			// logo and badge.
			img.setVisibility(View.INVISIBLE);
			nameView.setVisibility(View.VISIBLE);
			ratingProdView.setVisibility(View.INVISIBLE);	
		}
		return view;
	}

	@Override
	public int getItemsCount() {
		return _companies.size();
	}

	/**
	 * Position 0 returns the placeholder's id of 0.
	 */
	public int getCompanyByPosition(int position){
		return _companies.get(position).getId();
	}
	@Override
	protected CharSequence getItemText(int index) {
		return _companies.get(index).getName();
	}

}
