/*
 * Builds the rows of an expandable basket list. Group rows show a category with its bought and
 * total counts; child rows show one product, read from BaseDB by the "item_id" in its child map.
 * Each getChildView loads the product row into the shared _cursor, fills in the name, quantity,
 * note, brand or company logo and rating, and wires the click handlers. Outside edit mode, tapping
 * the row or the basket icon toggles bought status; in edit mode the plus and minus buttons, the
 * note dialog, the brand wheel dialog and checkboxes appear instead. Each database write opens a
 * fresh BaseDB and closes it afterwards; buying, note and brand changes then call
 * notifyDataSetChanged so the rows are rebuilt from the database.
 */
package mobile.sixthContinent.common;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SimpleExpandableListAdapter;
import android.widget.TextView;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kankan.wheel.widget.OnWheelScrollListener;
import kankan.wheel.widget.WheelView;

import mobile.sixthContinent.GoToShopActivity;
import mobile.sixthContinent.R;
import mobile.sixthContinent.goToShopping.Finder;

/**
 * The Class Adapter_Basket.
 */
public class Adapter_Basket extends SimpleExpandableListAdapter {

    /** The _context. */
    private Context _context;

    /** The _layout inflater. */
    private LayoutInflater _layoutInflater;

    /** The EDITMODE false. */
    private boolean EDIT_MODE = false;

    /** The _cursor. */
    private Cursor _cursor;

    /** The _company_id_wheel. */
    private int _company_id_wheel;

    /** The _brand_id_wheel. */
    private int _brand_id_wheel;

    /** The _location. */
    private String _location;

    /** Products ticked in edit mode, id to name: a row scrolled off the screen keeps its tick. */
    private Map<String, String> _checked = new LinkedHashMap<String, String>();

