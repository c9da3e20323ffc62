/*
 * Supplies the items of the brand wheel. Index 0 is a "No Brand" entry with id 0, followed by the
 * brands that BaseDB returns for one company and category. getBrandByPosition turns a wheel index
 * into a brand id. When drawing an item past index 0, getItem looks up that brand by id and shows
 * its logo, decoded from the stored location prefix plus its path; with no usable logo it shows
 * the brand name as text.
 */
package mobile.sixthContinent.common;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import kankan.wheel.widget.adapters.AbstractWheelTextAdapter;

import mobile.sixthContinent.R;

public class Adapter_Wheel_Brand extends AbstractWheelTextAdapter {
	private ArrayList<Brand> _brands;
	private String _location;

	public Adapter_Wheel_Brand(Context context, int company_id,int category_id) {
		super(context, R.layout.wheel_item_brand, 0);
		
		setItemTextResource(R.id.country_name);
		
		this._brands = new ArrayList<Brand>();
		// Same location prefix as in Adapter_SubCategory; logo paths from the database are
		// appended to it.
		this._location = context.getSharedPreferences("PREFS", 0).getString(
				"location", "-1");

		updateBrands(context, company_id,category_id);
	}

	/**
	 * Appends to _brands without clearing it, so each call adds another "No Brand" entry and the
	 * query's rows after what is already there.
	 */
	public void updateBrands(Context context, int company_id,int category) {
		BaseDB db = new BaseDB(context);
		db.open();
		Cursor c = db.getBrandsByCompany(company_id,category);
		Log.v("BRANDS", "Company:" + company_id);

		// The id 0 at index 0 matches the index > 0 test in getItem, and callers store 0 as "no
		// brand".
		this._brands.add(new Brand(0, "No Brand", 0, 0, "", null, 0));

		while (c.moveToNext()) {
			int id = c.getInt(c.getColumnIndex("_id"));
			String name = c.getString(c.getColumnIndex("brandName"));
			int idAz = c.getInt(c.getColumnIndex("brandCompanyId"));

			int cat = c.getInt(c
					.getColumnIndex("brandCategory"));

			String logoUrl = c.getString(c
					.getColumnIndex("brandLogoUrl"));

			this._brands.add(new Brand(id, name, cat, 0, logoUrl, null, idAz));

		}
		c.close();
		db.close();

		// Tells the wheel its item list changed so it redraws.
		notifyDataChangedEvent();

	}

	@Override
	public View getItem(int index, View cachedView, ViewGroup parent) {
		View view = super.getItem(index, cachedView, parent);

		final ImageView img = (ImageView) view.findViewById(R.id.flag);
		final TextView nameView = (TextView) view
				.findViewById(R.id.country_name);

		// Index 0 is the "No Brand" entry, which has no database row and is shown as text only.
		if (index > 0) {
			img.setVisibility(View.VISIBLE);
			nameView.setVisibility(View.GONE);
		
			BaseDB db = new BaseDB(context);
			db.open();
			// Each item drawn past index 0 queries its brand by id, opening and closing a
			// connection every time.
			Cursor c = db.getBrandById(this._brands.get(index).getId());
	
			c.moveToFirst();
	
			int index_brand_logo_url = c
					.getColumnIndex("brandLogoUrl");
			int index_brand_id = c.getColumnIndex("_id");
			int index_path_brand = c.getColumnIndex("brandPathUrl");
			int index_brand_name = c.getColumnIndex("brandName");
	
			int id = c.getInt(index_brand_id);
			String path = c.getString(index_brand_logo_url);
			String path_logo = c.getString(index_path_brand);
			String name = c.getString(index_brand_name);
	
			// A null or empty path, or a file that can't be decoded, falls back to showing the
			// name text set by the base adapter.
			if (path_logo != null && !path_logo.isEmpty()) {
	
				Bitmap logo = BitmapFactory.decodeFile(this._location + path_logo);
				if (logo != null)
					img.setImageBitmap(logo);
				else{
					//NO LOGO
					nameView.setVisibility(View.VISIBLE);
					img.setVisibility(View.GONE);
				}
			} else {
				//NO LOGO
				nameView.setVisibility(View.VISIBLE);
				img.setVisibility(View.GONE);
			
			}
			c.close();
			db.close();
		}else{
			//NO BRAND
			img.setVisibility(View.GONE);
			nameView.setVisibility(View.VISIBLE);
		}
	
		return view;
	}

	@Override
	public int getItemsCount() {
		return this._brands.size();
	}

	@Override
	protected CharSequence getItemText(int index) {
		return this._brands.get(index).getName();
	}

	/**
	 * Maps a wheel position to a brand id; position 0 gives 0.
	 */
	public int getBrandByPosition(int position) {
		return this._brands.get(position).getId();
	}

}
