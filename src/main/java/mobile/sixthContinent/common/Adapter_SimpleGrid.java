/*
 * Backs a grid of ObjectList items, each shown as an icon and a name, and turns a tap on a cell
 * into opening another screen. The section ID given at construction picks the route. In the
 * shopping section a tap opens SubCategory or another SimpleGrid one level down. In any other
 * section it opens Finder for that item's category.
 */
package mobile.sixthContinent.common;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import mobile.sixthContinent.GoToShopActivity;
import mobile.sixthContinent.R;
import mobile.sixthContinent.goToShopping.Finder;
import mobile.sixthContinent.goToShopping.SubCategory;

public class Adapter_SimpleGrid extends ArrayAdapter<ObjectList> {
	private Context _context;
	private int _resource;
	private LayoutInflater _inflater;
	private int _sectionID;
	private int itemBackground;

	public Adapter_SimpleGrid(Context context, int resource,
			List<ObjectList> objects, int sectionID) {
		super(context, resource, objects);

		this._resource = resource;
		this._inflater = LayoutInflater.from(context);
		this._context = context;
		this._sectionID = sectionID;
	}

	/**
	 * Reuses a recycled cell and the ObjectListCache kept in its tag, so views are looked up once
	 * per inflated cell. The click listener is replaced on every bind, so it always refers to the
	 * item now at this position.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view;
		ObjectListCache viewCache;
		final ObjectList currentItem = getItem(position);

		if (convertView == null) {
			view = _inflater.inflate(_resource, null);
			viewCache = new ObjectListCache(view);
			view.setTag(viewCache);

		} else {
			view = convertView;
			viewCache = (ObjectListCache) view.getTag();
		}

		/* ICON **** */
		ImageView ivPhoto = viewCache
				.getIconImageView(R.id.object_list_icon);
		ivPhoto.setImageResource(currentItem.getCategoryIconID());
		ivPhoto.setScaleType(ImageView.ScaleType.FIT_START);
		
		/* NAME TEXT **** */
		TextView tvName = viewCache
				.getSecondTextView(R.id.object_list_name);
		tvName.setText(currentItem.getProductName());
		
		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (_sectionID == GoToShopActivity.SHOPPING) {
					// View all subCategory
					if (currentItem.getProductID() == 0) {
						// A product ID of zero marks the item that lists all subcategories; the
						// whole item goes along as one extra keyed by the package name plus
						// ".Info".
						Intent intent = new Intent(_context,
								SubCategory.class);
						String PACK = _context.getPackageName();
						intent.putExtra(PACK + ".Info",
								currentItem);
						_context.startActivity(intent);
					} else {
						// View all subSubCategory
						Intent intent = new Intent(_context,
								SimpleGrid.class);
						// Any other product ID reopens this grid one level deeper, keeping the
						// section and passing the product ID as the subsection.
						intent.putExtra("sectionID", _sectionID);
						intent.putExtra("subSectionID",
								currentItem.getProductID());
						intent.putExtra("categoryName",
								currentItem.getProductName());
						_context.startActivity(intent);
					}
				} else {
					// View finder
					Intent intent = new Intent(_context, Finder.class);
					// Outside the shopping section, the category ID rather than the product ID
					// selects what Finder shows.
					intent.putExtra("category",
							currentItem.getCategoryID());
					intent.putExtra("sectionName",
							currentItem.getProductName());
					Log.v("ADAPTER_SIMPEGRID",
							"section:"
									+ currentItem.getProductName() + " cat:"
									+ currentItem.getCategoryID());
					intent.putExtra("sectionID", _sectionID);
					_context.startActivity(intent);
				}
			}
		});

		return view;
	}
}