    /*
     * (non-Javadoc)
     * 
     * @see android.widget.SimpleExpandableListAdapter#getChildView(int, int, boolean, android.view.View,
     * android.view.ViewGroup)
     */
    @Override
    public View getChildView(int groupPosition, final int childPosition, boolean isLastChild, View convertView,
            ViewGroup parent) {

        // inflate the view for the item
        View view = _layoutInflater.inflate(R.layout.sub_category_item, null);

        // DataBase Tools
        BaseDB baseDB = new BaseDB(_context);
        // This BaseDB is closed at the end of the method, so the click handlers below open their
        // own instance when they run later.
        baseDB.open();

        // //////////////////////////////////////////////////////////////////////////////////////////////////
        // Define layout Items
        // //////////////////////////////////////////////////////////////////////////////////////////////////

        // Get the product id
        final String id = ((Map<String, String>) getChild(groupPosition, childPosition)).get("item_id");
        // Kept in a field, so setCompanyLogo reads the row loaded by the most recent getChildView;
        // the row it replaces is closed.
        if (_cursor != null)
            _cursor.close();
        _cursor = baseDB.getAllInfoProductsById(id);
        _cursor.moveToFirst();

        // Columns read more than once, or in separate branches, are looked up by name once here;
        // one-off columns are looked up inline.
        int brandIdCol = _cursor.getColumnIndex("brandId");
        int brandPathLogoCol = _cursor.getColumnIndex("brandPathUrl");
        int companyIdCol = _cursor.getColumnIndex("companyId");
        int companyPathLogoCol = _cursor.getColumnIndex("companyPathIcon");
        int ratingCol = _cursor.getColumnIndex("rating");
        int categoryIdCol = _cursor.getColumnIndex("categoryId");
        int defaultLogoCol = _cursor.getColumnIndex("defaultLogo");

        // get category_id to open dialog SEARCH
        final int category = _cursor.getInt(categoryIdCol);
        // The default logo is used only when neither a brand nor a company is set for the product.
        final String defaultLogo = _cursor.getString(defaultLogoCol);

        // get the TextView product Name
        TextView text = (TextView) view.findViewById(R.id.subcategory_item_name);
        text.setText(_cursor.getString(_cursor.getColumnIndex("name")));
        // The text size shrinks with name length through Utility; productName is captured after
        // setText for the dialogs and the checkbox map.
        text.setTextSize(Utility.getTextNameSize(text.getText().length()));
        final String productName = text.getText().toString();

        // Icon brand Name
        final TextView iconProduct = (TextView) view.findViewById(R.id.subcategory_item_icon_text);

        // get the quantity of the product
        TextView qnt = (TextView) view.findViewById(R.id.subcategory_item_qnt);
        // The quantity is written as a plain integer string because increase, decrease and the
        // note dialog parse it back with Integer.parseInt.
        qnt.setText("" + _cursor.getInt(_cursor.getColumnIndex("qnt")));

        // get the id of the product
        TextView numProduct = (TextView) view.findViewById(R.id.subcategory_item_id);
        numProduct.setText(_cursor.getString(_cursor.getColumnIndex("_id")));

        // get the note of product
        final TextView note = (TextView) view.findViewById(R.id.subcategory_item_notes);
        note.setText(_cursor.getString(_cursor.getColumnIndex("notes")));
        // noteStr is fixed at bind time; the plus and minus handlers store it again with the new
        // quantity, and the note dialog is prefilled from it.
        final String noteStr = note.getText().toString();
        note.setHint("");
        note.setTextSize(Utility.getTextNoteSize(noteStr.length()));
        note.setBackgroundColor(Color.TRANSPARENT);

        CheckBox check_box = (CheckBox) view.findViewById(R.id.subcategory_item_check_box);
        // The checkbox is hidden by default; only edit mode shows it, replacing the basket icon.
        check_box.setVisibility(View.GONE);

        // strike through bought products (status 2 = bought)
        final int bought = _cursor.getInt(_cursor.getColumnIndex("inList"));
        // When inList equals GoToShopActivity.BOUGHT, the name and quantity are struck through and
        // greyed.
        if (bought == GoToShopActivity.BOUGHT) {
            text.setPaintFlags(text.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            qnt.setPaintFlags(text.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            qnt.setTextColor(Color.GRAY);
            text.setTextColor(Color.GRAY);
        }

        // brandId info
        ImageView brandImg = (ImageView) view.findViewById(R.id.subcategory_item_icon_brand);
        TextView rating = (TextView) view.findViewById(R.id.subcategory_item_rating);

        int brandId = _cursor.getInt(brandIdCol);
        int companyId = _cursor.getInt(companyIdCol);

        // From here on -1 and 0 both mean "not set", as does a brand or company whose row is gone
        // (e.g. after resetBrandCompanies).
        if (brandId == -1 || _cursor.isNull(_cursor.getColumnIndex("brandName")))
            brandId = 0;
        if (companyId == -1 || _cursor.isNull(_cursor.getColumnIndex("companyName")))
            companyId = 0;

        // When both are zero, the default logo and a "No Brand" label are shown; otherwise the
        // brand takes precedence, so brandId 5 with companyId 3 shows the brand logo.
        if (brandId == 0 && companyId == 0) {
            // set default logo
            setDefaultLogo(brandImg, rating, defaultLogo);
        } else {

            if (brandId != 0) {
                // Brand brandPathLogo
                String brandPathLogo = _cursor.getString(brandPathLogoCol);
                iconProduct.setVisibility(View.GONE);
                // The file path is _location followed by the stored relative path; if decoding
                // returns null, the image is hidden and the brand name is shown as text in its
                // place.
                Bitmap b = BitmapFactory.decodeFile(_location + brandPathLogo);
                if (b != null) {
                    brandImg.setImageBitmap(b);
                } else {
                    brandImg.setVisibility(View.GONE);
                    iconProduct.setVisibility(View.VISIBLE);
                    String nameBrand = _cursor.getString(_cursor.getColumnIndex("brandName"));
                    iconProduct.setTextSize(Utility.getTextNameSize(nameBrand.length()));
                    iconProduct.setText(nameBrand);
                }
            } else {
                // Company
                String companyPathLogo = _cursor.getString(companyPathLogoCol);
                // The company branch uses the same fallback, showing the company name as text when
                // the file does not decode.
                Bitmap b = BitmapFactory.decodeFile(_location + companyPathLogo);
                if (b != null) {
                    brandImg.setImageBitmap(b);
                } else {
                    brandImg.setVisibility(View.GONE);
                    iconProduct.setVisibility(View.VISIBLE);
                    String nameCompany = _cursor.getString(_cursor.getColumnIndex("companyName"));
                    iconProduct.setTextSize(Utility.getTextNameSize(nameCompany.length()));
                    iconProduct.setText(nameCompany);
                }
            }
            rating.setVisibility(View.VISIBLE);
            // The rating column is read as an integer and widened to float: 3 shows "+3.00" on
            // green, 0 shows "0.00" on green, and -2 shows "-2.00" on red.
            float r = _cursor.getInt(ratingCol);
            if (r >= 0.0) {
                if (r == 0.0f)
                    rating.setText(String.format("%.2f", r));
                else
                    rating.setText(String.format("+" + "%.2f", r));
                rating.setBackgroundDrawable(_context.getResources().getDrawable(R.drawable.corner_rating_green));
            } else {
                rating.setBackgroundDrawable(_context.getResources().getDrawable(R.drawable.corner_rating_red));
                rating.setText(String.format("%.2f", r));
            }
            rating.setGravity(Gravity.CENTER);
        }

        // The basket icon and the row background both follow the bought state read above.
        final ImageView basket = (ImageView) view.findViewById(R.id.subcategory_item_icon_cart);
        LinearLayout main_layout = (LinearLayout) view.findViewById(R.id.subcategory_main_layout);
        basket.setVisibility(View.VISIBLE);
        if (bought == GoToShopActivity.BOUGHT) {
            basket.setImageResource(R.drawable.basket_bought);
            main_layout.setBackgroundResource(R.drawable.texture_sel);
        } else {
            basket.setImageResource(R.drawable.basket2);
            main_layout.setBackgroundResource(R.drawable.texture);
        }
        // buyItem receives the bought value captured at bind time, so a click toggles relative to
        // the state this row was drawn with; the redraw then picks up the new state.
        basket.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                buyItem(id, bought);
            }
        });

