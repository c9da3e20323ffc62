package mobile.sixthContinent.goToShopping;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import mobile.sixthContinent.GoToShopActivity;
import mobile.sixthContinent.R;
import mobile.sixthContinent.common.Adapter_SubCategory;
import mobile.sixthContinent.common.BaseDB;
import mobile.sixthContinent.common.CursorCheck;
import mobile.sixthContinent.common.ObjectList;
import mobile.sixthContinent.common.Utility;

/**
 * SHOWS THE PRODUCTS OF ONE CATEGORY. DB, ADAPTER AND EDIT_MODE BELONG TO EACH INSTANCE, SO EVERY
 * NEW SCREEN STARTS IN NORMAL MODE.
 */
public class SubCategory extends Activity {
	
	// INFORMATION EXTRA
	private ObjectList _categoryInfo;
	private String _categoryName;
	
	// DATABASE
	private BaseDB _db;	
	
	// ADAPTER
	private Adapter_SubCategory adapter;
	
	// ITEM
	private boolean EDIT_MODE = false;
	private TextView _title;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sub_category);
        
        // THE CALLER MUST PUT THE EXTRA UNDER PACKAGE NAME + ".Info". WITHOUT IT THE NEXT LINE
        // FAILS ON NULL.
        _categoryInfo = (ObjectList)getIntent().getSerializableExtra(getPackageName() + ".Info");
    	_categoryName = Utility.getCategoryName(_categoryInfo.getCategoryID(), this.getResources());
    	
    	// VISUAL ACTION BARS INITIALIZATION
        setActionsBar();
    	        
    	// DATABASE INITIALIZATION
    	_db = new BaseDB(this);
    	_db.open();    
    	
    	_title = (TextView) findViewById(R.id.subcatecory_title_bar);
    	
    	// UPDATE INFORMATION OF PRODUCTS
    	updateList(this, _categoryInfo.getCategoryID(), 0);
    	
    }
    
    @Override
    protected void onDestroy() {
    	// THE DATABASE AND THE LIST'S CURSOR ARE CLOSED ONLY HERE, NOT WHEN THE SCREEN PAUSES.
    	adapter.getCursor().close();
    	_db.close();
		super.onDestroy();
	}
    
	// ACTION BAR MANAGEMENT
    /*
     * SET THE ACTIONS BAR WITH THE INFORMATION RELATIVE TO THE CATEGORY
     * - TOP RIGHT BUTTON ENTERS EDIT MODE
     * - TOP TITLE DISPLAY CATEGORY NAME 
     * - TOP LEFT BUTTON CLOSES THE PAGE
     * - BOTTOM LEFT BUTTON AND BOTTOM TITLE HIDDEN
     * - BOTTOM RIGHT ALLOW TO ADD NEW PRODUCT
     */
    private void setActionsBar() {
    	((Button) findViewById(R.id.action_bar_back)).setBackgroundResource(R.drawable.btn_black);
		((Button) findViewById(R.id.action_bar_back)).setText(getResources().getString(R.string.Back));
		((TextView) findViewById(R.id.action_bar_name)).setText(_categoryInfo.getProductName());
		((Button) findViewById(R.id.action_bar_btn)).setBackgroundResource(R.drawable.btn_black);
		((Button) findViewById(R.id.action_bar_btn)).setText(getResources().getString(R.string.Edit));
		
    	((Button) findViewById(R.id.action_bar_bottom_back)).setVisibility(View.INVISIBLE);
    	((TextView) findViewById(R.id.action_bar_bottom_name)).setVisibility(View.INVISIBLE);
    	((Button) findViewById(R.id.action_bar_bottom_btn)).setVisibility(View.VISIBLE);
    	((Button) findViewById(R.id.action_bar_bottom_btn)).setText("+");
    	
    }
    
    /*
     * SET THE ACTIONS BAR IF EDIT MODE IS ENABLED
     * TOP BUTTON DELETE ELEMENTS SELECTED
     * TOP TITLE DISPLAY EDIT MODE
     * TOP RIGHT BUTTON RETURN TO NORMAL MODE
     */
    private void setActionsBarEditMode() {
    	((Button) findViewById(R.id.action_bar_back)).setBackgroundResource(R.drawable.btn_red);
		((Button) findViewById(R.id.action_bar_back)).setText(getResources().getString(R.string.Delete));
		((TextView) findViewById(R.id.action_bar_name)).setText(getResources().getString(R.string.Edit));
		((Button) findViewById(R.id.action_bar_btn)).setBackgroundResource(R.drawable.btn_blue);
		((Button) findViewById(R.id.action_bar_btn)).setText(getResources().getString(R.string.Done));
		
    	((Button) findViewById(R.id.action_bar_bottom_back)).setVisibility(View.INVISIBLE);
    	((TextView) findViewById(R.id.action_bar_bottom_name)).setVisibility(View.INVISIBLE);
    	((TextView) findViewById(R.id.action_bar_bottom_btn_central)).setVisibility(View.INVISIBLE);
    	((Button) findViewById(R.id.action_bar_bottom_btn)).setVisibility(View.VISIBLE);
    	((Button) findViewById(R.id.action_bar_bottom_btn)).setText("+");
	}
	
	/*
	 * HANDLE EDIT MODE 
	 * CHANGE THE LOOK OF THE APP
	 */
	public void top_btn_sx(View v){
		// IN EDIT MODE THE TOP LEFT BUTTON DELETES, OTHERWISE IT CLOSES THE PAGE.
		if(EDIT_MODE)
			delete(v);
		else
			finish();
	}
	
	public void top_btn_dx(View v){
		// THE ADAPTER READS EDIT_MODE WHEN IT IS BUILT, SO THE LIST IS REBUILT AFTER EVERY TOGGLE.
		EDIT_MODE = !EDIT_MODE;
		if(!EDIT_MODE)
			setActionsBar();
		else
			setActionsBarEditMode();
		updateList(this, _categoryInfo.getCategoryID(), 0);
	}
	
	public void bottom_btn_dx(View v){
		add(v);
	}
	
	/*
	 * TAKE OFF ALL THE ELEMENTS SLECTED FROM THE LIST AND THE DATABASE
	 */
	private void delete(View v) {
		
		ListView _productsLv = (ListView) findViewById(R.id.subcategory_list);
		
		String deletedItems = "";
		
		for (int i=0; i<_productsLv.getAdapter().getCount(); i++) {
		    // EVERY ROW OF THE LIST, ALSO ONE SCROLLED OFF THE SCREEN: THE ADAPTER KEEPS THE TICKS
		    // BY PRODUCT ID.
		    Cursor row = (Cursor) _productsLv.getAdapter().getItem(i);
		    String id = row.getString(row.getColumnIndex("_id"));
		    if(adapter.isChecked(id)) {
		    	// EACH NAME GETS A TRAILING COMMA, E.G. "MILK,BREAD,". THE LAST COMMA IS CUT
		    	// BELOW.
		    	deletedItems = deletedItems + row.getString(row.getColumnIndex("name")) + ",";
		    	// ROWS ARE DELETED BY ID, NOT BY THE NAME.
		    	_db.deleteProducts(id);
		    }
		}
		
		// UPDATE TOP BAR CHANGING THE TITLE
    	if(!deletedItems.isEmpty()){
    		// "MILK,BREAD," BECOMES "MILK,BREAD". THE LIST IS NOT EMPTY HERE, SO LENGTH-1 IS NEVER
    		// NEGATIVE.
    		deletedItems = deletedItems.substring(0, deletedItems.length()-1);
	    	Animation fadeInAnimation = AnimationUtils.loadAnimation(this, R.anim.fade_in);
	    	_title.startAnimation(fadeInAnimation);
	    	_title.setText("Eliminati "+deletedItems);
    	}
		
    	// UPDATE LIST AND RETURN IN NORMAL MODE
		EDIT_MODE = false;
		updateList(this, _categoryInfo.getCategoryID(), 0);
		setActionsBar();
    	
	}
    
	/*
	 * UPDATE THE LIST OF PRODUCTS BY CATEGORY 
	 */
	public static void updateList(Context context, int cat, int position){
		
		SubCategory screen = (SubCategory)context;
		// REFERENCE LISTVIEW
		ListView _productsLv = (ListView) ((Activity)context).findViewById(R.id.subcategory_list);
		
		// GET THE DATA FROM THE DATABASE OF THE SCREEN
		Cursor c = screen._db.getAllInfoProductsByCat(cat);
		// PRINTS THE CURSOR CONTENT. IT DOES NOT CHANGE THE DATA SHOWN.
		new CursorCheck(c).printCursor(c.getCount());
		
		// IF THERE IS NO ELEMENT DISPLAY MESSAGE
		if(c.getCount() == 0)
			((TextView) ((Activity)context).findViewById(R.id.subcatecory_noitem)).setVisibility(View.VISIBLE);
		else
			((Activity)context).findViewById(R.id.subcatecory_noitem).setVisibility(View.GONE);
		
		// THE CURSOR OF THE ADAPTER BEING REPLACED IS CLOSED (THERE IS NONE ON THE FIRST CALL)
		if(screen.adapter != null)
			screen.adapter.getCursor().close();

		// SET THE LISTVIEW
		screen.adapter = new Adapter_SubCategory(context, c, cat, screen.EDIT_MODE,
    			(((TextView) ((Activity)context).findViewById(R.id.subcatecory_title_bar))));
		// A NEW ADAPTER IS MADE ON EVERY CALL. CONTEXT MUST BE THE SUBCATEGORY SCREEN, WHOSE LAYOUT
		// THE FINDVIEWBYID CALLS READ.
		_productsLv.setAdapter(screen.adapter);
		// POSITION IS THE ROW INDEX TO SCROLL TO: 0, THE TOP, FROM THIS SCREEN; THE CHANGED ROW FROM
		// THE ADAPTER.
		_productsLv.setSelection(position);
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// OPEN DATABASE
		_db.open();
		
		// UPDATE VISUAL LIST
		updateList(this, _categoryInfo.getCategoryID(), 0);
		
	}
    
	/*
	 * RETURN IF BACK BUTTON IS TOUCHED
	 */
	public void back(View v){
		finish();
	}
	
	/*
	 * CREATE NEW PRODUCT REQUIRING THE NAME AND ASSIGNED THE SELECTED CATEGORY
	 */
	public void add(View v){
		
		LayoutInflater factory = LayoutInflater.from(this);
		  
		final View textEntryView = factory.inflate(R.layout.alert_dialog_text_entry, null);
		final EditText txt = (EditText)textEntryView.findViewById(R.id.alert_edittext);
		new AlertDialog.Builder(this)
	        .setTitle(getResources().getString(R.string.AddInfo))
	        .setView(textEntryView)
	        .setNegativeButton(getResources().getString(R.string.Create), new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int whichButton) {
	            	
	            	String name = txt.getText().toString();
	        		        		
	        		// AN EMPTY NAME ONLY SHOWS A TOAST. NOTHING IS INSERTED.
	        		if(!name.isEmpty()){
	        			// THE CATEGORY NAME IS STORED IN LOWER CASE.
	        			_db.insertProduct(name, _categoryName.toLowerCase(), _categoryInfo.getCategoryID(), "", 1, 0, GoToShopActivity.USER_ID, 0);
	        			
	        	    	Animation fadeInAnimation = AnimationUtils.loadAnimation(SubCategory.this, R.anim.fade_in);
	        	    	_title.startAnimation(fadeInAnimation);
	        	    	_title.setText("Aggiornate note prodotto "+name);

	        	    	// UPDATE LIST
	        			updateList(SubCategory.this, _categoryInfo.getCategoryID(), 0);
	        		}
	        		else{
	        			Toast.makeText(getBaseContext(), getString(R.string.ErrorSearchBrand), Toast.LENGTH_SHORT).show();
	        		}
	            }
	        })
	        .setPositiveButton(R.string.Cancel, new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int whichButton) {
	            	
	            	
	            }
	        })
	        .show();
		
	}
    
	public void backBtn(View v){
		 finish();
	}
	
}
