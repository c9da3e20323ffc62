/*
 * Binds each row of a product list for one category. For the row at a position, getView looks up
 * the product's full record in BaseDB by id and fills in its name, notes, quantity, brand or
 * company logo, rating and cart icon. It then wires click handlers that write changes back to
 * BaseDB and call update, which has SubCategory.updateList refresh the list at that position.
 * Tapping the logo or rating opens a two-wheel dialog, where the chosen company rebuilds the brand
 * wheel through Adapter_Wheel_Brand. In edit mode a checkbox takes the cart icon's place, and
 * ticks are kept by product id for isChecked to read.
 */
package mobile.sixthContinent.common;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import java.util.HashSet;
import java.util.Set;

import kankan.wheel.widget.OnWheelScrollListener;
import kankan.wheel.widget.WheelView;

import mobile.sixthContinent.GoToShopActivity;
import mobile.sixthContinent.R;
import mobile.sixthContinent.goToShopping.Finder;
import mobile.sixthContinent.goToShopping.SubCategory;

public class Adapter_SubCategory extends SimpleCursorAdapter {
	private int _category;
	/**
	 * Number of products in the category minus those in its basket, counted once in the
	 * constructor; for example, 10 products with 3 in the basket give 7. It is only read by the
	 * log line in newView2.
	 */
	private int _inTheCart;
	private TextView _title;
	/**
	 * Detail cursor for the row being bound; getView reassigns it on each call and closes it
	 * before returning.
	 */
	private Cursor _c;
	private Context _context;
	private Cursor _cursor;
	/**
	 * Brand and company chosen in the wheel dialog; create_wheel_dialog resets both to 0, the
	 * scroll listeners update them, and the Ok handler stores them.
	 */
	private int _brand_id_wheel;
	private int _company_id_wheel;
	/**
	 * Prefix read from the "location" shared preference (default "-1"); logo paths from the
	 * database are appended to it before decoding.
	 */
	private String _location;
	private boolean EDIT_MODE;
	// Products ticked in edit mode, by id: a row scrolled off the screen keeps its tick, and a
	// reused row view does not pass it on to another product.
	private Set<String> _checked = new HashSet<String>();

	public Adapter_SubCategory(Context context, Cursor c, int cat,
			boolean edit_mode, TextView text) {

		// The empty from/to arrays mean the base adapter binds no columns itself, so getView must
		// fill every view in the row.
		super(context, R.layout.sub_category_item, c, new String[] {},
				new int[] {});
		this._cursor = c;
		this._context = context;
		this._category = cat;
		this.EDIT_MODE = edit_mode;
		this._title = text;
		this._location = context.getSharedPreferences("PREFS", 0).getString(
				"location", "-1");
		BaseDB db = new BaseDB(context);
		db.open();
		Cursor all = db.getProductsByCategory(cat);
		Cursor inBasket = db.getProductsInBasketByCategory(cat);
		// Both cursors and the connection are closed at once, because only their counts are
		// needed.
		this._inTheCart = all.getCount() - inBasket.getCount();
		all.close();
		inBasket.close();
		db.close();
	}