        // if you are in Edit-mode
        if (EDIT_MODE) {

            // get the button for LESS and MORE quantity
            final Button plus = (Button) view.findViewById(R.id.subcategory_item_plus);
            final Button minus = (Button) view.findViewById(R.id.subcategory_item_minus);
            plus.setVisibility(View.VISIBLE);
            minus.setVisibility(View.VISIBLE);

            // The white background marks the note as editable in this mode.
            note.setBackgroundColor(Color.WHITE);
            note.setClickable(true);
            note.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // custom dialog
                    final Dialog dialog = new Dialog(_context);
                    dialog.setContentView(R.layout.note_dialog);
                    dialog.setTitle("Edit note of " + text.getText().toString());

                    // edit text
                    final EditText editText = (EditText) dialog.findViewById(R.id.note_dialog_text);
                    // The editor is prefilled with the note as it was when the row was bound.
                    editText.setText(noteStr);

                    Button ok = (Button) dialog.findViewById(R.id.note_dialog_ok);
                    final Button ko = (Button) dialog.findViewById(R.id.note_dialog_ko);

                    // Move the cursor at the end of the text data
                    editText.setSelection(editText.length(), editText.length());

                    ok.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            BaseDB baseDB = new BaseDB(_context);
                            baseDB.open();
                            // The new note is saved together with the quantity currently shown in
                            // this row, so a quantity already changed with plus or minus is kept.
                            baseDB.updateProduct(id, editText.getText().toString(),
                                    Integer.parseInt(qnt.getText().toString()));
                            baseDB.close();
                            note.setText(editText.getText().toString());
                            dialog.dismiss();
                            // The redraw rebuilds the row from the database, so noteStr in the new
                            // row's handlers holds the saved note.
                            notifyDataSetChanged();
                        }
                    });
                    ko.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                    dialog.show();
                    // Keeps the soft keyboard open so the note can be typed straight away.
                    dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                }
            });

            plus.setVisibility(View.VISIBLE);
            plus.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // increase updates the on-screen quantity and returns it; it is stored with
                    // the bind-time note, and the row is not redrawn.
                    int _qnt = increase(view);
                    BaseDB baseDB = new BaseDB(_context);
                    baseDB.open();
                    baseDB.updateProduct(id, noteStr, _qnt);
                    baseDB.close();
                    qnt.setText("" + _qnt);
                }
            });

            minus.setVisibility(View.VISIBLE);
            minus.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // decrease never goes below 1: from 1 it computes 0, which is clamped back to
                    // 1.
                    int _qnt = decrease(view);
                    BaseDB baseDB = new BaseDB(_context);
                    baseDB.open();
                    baseDB.updateProduct(id, noteStr, _qnt);
                    baseDB.close();
                    qnt.setText("" + _qnt);
                }
            });

            brandImg.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Tapping the logo or the rating opens the brand and company wheels, filtered
                    // by this product's category.
                    create_wheel_dialog(productName, id, 0, category);
                }
            });
            rating.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    create_wheel_dialog(productName, id, 0, category);
                }
            });

            basket.setVisibility(View.GONE);
            check_box.setVisibility(View.VISIBLE);
            // setChecked runs before the listener is attached, so restoring the tick does not
            // trigger a callback into _checked.
            check_box.setChecked(_checked.containsKey(id));
            check_box.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                public void onCheckedChanged(CompoundButton button, boolean isChecked) {
                    if (isChecked)
                        _checked.put(id, productName);
                    else
                        _checked.remove(id);
                }
            });
        } else {
            Button plus = (Button) view.findViewById(R.id.subcategory_item_plus);
            Button minus = (Button) view.findViewById(R.id.subcategory_item_minus);
            // INVISIBLE, rather than GONE, keeps the buttons' space, so the row layout does not
            // shift between modes.
            plus.setVisibility(View.INVISIBLE);
            minus.setVisibility(View.INVISIBLE);

            // Outside edit mode the whole row toggles bought status, the same as the basket icon.
            view.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    buyItem(id, bought);
                }
            });
        }

        baseDB.close();
        return view;
    }

    /**
     * Buy the item.
     * 
     * @param id
     *            the id
     * @param bought
     *            the bought
     */
    private void buyItem(String id, int bought) {
        // Any status other than BOUGHT is bought, and BOUGHT is un-bought, so repeated taps
        // alternate between the two states.
        BaseDB baseDB = new BaseDB(_context);
        baseDB.open();
        if (bought != GoToShopActivity.BOUGHT)
            baseDB.buyItem(id);
        else
            baseDB.unBuyItem(id);
        baseDB.close();
        // The redraw makes both the row and its group header counts reflect the change.
        notifyDataSetChanged();
    }

    /**
     * Sets the company logo.
     * 
     * @param companyPathLogoCol
     *            the company path logo col
     * @param iconProduct
     *            the icon product
     * @param rating
     *            the rating
     * @param defaultLogo
     *            the default logo
     */
    private void setCompanyLogo(int companyPathLogoCol, ImageView iconProduct, TextView rating, String defaultLogo) {
        // Company Logo
        String companyLogoPath = _cursor.getString(companyPathLogoCol);
        // The image is loaded through Utility.loadImage only when the path passes checkPathLogo;
        // otherwise the default logo and the "No Brand" label are used.
        if (checkPathLogo(companyLogoPath)) {
            Bitmap b = Utility.loadImage(companyLogoPath);
            iconProduct.setImageBitmap(b);
        } else
            setDefaultLogo(iconProduct, rating, defaultLogo);
    }

    /**
     * Check path logo.
     * 
     * @param s
     *            the s
     * @return true, if successful
     */
    private boolean checkPathLogo(String s) {
        // Rejects null, empty and "-1" paths; anything else counts as a usable logo path.
        return s != null && !s.isEmpty() && s.compareToIgnoreCase("-1") != 0;
    }

    /**
     * Sets the default logo.
     * 
     * @param iconProduct
     *            the icon product
     * @param rating
     *            the rating
     * @param defaultLogo
     *            the default logo
     */
    private void setDefaultLogo(ImageView iconProduct, TextView rating, String defaultLogo) {
        // Strips ".png" to get a drawable resource name, for example "carrots.png" becomes
        // "carrots".
        String logoFile = defaultLogo.replace(".png", "");
        int id = Utility.getResId(logoFile, _context, Drawable.class);
        // A result of 0 means no drawable with that name was found; the case is only logged before
        // setImageResource is called.
        if (id == 0)
            Log.v("LOGO", logoFile + " id:" + id);
        iconProduct.setImageResource(id);
        // The rating view is reused as a label here, with the neutral corner background instead of
        // green or red.
        rating.setText("No Brand");
        rating.setBackgroundDrawable(_context.getResources().getDrawable(R.drawable.corner_rating));
    }

    /**
     * Inits the wheel dialog.
     * 
     * @param productName
     *            the product name
     * @param productId
     *            the product id
     * @param position
     *            the position
     * @param category
     *            the category
     */
    private void create_wheel_dialog(final String productName, final String productId, int position, final int category) {
        LayoutInflater factory = LayoutInflater.from(_context);
        final View textEntryView = factory.inflate(R.layout.alert_dialog_brands, null);

        // Both ids are reset, so pressing Ok without scrolling either wheel saves 0 for both,
        // which getChildView draws as the default logo.
        _company_id_wheel = 0;
        _brand_id_wheel = 0;

        final WheelView companyWheel = (WheelView) textEntryView.findViewById(R.id.alert_dialog_brands_wheel_company);
        final WheelView brandWheel = (WheelView) textEntryView.findViewById(R.id.alert_dialog_brands_wheel_brand);

        companyWheel.setVisibleItems(3);
        final Adapter_Wheel_Company adapterCompany = new Adapter_Wheel_Company(_context, category);
        // The brand wheel starts with the adapter for company 0 in this category until a company
        // is picked.
        final Adapter_Wheel_Brand adapterBrand = new Adapter_Wheel_Brand(_context, 0, category);
        companyWheel.setViewAdapter(adapterCompany);
        brandWheel.setViewAdapter(adapterBrand);

        companyWheel.addScrollingListener(new OnWheelScrollListener() {
            public void onScrollingStarted(WheelView wheel) {
            }

            public void onScrollingFinished(WheelView wheel) {
                // Only a finished scroll updates the ids; the wheels' positions are not read again
                // when Ok is pressed.
                _company_id_wheel = adapterCompany.getCompanyByPosition(wheel.getCurrentItem());
                Log.v("cdasdas", "companyID:" + _company_id_wheel);
                // When the company wheel stops, the brand wheel gets a new adapter for that
                // company and starts over at "No Brand", so no brand of the old company stays.
                brandWheel.setViewAdapter(new Adapter_Wheel_Brand(_context, _company_id_wheel, category));
                brandWheel.setCurrentItem(0);
                _brand_id_wheel = 0;
            }
        });

        brandWheel.addScrollingListener(new OnWheelScrollListener() {
            public void onScrollingStarted(WheelView wheel) {
            }

            public void onScrollingFinished(WheelView wheel) {
                // The brand id is taken from whichever adapter the brand wheel holds now, which
                // the company listener may have replaced.
                _brand_id_wheel = ((Adapter_Wheel_Brand) brandWheel.getViewAdapter()).getBrandByPosition(wheel
                        .getCurrentItem());
            }
        });
        // These calls move the wheels to their first items; the ids were already set to 0 above,
        // not read from the wheels.
        brandWheel.setCurrentItem(0);
        companyWheel.setCurrentItem(0);

        // "Ok" sits in the negative slot and saves the choice, while Cancel sits in the positive
        // slot and does nothing.
        AlertDialog alertDialogBrand = new AlertDialog.Builder(_context)
                .setTitle(_context.getResources().getString(R.string.Brand) + " " + productName).setView(textEntryView)
                .setNegativeButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        BaseDB baseDB = new BaseDB(_context);
                        baseDB.open();
                        // The brand and company ids are saved together in one call, and the redraw
                        // then shows the new logo and rating.
                        baseDB.addBrandToProduct(productId, _brand_id_wheel, _company_id_wheel);
                        baseDB.close();
                        notifyDataSetChanged();
                    }
                }).setPositiveButton(R.string.Cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                }).setNeutralButton(R.string.Search, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {

                        // Open Activity Search
                        Intent intent = new Intent(_context, Finder.class);
                        // Search passes the category and product id to Finder; it does not save
                        // any wheel choice.
                        intent.putExtra("category", category);
                        intent.putExtra("id", productId);
                        _context.startActivity(intent);

                    }
                }).create();

        alertDialogBrand.show();
    }

    /**
     * Instantiates a new adapter basket.
     * 
     * @param context
     *            the context
     * @param groupData
     *            the group data
     * @param groupLayout
     *            the group layout
     * @param groupFrom
     *            the group from
     * @param groupTo
     *            the group to
     * @param childData
     *            the child data
     * @param childLayout
     *            the child layout
     * @param childFrom
     *            the child from
     * @param childTo
     *            the child to
     * @param inf
     *            the inf
     * @param edit
     *            the edit
     */
    public Adapter_Basket(Context context, List<? extends Map<String, ?>> groupData, int groupLayout,
            String[] groupFrom, int[] groupTo, List<? extends List<? extends Map<String, ?>>> childData,
            int childLayout, String[] childFrom, int[] childTo, LayoutInflater inf, boolean edit) {
        // The parent keeps the group and child data that getGroup and getChild read back by
        // position.
        super(context, groupData, groupLayout, groupFrom, groupTo, childData, childLayout, childFrom, childTo);

        // setup our layout inflater
        this._context = context;
        // The inflater comes from the system service rather than the inf parameter.
        this._layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        EDIT_MODE = edit;
        SharedPreferences pref = context.getSharedPreferences("PREFS", Context.MODE_PRIVATE);
        // When no "location" is stored, "-1" becomes the prefix of every logo file path.
        _location = pref.getString("location", "-1");

    }

    /**
     * Update.
     */
    public void update() {
        // Rebuilds all visible rows, for example after setEditMode has changed the mode.
        notifyDataSetChanged();
    }

    /**
     * Decrease.
     * 
     * @param v
     *            the v
     */
    public int decrease(View v) {
        TextView picker = (TextView) v.findViewById(R.id.subcategory_item_qnt);
        // The shown text must parse as an integer; the quantity is changed on screen and returned
        // for the caller to store.
        int _qnt = Integer.parseInt(picker.getText().toString());
        _qnt--;
        if (_qnt <= 0)
            _qnt = 1;

        picker.setText("" + _qnt);
        return _qnt;
    }

    /**
     * Increase.
     * 
     * @param v
     *            the v
     */
    public int increase(View v) {
        TextView picker = (TextView) v.findViewById(R.id.subcategory_item_qnt);
        // For example, 4 becomes 5; a parsed value of -3 would become -2 and then be clamped to 1.
        int _qnt = Integer.parseInt(picker.getText().toString());
        _qnt++;
        if (_qnt <= 0)
            _qnt = 1;

        picker.setText("" + _qnt);
        return _qnt;
    }

    /**
     * Gets the group view.
     * 
     * @param groupPosition
     *            the group position
     * @param isExpanded
     *            the is expanded
     * @param convertView
     *            the convert view
     * @param parent
     *            the parent
     * @return the group view
     */
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

        // inflate the view for the category
        View v = _layoutInflater.inflate(R.layout.basket_header, null);

        // The header opens its own BaseDB and closes it before returning.
        BaseDB baseDB = new BaseDB(_context);
        baseDB.open();

        // Get the Category Name
        int cat_id = Integer.parseInt(((Map<String, String>) getGroup(groupPosition)).get("group_id"));
        TextView name = (TextView) v.findViewById(R.id.basket_header_category_name);
        TextView qnt = (TextView) v.findViewById(R.id.basket_header_category_remain);
        ImageView icon = (ImageView) v.findViewById(R.id.basket_header_category_icon);

        name.setText(Utility.getCategoryName(cat_id, _context.getResources()));
        // Both cursors are counted and closed right away; the header reads "bought / total", for
        // example "2 / 5".
        Cursor bought = baseDB.getProductsBoughtInBasketByCategory(cat_id);
        Cursor total = baseDB.getProductsInBasketByCategory(cat_id);
        int all_count = bought.getCount();
        int total_count = total.getCount();
        bought.close();
        total.close();
        qnt.setText("" + all_count + " / " + total_count);
        icon.setImageResource(baseDB.getIconCategory(cat_id));
        LinearLayout ll = (LinearLayout) v.findViewById(R.id.basket_header_layout);
        // When every product is bought, for example 5 / 5, the checked background is used; an
        // empty category at 0 / 0 also gets it.
        if ((total_count - all_count) == 0) {
            ll.setBackgroundResource(R.drawable.list_header_check);
        } else {
            ll.setBackgroundResource(R.drawable.list_header);
        }
        baseDB.close();

        return v;
    }

    /**
     * Sets the edits the mode.
     * 
     * @param e
     *            the new edits the mode
     */
    public void setEditMode(boolean e) {
        // Only the flag changes; rows switch mode on the next redraw, for example through
        // update().
        EDIT_MODE = e;
    }

    /**
     * The products ticked in edit mode, id to name.
     */
    public Map<String, String> getChecked() {
        // Returns the live map, not a copy; LinkedHashMap keeps the ticks in the order they were
        // made.
        return _checked;
    }

}
