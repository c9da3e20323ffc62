/*
 * Describes one list entry with a product id, a category id, a name, an icon given as a bitmap or
 * a resource id, a rating and notes as text, a quantity and an icon URL. The constructors differ
 * in which fields they fill and in the default rating. After construction only the name, the icon
 * URL and the category can be changed.
 */
package mobile.sixthContinent.common;

import android.graphics.Bitmap;

import java.io.Serializable;

@SuppressWarnings("serial")
public class ObjectList implements Serializable{
	private int _productID;
	private int _categoryID;
	private String _productName;
	private Bitmap _icon;
	private int _categoryIconID;
	private String _rating;
	private String _notes;
	private int _qnt;
	private String _productIconUrl;

	/**
	 * Leaves every field at its default: null strings and bitmap, and zero ids and quantity.
	 */
	public ObjectList(){

	}

	/**
	 * Bitmap variant: the rating defaults to the text "+100", while the quantity stays 0 and the
	 * icon URL stays null.
	 */
	public ObjectList(int productID,int categoryID,String productName,Bitmap icon){
		_productID=productID;
		_categoryID=categoryID;
		_productName=productName;
		_icon=icon;
		_rating="+100";
		_notes="";
	}
	
	/**
	 * Resource-icon variant: the rating defaults to "0" and the bitmap stays null.
	 */
	public ObjectList(int productID,int categoryID,String productName,int iconID){
		_productID=productID;
		_categoryID=categoryID;
		_productName=productName;
		_categoryIconID=iconID;
		_rating="0";
		_notes="";
	}

	/**
	 * Same as the resource-icon variant, but with the product id fixed at 0.
	 */
	public ObjectList(int categoryID,String productName,int iconID){
		_productID=0;
		_categoryID=categoryID;
		_productName=productName;
		_categoryIconID=iconID;
		_rating="0";
		_notes="";
	}

	/**
	 * This is the only constructor that sets the quantity and the icon URL; the bitmap stays null.
	 */
	public ObjectList(int productID,int categoryID,String productName,int iconID,String rating, String notes, int qnt, String productIconUrl){
		_productID=productID;
		_categoryID=categoryID;
		_productName=productName;
		_categoryIconID=iconID;
		_rating=rating;
		_notes=notes;
		_qnt=qnt;
		_productIconUrl=productIconUrl;
	}
	
	public void setName(String nome){
		_productName=nome;
	}
	
	public void setIconUrl(String nomeimg){
		_productIconUrl=nomeimg;
	}
	public void setCategory(int c){
		_categoryID=c;
	}
	
	public int getProductID(){
		return _productID;
	}

	public int getCategoryID(){
		return _categoryID;
	}

	public String getProductName(){
		return _productName;
	}

	/**
	 * Returns the bitmap passed to the bitmap constructor, and null for entries built by any other
	 * constructor.
	 */
	public Bitmap getCategoryIcon(){
		return _icon;
	}

	public int getCategoryIconID(){
		return _categoryIconID;
	}

	public String getRating(){
		return _rating;
	}

	public String getNotes(){
		return _notes;
	}

	public int getQuantity(){
		return _qnt;
	}

	public String getProductIconUrl(){
		return _productIconUrl;
	}
}
