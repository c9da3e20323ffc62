/*
 * Holds one company's id, name, category, rating, logo URL and an optional logo bitmap as a
 * mutable value object. Equality and hashing rest on the id alone, while compareTo orders
 * companies by rating and then by name.
 */
package mobile.sixthContinent.common;

import android.graphics.Bitmap;

public class Company{
	private String name;
	private String logo_url;
	private int id;
	private int category;
	private float rating;
	private Bitmap logo;
	
	public Company(){
		name="";
		logo_url="";
		id=0;
		category=0;
		rating=0;
		logo=null;
	}
	/**
	 * The logo bitmap stays null here, so getLogo returns null until setLogo is called.
	 */
	public Company(int id, String name,int category, float rating, String logoUrl){
		this.id=id;
		this.name=name;
		this.category=category;
		this.rating=rating;
		this.logo_url=logoUrl;
	}
	
	public Company(int id, String name,int category, float rating, String logoUrl, Bitmap icon){
		this.id=id;
		this.name=name;
		this.category=category;
		this.rating=rating;
		this.logo_url=logoUrl;
		this.logo=icon;
	}
	
	public int getId(){
		return id;
	}
	public void setId(int i){
		id=i;
	}
	public int getCategory(){
		return category;
	}
	public void setCategory(int c){
		category=c;
	}
	public float getRating(){
		return rating;
	}
	public void setRating(float r){
		rating=r;
	}
	public String getName(){
		return name;
	}
	public void setName(String n){
		name=n;
	}
	public String getLogoUrl(){
		return logo_url;
	}
	public void setLogoUrl(String l){
		logo_url=l;
	}
	/**
	 * Two companies with the same id are equal even when their names or ratings differ, and
	 * hashCode returns that same id so hash-based collections agree with it.
	 */
	public boolean equals(Object obj){
		return obj instanceof Company && this.id==((Company)obj).getId();
	}
	public int hashCode(){
		return id;
	}
	
	public void setLogo(Bitmap l){
		logo=l;
	}
	public Bitmap getLogo(){
		return logo;
	}
	
	/**
	 * Orders by rating first and by name ignoring case second; for example, ratings 3.5 and 2.0
	 * give 1, and equal ratings fall through to the name comparison. A non-Company argument throws
	 * ClassCastException.
	 */
	public int compareTo(Object compareObj){

		if(!(compareObj instanceof Company))
			throw new ClassCastException("Not a valid Company object!!");

		Company otherCompany=(Company)compareObj;

		return this.getRating() > otherCompany.getRating()?1:this.getRating() < otherCompany.getRating()?-1:this.getName().compareToIgnoreCase(otherCompany.getName());

	}
}
