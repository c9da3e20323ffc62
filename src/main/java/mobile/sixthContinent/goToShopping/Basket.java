/*
 * Shows the shopping list stored in the local database as an expandable list, one group per
 * category in the basket. The user can tick items as bought, delete ticked items, and share the
 * list or its score. updateList rebuilds the adapter from two database queries and restores the
 * action bars. EDIT_MODE and _rating are shared by the bar setup, the delete path and the
 * background sender. The top right button toggles edit mode, in which the top left button deletes
 * instead of closing. Each method that touches the database opens its own BaseDB and closes it
 * before returning.
 */
package mobile.sixthContinent.goToShopping;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import mobile.sixthContinent.GoToShopActivity;
import mobile.sixthContinent.R;
import mobile.sixthContinent.common.Adapter_Basket;
import mobile.sixthContinent.common.BaseDB;
import mobile.sixthContinent.common.MySoap;
import mobile.sixthContinent.common.Utility;

public class Basket extends Activity {

	private ExpandableListView _elw;
	private Adapter_Basket adapter;
	/**
	 * Number of groups counted by the last createGroupList; expandGroup and collapseGroup loop up
	 * to it, so it must be set before they run.
	 */
	private int _numGroup;
	private LayoutInflater _layoutInflater;
	/**
	 * True while editing; it decides which bar is shown and what the top left button does, and it
	 * is passed to each new adapter.
	 */
	private boolean EDIT_MODE;
	/**
	 * Basket score from the database; it is refreshed outside edit mode by updateList and
	 * top_btn_dx, and it is read again when the points are sent.
	 */
	private int _rating;
	
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.basket);
		_layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		EDIT_MODE = false;
		_rating = 0;
		updateList();	
	}
	
	@Override
	protected void onResume() { 
		super.onResume();
		// The adapter already exists because onCreate built it through updateList; this only
		// redraws the rows.
		adapter.notifyDataSetChanged();		
	}
	

	private void setActionsBar() {
		// Set Action Bar
		((Button) findViewById(R.id.action_bar_back)).setBackgroundResource(R.drawable.btn_black);
		((Button) findViewById(R.id.action_bar_back)).setText(getResources().getString(R.string.Back));
		// get Sublist name from xml
		((TextView) findViewById(R.id.action_bar_name)).setText(getResources().getString(R.string.ShoppingList));

		// Btn Right
		((Button) findViewById(R.id.action_bar_btn)).setBackgroundResource(R.drawable.btn_black);
		((Button) findViewById(R.id.action_bar_btn)).setText(getResources().getString(R.string.Edit));		
		
		((Button) findViewById(R.id.action_bar_bottom_back)).setVisibility(View.INVISIBLE);	
		((Button) findViewById(R.id.action_bar_bottom_back)).setBackgroundResource(R.drawable.btn_green);

		// Example: 5 shows "+5" in green, -3 shows "-3" in red, and 0 shows "0" in green without a
		// plus sign.
		if (_rating > 0)
			((TextView) findViewById(R.id.action_bar_bottom_name)).setText(Html.fromHtml("MoMoSy: <font color=green>+"+ _rating + "</font>"));
		else if( _rating < 0)
			((TextView) findViewById(R.id.action_bar_bottom_name)).setText(Html.fromHtml("MoMoSy: <font color=red>"+ _rating + "</font>"));
		else 
			((TextView) findViewById(R.id.action_bar_bottom_name)).setText(Html.fromHtml("MoMoSy: <font color=green>"+ _rating + "</font>"));
		((TextView) findViewById(R.id.action_bar_bottom_name)).setVisibility(View.VISIBLE);		
		((TextView) findViewById(R.id.action_bar_bottom_btn_central)).setVisibility(View.INVISIBLE);
		
		((Button) findViewById(R.id.action_bar_bottom_btn)).setVisibility(View.VISIBLE);	
		((Button) findViewById(R.id.action_bar_bottom_btn)).setBackgroundResource(R.drawable.btn_black);
		((Button) findViewById(R.id.action_bar_bottom_btn)).setText("Share");
	}
	
	/**
	 * Edit mode bar: a red Delete button on the left and a blue Done button on the right, with the
	 * score line built as in setActionsBar.
	 */
	private void setActionsBarEditMode() {
		// Set Action Bar		
		((Button) findViewById(R.id.action_bar_back)).setBackgroundResource(R.drawable.btn_red);
		((Button) findViewById(R.id.action_bar_back)).setText(getResources().getString(R.string.Delete));
		// get Sublist name from xml
		((TextView) findViewById(R.id.action_bar_name)).setText(getResources().getString(R.string.Edit));

		// Btn Right
		((Button) findViewById(R.id.action_bar_btn)).setBackgroundResource(R.drawable.btn_blue);
		((Button) findViewById(R.id.action_bar_btn)).setText(getResources().getString(R.string.Done));		
		
		((Button) findViewById(R.id.action_bar_bottom_back)).setVisibility(View.INVISIBLE);	
		((Button) findViewById(R.id.action_bar_bottom_back)).setBackgroundResource(R.drawable.btn_green);
		
		if (_rating > 0)
			((TextView) findViewById(R.id.action_bar_bottom_name)).setText(Html.fromHtml("MoMoSy: <font color=green>+"+ _rating + "</font>"));
		else if( _rating < 0)
			((TextView) findViewById(R.id.action_bar_bottom_name)).setText(Html.fromHtml("MoMoSy: <font color=red>"+ _rating + "</font>"));
		else 
			((TextView) findViewById(R.id.action_bar_bottom_name)).setText(Html.fromHtml("MoMoSy: <font color=green>"+ _rating + "</font>"));
		((TextView) findViewById(R.id.action_bar_bottom_name)).setVisibility(View.VISIBLE);		
		((TextView) findViewById(R.id.action_bar_bottom_btn_central)).setVisibility(View.INVISIBLE);
		
		((Button) findViewById(R.id.action_bar_bottom_btn)).setVisibility(View.VISIBLE);	
		((Button) findViewById(R.id.action_bar_bottom_btn)).setBackgroundResource(R.drawable.btn_black);
		((Button) findViewById(R.id.action_bar_bottom_btn)).setText("Share");
	}

	private void updateList() {

		BaseDB db = new BaseDB(this);        
        db.open(); 
		
		_elw = (ExpandableListView) findViewById(R.id.basket_list_to_buy);	
		// createGroupList runs first as an argument and sets _numGroup, which expandGroup below
		// needs.
		adapter = new Adapter_Basket(this, createGroupList(), 0, null, new int[] {}, createChildList(), 0, null,
				new int[] {}, _layoutInflater, EDIT_MODE);

		_elw.setAdapter(adapter);
		
		expandGroup();

		_elw.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
				
						TextView nameProdTw = (TextView) v
								.findViewById(R.id.subcategory_item_name);
						TextView qntTv = (TextView) v.findViewById(R.id.subcategory_item_qnt);
						
						TextView prod_id_tv = (TextView) v
								.findViewById(R.id.subcategory_item_id);
						
						String prod_id = prod_id_tv.getText().toString();
						
						BaseDB db = new BaseDB(Basket.this);
				        db.open(); 
				        
				        // The state is read before it is changed, so the branch below follows
				        // inList as stored before this click.
				        Cursor c = db.getProductByID(prod_id);
				        c.moveToFirst();
				        int inList = c.getInt(c.getColumnIndex("inList"));
						
						// A product stored as BOUGHT gets struck-through text and buyItem; any
						// other state clears the strike and calls unBuyItem.
						if (inList == GoToShopActivity.BOUGHT) {
							nameProdTw.setPaintFlags(nameProdTw
									.getPaintFlags()
									| Paint.STRIKE_THRU_TEXT_FLAG);
							qntTv.setPaintFlags(nameProdTw
									.getPaintFlags()
									| Paint.STRIKE_THRU_TEXT_FLAG);
							db.buyItem(prod_id);
						} else {
							nameProdTw.setPaintFlags(nameProdTw
									.getPaintFlags()
									& ~Paint.STRIKE_THRU_TEXT_FLAG);
							qntTv.setPaintFlags(nameProdTw
									.getPaintFlags()
									& ~Paint.STRIKE_THRU_TEXT_FLAG);
							db.unBuyItem(prod_id);
						}

						// The category is read before the cursor is closed.
						int cat = c.getInt(c.getColumnIndex("categoryId")); 
						c.close();
						
						//collapse group if all items are bought
						Cursor bought = db.getProductsBoughtInBasketByCategory(cat);
						Cursor inBasket = db.getProductsInBasketByCategory(cat);
				        // Example: with 3 of 3 products in this category bought the clicked group
				        // collapses; with 2 of 3 it stays open.
				        if (bought.getCount() == inBasket.getCount())
				        	_elw.collapseGroup(groupPosition);
				        bought.close();
				        inBasket.close();
				        
						adapter.notifyDataSetChanged();
						db.close();
						
						// Returning false reports the click as not fully handled.
						return false;
					}
		});
		db.close();
		
		// In edit mode the score is not reloaded. Otherwise updateRating sets _rating first so
		// that setActionsBar shows the new value, and its text replaces the one updateRating
		// wrote.
		if(EDIT_MODE)
			setActionsBarEditMode();
		else {
			updateRating();
			setActionsBar();
		}
	}
	
	/**
	 * Lowers the typed quantity by one but never below 1, so "1" becomes 0 and is reset to 1; text
	 * that is not a whole number makes parseInt throw.
	 */
	public void decrease(Dialog dialog) {
		EditText picker = (EditText) dialog.findViewById(R.id.picker_qnt);
		int _qnt = Integer.parseInt(picker.getText().toString());
		--_qnt;
		if (_qnt <= 0)
			_qnt = 1;
		picker.setText("" + _qnt);
	}

	/**
	 * The check only matters when the value was 0 or below, or wraps past Integer.MAX_VALUE; in
	 * both cases the field becomes 1, e.g. "-5" gives -4 and then 1.
	 */
	public void increase(Dialog dialog) {
		EditText picker = (EditText) dialog.findViewById(R.id.picker_qnt);
		int _qnt = Integer.parseInt(picker.getText().toString());
		++_qnt;
		if (_qnt <= 0)
			_qnt = 1;
		picker.setText("" + _qnt);
	}

	private void expandGroup() {
		for (int i = 0; i < _numGroup; i++)
			_elw.expandGroup(i);
	}

	private void collapseGroup() {
		for (int i = 0; i < _numGroup; i++)
			_elw.collapseGroup(i);
	}

	/**
	 * One map per category in the basket, holding under group_id the first column's value as a
	 * string. _numGroup is reset first so a rebuild does not add to the old count.
	 */
	private List createGroupList() {
		ArrayList secList = new ArrayList();		
		_numGroup = 0;

		BaseDB db = new BaseDB(this); 
         db.open();
         
         Cursor categories = db.getCategoriesInBasket();	
    	 startManagingCursor(categories);

		while (categories.moveToNext()) {
			HashMap<String, Object> child = new HashMap<String, Object>();
			child.put("group_id", "" + categories.getInt(0));
			_numGroup++;
			secList.add(child);
		}

		db.close();
		stopManagingCursor(categories);
		categories.close();
		
		return secList;
	}

	/**
	 * Index i of the result holds the product ids of the i-th category from getCategoriesInBasket.
	 * This matches the group index createGroupList gives that category only if both queries return
	 * the same order.
	 */
	private List createChildList() {		
		BaseDB db = new BaseDB(this);
        db.open();
       
		ArrayList result = new ArrayList();
		Cursor categories = db.getCategoriesInBasket();
		startManagingCursor(categories);
		
		while (categories.moveToNext()) {
			ArrayList secList = new ArrayList();
			Cursor prods = db.getProductsInBasketByCategory(categories.getInt(categories.getColumnIndex("categoryId")));
			startManagingCursor(prods);
			
			while (prods.moveToNext()) {
				HashMap<String, String> child = new HashMap<String, String>();
				child.put("item_id", prods.getString(prods.getColumnIndex("_id")));
				secList.add(child);
			}
			
			// Each product cursor is released and closed inside the loop, so only one is open at a
			// time.
			stopManagingCursor(prods);
			prods.close();
			result.add(secList);
		}

		db.close();
		stopManagingCursor(categories);
		categories.close();

		return result;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		// Item ids 0, 1 and 2 are the ones onOptionsItemSelected switches on.
		menu.add(0, 0, 0, "Collapse All");
		menu.add(0, 1, 0, "Expand All");
		menu.add(0, 2, 0, "Unbuy All");
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case 0:
			collapseGroup();
			break;
		case 1:
			expandGroup();
			break;
		case 2:
			unBuyAll();
			break;
		}

		// Returns false for every item, including the handled ones.
		return false;
	}
	
	/**
	 * Marks every product as not bought in the database; the adapter is redrawn but not rebuilt,
	 * and the score is not recomputed.
	 */
	private void unBuyAll() {
		BaseDB db = new BaseDB(this);        
        db.open();
        
        db.unBuyAll();
        db.close();
		adapter.notifyDataSetChanged();
	}
	
	private void updateRating() {
		BaseDB db = new BaseDB(this);
        db.open(); 
        
        _rating = db.getRatingOfBasket();
        db.close();
        
        // Unlike setActionsBar, 0 counts as positive here and shows "+0" in green.
        if(_rating >= 0)
			((TextView) findViewById(R.id.action_bar_bottom_name)).setText(Html.fromHtml("MoMoSy: <font color=green>+"+ _rating + "</font>"));
        else		
			((TextView) findViewById(R.id.action_bar_bottom_name)).setText(Html.fromHtml("MoMoSy: <font color=red>"+ _rating + "</font>"));
	}
	
	/* ACTION BAR onClick */
	public void top_btn_dx(View v) {
		// Leaving edit mode reloads the score after setActionsBar, so the bar keeps what
		// updateRating wrote, e.g. "+0" when the score is 0.
		EDIT_MODE = !EDIT_MODE;
		if(EDIT_MODE)
			setActionsBarEditMode();	
		else{
			setActionsBar();
			updateRating();
		}
		
		// The same adapter is kept and only its mode changes, so the rows are redrawn without
		// reading the database again.
		adapter.setEditMode(EDIT_MODE);
		adapter.notifyDataSetChanged();
	}

	public void top_btn_sx(View v) {
		if(EDIT_MODE)
			delete(v);		
		else
			this.finish();
	}
	
	public void bottom_btn_dx(View v) {
		// Positions 0, 1 and 2 of this array match the cases of the switch in onClick below.
		final CharSequence[] items = {"Sms", "Email", "Invia Punteggio a 6C" };		
		final String m = Utility.getShareMessage(getBaseContext());
		
		// An empty share message shows an error toast and no dialog.
		if(!m.isEmpty()){		
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("Condividi come:");
			builder.setItems(items, new DialogInterface.OnClickListener() {
			    public void onClick(DialogInterface dialog, int item) {			    	
			        Toast.makeText(getApplicationContext(), items[item], Toast.LENGTH_SHORT).show();	
			
					 switch(item){
					 case 0:
						 shareSms(m);
						 break;
					 case 1:
						 shareEmail(m);
						 break;
					 case 2:
						 // Points are sent only while a connection is available; otherwise a toast
						 // reports the error.
						 if(Utility.isOnline(Basket.this))
							 sharePoints();
						 else
							 Toast.makeText(Basket.this, getString(R.string.NoConnectionError), Toast.LENGTH_SHORT).show();
						 break;
					 }
			    }
			});
			AlertDialog alert = builder.create();
			alert.show();	
		}else
			Toast.makeText(getApplicationContext(), getString(R.string.ShareError), Toast.LENGTH_LONG).show();
    }
	
	private void sharePoints(){
		// The worker shows the points toast in onPostExecute, so the screen does not wait for the
		// server.
		new ShareRatingBackgroundWorker().execute();
	}
	
	private void shareEmail(String m){
	     Intent mailIntent = new Intent(Intent.ACTION_SEND);
		 mailIntent.setType("text/html");
		 mailIntent.putExtra(Intent.EXTRA_SUBJECT, "Shopping List");
		 // The HTML message goes into the mail body as styled text.
		 mailIntent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(m));
		 startActivity(mailIntent);
	}
	
	private void shareSms(String m){
		Intent smsIntent = new Intent(Intent.ACTION_VIEW);
		smsIntent.setType("vnd.android-dir/mms-sms");
		// The SMS gets plain text: the HTML is parsed, and toString drops the markup.
		smsIntent.putExtra("sms_body", Html.fromHtml(m).toString());
		startActivity(smsIntent);
	}
	
	/**
	 * The ticked products come from the adapter, which keeps them by id, so a row scrolled off the
	 * screen counts too.
	 */
	private void delete(View v) {
        String deletedItems = "";
        
        BaseDB db = new BaseDB(this);        
        db.open();
        
        // Each ticked entry's value is collected for the toast and its key removed from the cart;
        // e.g. the values Milk and Bread build "Milk,Bread,", which is cut below to "Milk,Bread".
        for(Map.Entry<String, String> product : adapter.getChecked().entrySet()){
      		deletedItems += product.getValue() + ","; 
      		db.removeProducFromCart(product.getKey());
        }
         db.close();  
         
         if (!deletedItems.isEmpty()) {
        	deletedItems = deletedItems.substring(0, deletedItems.length()-1); //remove last ","
        	Toast.makeText(getBaseContext(), "Deleted " + deletedItems + " from yout cart", Toast.LENGTH_SHORT).show();
         }
         
         // Edit mode ends before updateList, so the new adapter and the bar start in normal mode
         // and the score is reloaded.
         EDIT_MODE=false;
         updateList();
             
    }
	
	/**
	 * Sends the current _rating and the stored guid to the SOAP method and shows its reply as
	 * the points text.
	 */
	private class ShareRatingBackgroundWorker extends AsyncTask <Void, Void, String>{

		    /**
		     * Read from the preferences in onPreExecute; it is "-1" when no guid is stored.
		     */
		    private String _userId;	    
		  	private String NAMESPACE;
			private String URL;
			private final String METHOD_NAME = "mobile_save_momosy";	
			
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
					// onPreExecute runs on the main thread before doInBackground, so the fields it
					// fills are ready for the call.
					SharedPreferences pref = getSharedPreferences("PREFS", 0);
			        NAMESPACE="http://www.shop-service.example/WebServices/";
			           
					_userId = pref.getString("guid", "-1");
					URL= NAMESPACE+METHOD_NAME+".php";
			}
			
			@Override
			protected String doInBackground(Void... arg0) {
				
				Log.v("test",URL);
					HashMap<String, Object> params = new HashMap<String, Object>();
				  
					 params.put("id", _userId);
					 // The score is sent as text and read when the task runs, not when it was
					 // created.
					 params.put("punteggio", ""+_rating);
					 Log.v("params",params.toString());
						 
					MySoap ms = new MySoap(METHOD_NAME,NAMESPACE, URL, params);
					
					return ms.executeSoap();			
			}

			// executeSoap answers an empty string when the call fails: the user is told that the
			// points were not sent.
			@Override
			protected void onPostExecute(String points) {
				super.onPostExecute(points);
				if(points.isEmpty())
					Toast.makeText(Basket.this, getString(R.string.NoConnectionError), Toast.LENGTH_SHORT).show();
				else
					Toast.makeText(Basket.this, "Punti totali: "+points, Toast.LENGTH_SHORT).show();
			}
		}
	
}