	@Override
	public View getView(int listPosition, View convertView, ViewGroup parent) {

		// Moves the shared list cursor to this row, so the id read below belongs to the row being
		// drawn.
		this._cursor.moveToPosition(listPosition);
		View view = super.getView(listPosition, convertView, parent);

		BaseDB db = new BaseDB(this._context);
		db.open();

		// The list cursor supplies only the id; all displayed fields come from this per-product
		// query, and the first row of its result is used.
		this._c = db.getAllInfoProductsById(this._cursor.getString(this._cursor
				.getColumnIndex("_id")));

		new CursorCheck(this._c).printCursor(this._c.getCount());

		this._c.moveToFirst();

		int index_idProduct = this._c.getColumnIndex("_id");
		int index_nameProduct = this._c.getColumnIndex("name");
		int index_noteProduct = this._c
				.getColumnIndex("notes");
		int index_qntProduct = this._c.getColumnIndex("qnt");
		int index_inShopList = this._c
				.getColumnIndex("inList");
		int index_brand_id = this._c
				.getColumnIndex("brandId");
		int index_company_id = this._c
				.getColumnIndex("companyId");
		int index_default_logo = this._c
				.getColumnIndex("defaultLogo");
		// These raw ids are normalised below before any branch depends on them.
		int brand_id = this._c.getInt(index_brand_id);
		int company_id = this._c.getInt(index_company_id);

		int index_path_brand = this._c
				.getColumnIndex("brandPathUrl");
		int index_path_company = this._c
				.getColumnIndex("companyPathIcon");

		int index_product_rating = this._c
				.getColumnIndex("rating");

		final ImageView iconProduct = (ImageView) view
				.findViewById(R.id.subcategory_item_icon_brand);
		final ImageView iconCart = (ImageView) view
				.findViewById(R.id.subcategory_item_icon_cart);
		final TextView nameProductView = (TextView) view
				.findViewById(R.id.subcategory_item_name);
		final TextView noteProductView = (TextView) view
				.findViewById(R.id.subcategory_item_notes);
		final TextView qntProductView = (TextView) view
				.findViewById(R.id.subcategory_item_qnt);
		final TextView ratingProductView = (TextView) view
				.findViewById(R.id.subcategory_item_rating);
		final TextView idProductView = (TextView) view
				.findViewById(R.id.subcategory_item_id);
		final CheckBox checkBox = (CheckBox) view
				.findViewById(R.id.subcategory_item_check_box);
		final Button plus = (Button) view
				.findViewById(R.id.subcategory_item_plus);
		final Button minus = (Button) view
				.findViewById(R.id.subcategory_item_minus);

		final TextView iconProductText = (TextView) view
				.findViewById(R.id.subcategory_item_icon_text);

		final String productId = this._c.getString(index_idProduct);
		final int position = listPosition;
		final String defaultLogoPath = this._c.getString(index_default_logo);

		// The id is also kept in a TextView; the cart and delete handlers read it back from there.
		idProductView.setText(productId + "");
		qntProductView.setText(_c.getString(index_qntProduct));

		nameProductView.setText(this._c.getString(index_nameProduct));
		// Font size is chosen from the name's length by Utility.getTextNameSize, so longer names
		// get a size suited to their length.
		nameProductView.setTextSize(Utility
				.getTextNameSize(nameProductView.getText().length()));
		final String productName = nameProductView.getText().toString();

		final String note = this._c.getString(index_noteProduct);
		// A null note leaves the notes view as it was, without changing its text or size.
		if (note != null) {
			noteProductView.setTextSize(Utility.getTextNoteSize(note.length()));
			noteProductView.setText(note);
		}

		// -1 and 0 both mean "none", as does a brand or company whose row is gone (e.g. after
		// resetBrandCompanies), so they take the same branches below.
		if (brand_id == -1 || this._c.isNull(this._c.getColumnIndex("brandName")))
			brand_id = 0;
		if (company_id == -1 || this._c.isNull(this._c.getColumnIndex("companyName")))
			company_id = 0;

		// With neither a brand nor a company, the product's own default logo is shown and the
		// rating view is relabelled "Brand" by setDefaultLogo.
		if (brand_id == 0 && company_id == 0) {
			setDefaultLogo(iconProduct, iconProductText, ratingProductView,
					defaultLogoPath);

		} else {
			// A brand takes precedence over a company when both ids are set; the company logo is
			// used only when the brand id is 0.
			if (brand_id != 0) {
				String brand_path_logo = this._c.getString(index_path_brand);
				// The brand logo path is relative to the stored location, as is the company path
				// below.
				Bitmap logo = BitmapFactory.decodeFile(this._location
						+ brand_path_logo);

				// If the file can't be decoded, decodeFile returns null, and the brand name is
				// shown as text in place of the image.
				if (logo != null) {
					iconProductText.setVisibility(View.GONE);
					iconProduct.setImageBitmap(logo);

				} else {
					iconProduct.setVisibility(View.GONE); // Rimuovo l'immagine
															// di default perche
															// non
															// appare l'altra
					iconProductText.setVisibility(View.VISIBLE);

					String name = this._c.getString(this._c
							.getColumnIndex("brandName"));
					if (name == null)
						name = this._c.getString(this._c
								.getColumnIndex("companyName")); // company
																		// name

					iconProductText
							.setTextSize(Utility.getTextNameSize(name.length()));
					iconProductText.setText(name);

				}
			} else {
				Bitmap logo = BitmapFactory.decodeFile(this._location
						+ this._c.getString(index_path_company));

				if (logo != null) {
					iconProduct.setImageBitmap(logo);

				} else {
					iconProduct.setVisibility(View.GONE); // Rimuovo l'immagine
															// di default
															// perche non
															// appare l'altra
					iconProductText.setVisibility(View.VISIBLE);
					String name = this._c.getString(this._c
							.getColumnIndex("companyName")); // company
																	// name
					iconProductText
							.setTextSize(Utility.getTextNameSize(name.length()));
					iconProductText.setText(name);
				}

			}

			// The rating is shown only for products with a brand or company; on the default-logo
			// path the view shows "Brand" instead.
			ratingProductView.setVisibility(View.VISIBLE);
			float rating = this._c.getFloat(index_product_rating);

			// A value of zero or more is shown on green and anything below zero on red, with "+"
			// only for positive values; 1.5 shows "+1.50", 0 shows "0.00" and -0.25 shows "-0.25".
			// String.format uses the default locale, so the decimal separator can be a comma.
			if (rating >= 0) {
				if (rating == 0) {
					ratingProductView.setText(String.format("%.2f", rating));
				} else {
					ratingProductView.setText("+" + String.format("%.2f", rating));
				}
				ratingProductView.setBackgroundDrawable(this._context
						.getResources().getDrawable(
								R.drawable.corner_rating_green));
			} else {
				ratingProductView.setBackgroundDrawable(this._context
						.getResources()
						.getDrawable(R.drawable.corner_rating_red));
				ratingProductView.setText(String.format("%.2f", rating));
			}
			ratingProductView.setGravity(Gravity.CENTER);

		}

		iconCart.setVisibility(View.VISIBLE);

		// The cart icon reflects the inList column: basket2 when the product is NOT_IN_CART,
		// basket_out otherwise.
		if (this._c.getInt(index_inShopList) == GoToShopActivity.NOT_IN_CART) {
			iconCart.setImageResource(R.drawable.basket2);
		} else {
			iconCart.setImageResource(R.drawable.basket_out);
		}

		// The toggle asks the database whether the product is in the cart rather than trusting the
		// icon, so a stale icon still gives the right action; update then redraws the row.
		iconCart.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				BaseDB db = new BaseDB(Adapter_SubCategory.this._context);
				db.open();
				String product = idProductView.getText().toString();

				Animation fadeInAnimation = AnimationUtils.loadAnimation(
						Adapter_SubCategory.this._context, R.anim.fade_in);
				Adapter_SubCategory.this._title
						.startAnimation(fadeInAnimation);

				// A product not in the cart is added, with the "added" message; one in the cart is
				// removed.
				if (!db.isInCart(product)) {

					Adapter_SubCategory.this._title.setText(nameProductView
							.getText() + " aggiunto al carrello");
					db.addProducToCart(product);

				} else {
					Adapter_SubCategory.this._title.setText(nameProductView
							.getText() + " rimosso dal carrello");
					db.removeProducFromCart(product);
				}

				db.close();

				update(position);
			}
		});

		// The note dialog opens with the note read when the row was bound.
		noteProductView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				final Dialog dialog = new Dialog(
						Adapter_SubCategory.this._context);

				dialog.setContentView(R.layout.note_dialog);
				dialog.setTitle("Edit note of "
						+ nameProductView.getText().toString());

				final EditText text = (EditText) dialog
						.findViewById(R.id.note_dialog_text);
				text.setText(note);

				Button ok = (Button) dialog.findViewById(R.id.note_dialog_ok);
				Button ko = (Button) dialog.findViewById(R.id.note_dialog_ko);

				// Set the cursor right.
				text.setSelection(text.length(), text.length());

				ok.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						BaseDB db = new BaseDB(Adapter_SubCategory.this._context);
						db.open();
						// The quantity is parsed back from the row's text, so the stored quantity
						// is kept while only the note changes.
						db.updateProduct(productId, text.getText().toString(),
								Integer.parseInt(qntProductView.getText()
										.toString()));
						db.close();
						noteProductView.setText(text.getText().toString());
						dialog.dismiss();

						Animation fadeInAnimation = AnimationUtils
								.loadAnimation(
										Adapter_SubCategory.this._context,
										R.anim.fade_in);
						Adapter_SubCategory.this._title
								.startAnimation(fadeInAnimation);
						Adapter_SubCategory.this._title
								.setText("Aggiornate note prodotto "
										+ productName);

						update(listPosition);

					}

				});

				ko.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {

						dialog.dismiss();

					}
				});

				dialog.show();

			}
		});

		plus.setVisibility(View.VISIBLE);
		// increase reads and updates the quantity text in this row's view, and the new value is
		// then saved together with the note captured at bind time.
		plus.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				int qnt = increase(view);

				BaseDB db = new BaseDB(Adapter_SubCategory.this._context);
				db.open();
				db.updateProduct(productId, note, qnt);
				db.close();
				qntProductView.setText(qnt + "");

			}
		});

		minus.setVisibility(View.VISIBLE);
		// Same as plus, but through decrease, which never lets the quantity drop below 1.
		minus.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				int qnt = decrease(view);
				BaseDB db = new BaseDB(Adapter_SubCategory.this._context);
				db.open();
				db.updateProduct(productId, note, qnt);
				db.close();
				qntProductView.setText(qnt + "");
			}
		});

		// The logo and the rating both open the same brand dialog for this product.
		iconProduct.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				create_wheel_dialog(productName, productId, position);
			}
		});

		ratingProductView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				create_wheel_dialog(productName, productId, position);

			}
		});

		// Long-press offers Edit and Delete; the index passed to onClick follows the items array,
		// so 1 is Delete.
		view.setOnLongClickListener(new OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {

				CharSequence[] items = {
						Adapter_SubCategory.this._context.getResources()
								.getString(R.string.Edit),
						Adapter_SubCategory.this._context.getResources()
								.getString(R.string.Delete) };

				AlertDialog.Builder builder = new AlertDialog.Builder(
						Adapter_SubCategory.this._context);

				builder.setTitle(Adapter_SubCategory.this._context
						.getResources().getString(R.string.Choose));
				builder.setItems(items, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface d, int item) {

						switch (item) {

						// Delete needs a second confirmation; only Yes removes the product by id
						// and refreshes the list.
						case 1:// Delete
							AlertDialog.Builder builder = new AlertDialog.Builder(
									Adapter_SubCategory.this._context);
							builder.setMessage(
									Adapter_SubCategory.this._context
											.getResources().getString(
													R.string.DeleteRequest)
											+ " " + nameProductView.getText().toString())
									.setCancelable(false)
									.setPositiveButton(
											Adapter_SubCategory.this._context
													.getResources().getString(
															R.string.Yes),
											new DialogInterface.OnClickListener() {
												public void onClick(
														DialogInterface dialog,
														int id) {
													BaseDB db = new BaseDB(
															Adapter_SubCategory.this._context);
													db.open();
													db.deleteProducts(idProductView.getText()
															.toString());
													db.close();

													Animation fadeInAnimation = AnimationUtils
															.loadAnimation(
																	Adapter_SubCategory.this._context,
																	R.anim.fade_in);
													Adapter_SubCategory.this._title
															.startAnimation(fadeInAnimation);
													Adapter_SubCategory.this._title
															.setText("Eliminato prodotto "
																	+ productName);

													update(position);
												}

											})
									.setNegativeButton(
											Adapter_SubCategory.this._context
													.getResources().getString(
															R.string.No),
											new DialogInterface.OnClickListener() {
												public void onClick(
														DialogInterface dialog,
														int id) {
													dialog.cancel();
												}
											});
							builder.show();

							break;

						}

					}
				});
				builder.show();

				// Returning false leaves the long click unconsumed.
				return false;
			}

		});

		// The listener is detached before restoring the tick, so setChecked on a reused view can't
		// fire the previous row's listener and add or remove the wrong id.
		checkBox.setOnCheckedChangeListener(null);
		checkBox.setChecked(_checked.contains(productId));
		checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton button, boolean isChecked) {
				if (isChecked)
					_checked.add(productId);
				else
					_checked.remove(productId);
			}
		});
		// In edit mode the checkbox replaces the cart icon; otherwise the cart icon made visible
		// above stays and the checkbox is hidden.
		if (this.EDIT_MODE) {
			checkBox.setVisibility(View.VISIBLE);
			checkBox.setEnabled(true);

			iconCart.setVisibility(View.GONE); // devo scegliere tra la
												// modalita icona e quella
												// check
		} else {
			checkBox.setVisibility(View.GONE);
		}

		// Closes the lookup and its connection; every click handler opens its own.
		this._c.close();
		db.close();

		return view;
	}

	/**
	 * Reads the ticks kept in _checked, so it also covers rows that are scrolled out of view.
	 */
	public boolean isChecked(String productId) {
		return _checked.contains(productId);
	}

	/**
	 * A path counts as present only if it is non-null, non-empty and not "-1" (compared ignoring
	 * case).
	 */
	private boolean checkPathLogo(String pathLogo) {
		if (pathLogo != null && !pathLogo.isEmpty()
				&& pathLogo.compareToIgnoreCase("-1") != 0) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Shows the product's bundled default image in place of a brand logo, and turns the rating
	 * view into a neutral "Brand" label.
	 */
	private void setDefaultLogo(ImageView iconProduct,
			TextView iconProductText, TextView rating, String logoPath) {

		iconProductText.setVisibility(View.GONE); // Rimuovo il text di default
													// perche non appare
													// l'altra
		iconProduct.setVisibility(View.VISIBLE);

		// Resolve the drawable named after the default logo file
		String icon = logoPath.replace(".png", "");
		int idIcon = Utility.getResId(icon, this._context, Drawable.class);
		if (idIcon == 0)
			Log.v("LOGO", icon + " id:" + idIcon);
		iconProduct.setImageResource(idIcon);
		rating.setText("Brand");

		rating.setBackgroundDrawable(this._context.getResources().getDrawable(
				R.drawable.corner_rating));

	}

	private void create_wheel_dialog(final String productName,
			final String productId, final int position) {

		LayoutInflater factory = LayoutInflater.from(this._context);
		final View textEntryView = factory.inflate(
				R.layout.alert_dialog_brands, null);
		// Both choices are reset each time the dialog opens, so a previous dialog's selection is
		// never saved by mistake.
		this._company_id_wheel = 0;
		this._brand_id_wheel = 0;

		// Company
		final WheelView wheel_company = (WheelView) textEntryView
				.findViewById(R.id.alert_dialog_brands_wheel_company);

		final WheelView wheel_brand = (WheelView) textEntryView
				.findViewById(R.id.alert_dialog_brands_wheel_brand);

		wheel_company.setVisibleItems(3);

		final Adapter_Wheel_Company adapterCompany = new Adapter_Wheel_Company(
				this._context, this._category);
		// The brand wheel starts with company 0 and is replaced once a company is scrolled to.
		final Adapter_Wheel_Brand adapterBrand = new Adapter_Wheel_Brand(
				this._context, 0, this._category);

		wheel_company.setViewAdapter(adapterCompany);
		wheel_brand.setViewAdapter(adapterBrand);

		wheel_company.addScrollingListener(new OnWheelScrollListener() {

			public void onScrollingStarted(WheelView wheel) {

			}

			public void onScrollingFinished(WheelView wheel) {

				_company_id_wheel = adapterCompany
						.getCompanyByPosition(wheel.getCurrentItem());

				// A brand adapter for the chosen company replaces the old one, and the brand wheel
				// starts over at its first item, "No Brand", so no brand of the old company stays.
				wheel_brand.setViewAdapter(new Adapter_Wheel_Brand(
						_context, _company_id_wheel,_category));

				wheel_brand.setCurrentItem(0);
				_brand_id_wheel = 0;
			}
		});

		wheel_brand.addScrollingListener(new OnWheelScrollListener() {

			public void onScrollingStarted(WheelView wheel) {
			}

			public void onScrollingFinished(WheelView wheel) {
				// Reads from the wheel's current adapter, which the company listener may have
				// swapped since the dialog opened.
				_brand_id_wheel=((Adapter_Wheel_Brand) wheel_brand.getViewAdapter()).getBrandByPosition(wheel.getCurrentItem());
			}
		});

		// Scroll listeners fire only after a scroll, so pressing Ok without touching the wheels
		// saves brand 0 and company 0.
		wheel_brand.setCurrentItem(0);
		wheel_company.setCurrentItem(0);

		AlertDialog alert_dialog = new AlertDialog.Builder(this._context)
				.setTitle(this._context.getResources().getString(R.string.Brand)+ " " + productName)
				.setView(textEntryView)
				.setNegativeButton("Ok", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						BaseDB db = new BaseDB(Adapter_SubCategory.this._context);
						db.open();
						db.addBrandToProduct(productId, _brand_id_wheel,_company_id_wheel);
						
						Animation fadeInAnimation = AnimationUtils
								.loadAnimation(
										Adapter_SubCategory.this._context,
										R.anim.fade_in);
						Adapter_SubCategory.this._title.startAnimation(fadeInAnimation);
						
						// The message depends only on the company id: a non-zero company reads as
						// added, otherwise removed.
						if(_company_id_wheel!=0){ //To add brand 
							Adapter_SubCategory.this._title.setText("Aggiunto brand al prodotto " + productName);
						}else{
							Adapter_SubCategory.this._title.setText("Rimosso brand dal prodotto " + productName);
						}
						
						db.close();
						update(position);

					}
				})
				.setPositiveButton(R.string.Cancel,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
							}
						})
				.setNeutralButton(R.string.Search,
						new DialogInterface.OnClickListener() {
							// Search leaves the dialog and opens Finder with this category and
							// product id.
							public void onClick(DialogInterface dialog,
									int whichButton) {
 
								Intent intent = new Intent(
										Adapter_SubCategory.this._context,
										Finder.class);
								intent.putExtra("category",
										Adapter_SubCategory.this._category);
								intent.putExtra("id", productId);
								Adapter_SubCategory.this._context
										.startActivity(intent);

							}
						}).create();
		alert_dialog.show();

	}

	/**
	 * Inflates a fresh row and fills it through the base class bindView, logging the cursor's
	 * count and position and _inTheCart.
	 */
	public View newView2(Context context, Cursor cursor, ViewGroup parent) {
		final LayoutInflater inflater = LayoutInflater.from(context);
		final View v = inflater.inflate(R.layout.sub_category_item, parent,
				false);

		Log.v("test", "count:" + cursor.getCount() + " num: "
				+ cursor.getPosition() + "in the cart:" + this._inTheCart);

		this.bindView(v, context, cursor);

		return v;
	}

	/**
	 * Refreshes the whole list through SubCategory.updateList, passing the category and the
	 * position to return to.
	 */
	public void update(int position) {
		SubCategory.updateList(this._context, this._category, position);

	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}

	/**
	 * Reads the row's quantity text, subtracts one and floors the result at 1 (5 gives 4, 1 stays
	 * 1), then writes it back. Non-numeric text makes Integer.parseInt throw
	 * NumberFormatException.
	 */
	public int decrease(View v) {
		TextView picker = (TextView) v
				.findViewById(R.id.subcategory_item_qnt);
		int _qnt = Integer.parseInt(picker.getText().toString());
		_qnt--;

		if (_qnt <= 0)
			_qnt = 1;

		picker.setText("" + _qnt);

		return _qnt;
	}

	/**
	 * Adds one to the row's quantity; the floor at 1 lifts only values that were -1 or lower
	 * before adding, so -3 becomes -2 and then 1.
	 */
	public int increase(View v) {
		TextView picker = (TextView) v
				.findViewById(R.id.subcategory_item_qnt);
		int _qnt = Integer.parseInt(picker.getText().toString());
		_qnt++;

		if (_qnt <= 0)
			_qnt = 1;

		picker.setText("" + _qnt);

		return _qnt;
	}

}
