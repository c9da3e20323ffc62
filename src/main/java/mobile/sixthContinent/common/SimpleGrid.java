/*
 * Shows one shopping category as a grid and sets up the screen's two action bars from the section
 * named in the launching intent. onCreate reads the section, sub-section and title extras. It
 * picks a column count and item layout for that section, then loads the grid elements and sets the
 * bars. The click handlers later read the same stored section id. The bottom central button opens
 * the basket, the top left one closes the screen, and the bottom left one opens a search screen
 * with a section label and category number chosen from the section.
 */
package mobile.sixthContinent.common;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import java.util.ArrayList;

import mobile.sixthContinent.GoToShopActivity;
import mobile.sixthContinent.R;
import mobile.sixthContinent.goToShopping.Basket;
import mobile.sixthContinent.goToShopping.Finder;

public class SimpleGrid extends Activity {
    private GridView _gridView;
    /**
     * Section id from the intent, 0 when absent; it decides the grid shape, the bottom bar and the
     * search extras, and is kept for the click handlers.
     */
    private int _sectionID;
	/**
	 * A non-zero sub-section id takes precedence over the section id when loading grid elements; 0
	 * means none was passed.
	 */
	private int _subSectionID;
    private String _categoryName;
    private ObjectList[] _items;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.grid);
        
        _sectionID = getIntent().getIntExtra("sectionID",0);
         // Null when the extra is missing; it is shown as the bar title as it is.
         _categoryName=getIntent().getStringExtra("categoryName");
        _subSectionID=getIntent().getIntExtra("subSectionID", 0);
        // Item layout resource for the adapter; it stays 0 when the section matches no case below,
        // and then the grid also keeps the column count set in its layout.
        int cColumn=0;
       	_gridView = (GridView) findViewById(R.id.grid);
        switch(_sectionID){
		case GoToShopActivity.SHOPPING:
			_gridView.setNumColumns(4);
			cColumn=R.layout.grid_item_shopping;
			break;
		case GoToShopActivity.FASHION:
			_gridView.setNumColumns(3);
			cColumn=R.layout.grid_item_electronic;
			break;
		case GoToShopActivity.FURNITURE:
			_gridView.setNumColumns(3);
			cColumn=R.layout.grid_item_furniture;
			break;	
		case GoToShopActivity.FUEL:
			_gridView.setNumColumns(2);
			cColumn=R.layout.grid_item_fuel;
			break;
		case GoToShopActivity.ELECTRONIC:
			_gridView.setNumColumns(3);
			cColumn=R.layout.grid_item_electronic;
			break;
		case GoToShopActivity.BANK:
			_gridView.setNumColumns(2);
			cColumn=R.layout.grid_item_bank;
			break;
		
        }
        
        // The adapter starts with an empty list; the grid elements are loaded only after it is
        // attached.
        Adapter_SimpleGrid ga = new Adapter_SimpleGrid(this,cColumn,new ArrayList<>(), _sectionID);
        
        _gridView.setAdapter(ga);

       
        
           // Example: sectionID FASHION with subSectionID 0 loads FASHION's elements; a non-zero
           // subSectionID loads that sub-section's elements instead, while the layout and bars
           // still follow the section.
           if(_subSectionID==0){
        	   _items=Utility.getCategoryGridElement(_sectionID,this);
        }else{
        	   _items=Utility.getCategoryGridElement(_subSectionID,this);
           }
        
        // The view and the loaded elements are handed to Grid; the instance is not kept in a
        // field.
        new Grid(_gridView, _items);
        // Runs after _categoryName and _sectionID are set, since both feed the bars.
        setActionsBar();  

    }
    
    private void setActionsBar() {
		// Set Action Bar
    	 
		 ((Button) findViewById(R.id.action_bar_back)).setText(getResources().getString(R.string.Back));
      
         // Title
		 ((TextView) findViewById(R.id.action_bar_name)).setText(_categoryName); 	

	   	 // Btn Right
		 ((Button) findViewById(R.id.action_bar_btn)).setVisibility(View.INVISIBLE);
         
       // Only SHOPPING shows the central button. SHOPPING, FASHION, ELECTRONIC and FURNITURE show
       // the bottom left button with a section label, and every other section hides the whole
       // bottom bar with GONE so it takes no space.
       if (_sectionID == GoToShopActivity.SHOPPING) { 
      	  
      	  ((Button) findViewById(R.id.action_bar_bottom_back)).setVisibility(View.VISIBLE);
            ((Button) findViewById(R.id.action_bar_bottom_back)).setText(getString(R.string.Supermarket));
            ((Button) findViewById(R.id.action_bar_bottom_back)).setTextSize(7);
            ((TextView) findViewById(R.id.action_bar_bottom_name)).setVisibility(View.GONE);
            ((Button) findViewById(R.id.action_bar_bottom_btn_central)).setVisibility(View.VISIBLE);
          	  	
            ((Button) findViewById(R.id.action_bar_bottom_btn_central)).setText(getResources().getString(R.string.GoToList));
            ((Button) findViewById(R.id.action_bar_bottom_btn)).setVisibility(View.INVISIBLE);  

        } else if (_sectionID == GoToShopActivity.FASHION) {
      	  
            ((Button) findViewById(R.id.action_bar_bottom_back)).setVisibility(View.VISIBLE);
            ((Button) findViewById(R.id.action_bar_bottom_back)).setText(getString(R.string.Outlets));            
            ((TextView) findViewById(R.id.action_bar_bottom_name)).setVisibility(View.INVISIBLE);
            ((Button) findViewById(R.id.action_bar_bottom_btn_central)).setVisibility(View.INVISIBLE);                    
            ((Button) findViewById(R.id.action_bar_bottom_btn)).setVisibility(View.INVISIBLE);  
          
        }else if (_sectionID == GoToShopActivity.ELECTRONIC) {
	        	  
		            ((Button) findViewById(R.id.action_bar_bottom_back)).setVisibility(View.VISIBLE);
		            ((Button) findViewById(R.id.action_bar_bottom_back)).setText(getString(R.string.TelOperator));
		            ((Button) findViewById(R.id.action_bar_bottom_back)).setTextSize(7);		            
		            ((TextView) findViewById(R.id.action_bar_bottom_name)).setVisibility(View.INVISIBLE);
		            ((Button) findViewById(R.id.action_bar_bottom_btn_central)).setVisibility(View.INVISIBLE);
		          
		            ((Button) findViewById(R.id.action_bar_bottom_btn)).setVisibility(View.INVISIBLE); 
		          
		        }else if (_sectionID == GoToShopActivity.FURNITURE) {
			        	  
			            ((Button) findViewById(R.id.action_bar_bottom_back)).setVisibility(View.VISIBLE);
			            ((Button) findViewById(R.id.action_bar_bottom_back)).setText("Grandi Magazzini");
			            ((Button) findViewById(R.id.action_bar_bottom_back)).setTextSize(7);
			            ((TextView) findViewById(R.id.action_bar_bottom_name)).setVisibility(View.INVISIBLE);
			            ((Button) findViewById(R.id.action_bar_bottom_btn_central)).setVisibility(View.INVISIBLE);			            
			            ((Button) findViewById(R.id.action_bar_bottom_btn)).setVisibility(View.INVISIBLE); 
			          
        } else {
        	 ((Button) findViewById(R.id.action_bar_bottom_back)).setVisibility(View.GONE);
             ((TextView) findViewById(R.id.action_bar_bottom_name)).setVisibility(View.GONE);
             ((Button) findViewById(R.id.action_bar_bottom_btn_central)).setVisibility(View.GONE);
         
            ((Button) findViewById(R.id.action_bar_bottom_btn)).setVisibility(View.GONE);  
          
        }
		
	}
    
    /**
     * Opens the basket screen; the single View parameter is the signature Android's onClick layout
     * attribute requires.
     */
    public void bottom_btn_central(View view) {         
    		Intent i = new Intent(this, Basket.class);
			startActivity(i);
    }
    
    /**
     * Closes this screen and returns to the one that started it.
     */
    public void top_btn_sx(View view) {
        this.finish();  
    }
   
    
    public void bottom_btn_sx(View view) {
   	  Intent buttonIntent = new Intent(getApplication(), Finder.class);
 	  // Each listed section adds a label and a fixed category number; any other section starts the
 	  // search screen without these extras.
 	  switch(_sectionID) {
 	   case GoToShopActivity.SHOPPING:
	   		 buttonIntent.putExtra("sectionName", getString(R.string.Supermarket));	  
	  		 buttonIntent.putExtra("category", 80);
	   		break;

	   	case GoToShopActivity.ELECTRONIC:
	   		 buttonIntent.putExtra("sectionName", getString(R.string.TelOperator));
	   		 buttonIntent.putExtra("category", 75);
	   		 
	   		break;
	   		
	   	case GoToShopActivity.FASHION:
	   		 buttonIntent.putExtra("sectionName", "Retail Uomo/Donna");
	   		 buttonIntent.putExtra("category", 53);
	   		break;
	   	case GoToShopActivity.FURNITURE:
	   		 buttonIntent.putExtra("sectionName", "Grandi Magazzini");
	   		 buttonIntent.putExtra("category", 79);
		   	break;
	   		
 	  }

   	 startActivity(buttonIntent);      
   }
}
