package mobile.sixthContinent.common;

import android.graphics.Bitmap;

/**
 * A Company with an owning company id. companyId 0 marks an entry that stands for a company
 * itself.
 */
public class Brand extends Company
{
	
	private int companyId;
	
	public Brand() 
	{
		companyId = 0;
	
	}
	
	public Brand(int id,String name, int category,  float rating, String logo_url,Bitmap bitmap,int idAz)
	{
		super(id,name,category,rating,logo_url,bitmap);		
		companyId = idAz;
	}
	
	public Brand(int id,String name, int category, float rating, String logo_url, int idAz)
	{
		super(id,name,category,rating,logo_url);	
		companyId = idAz;	
	}
	
	public int getCompanyId(){return companyId;}
	public void setCompanyId(int id){companyId = id;}
	
	 @Override
	public boolean equals(Object o) {		
		// Equality is by company. An entry with companyId 0 compares by its own id, others by
		// companyId, so brand 5 of company 9 equals company 9. Only a Brand can be equal.
		if (!(o instanceof Brand))
			return false;
		int brandId_other= ((Brand) o).getId();		
		int companyId_other = ((Brand) o).getCompanyId();
		//this is a company
		if (getCompanyId() == 0 && companyId_other == 0 )//companyid == 0
			return brandId_other== getId();
		//this is a brand
		else if (getCompanyId() == 0)
		{
			return getId() == companyId_other;
		}
		
		else if(companyId_other == 0)
		{
			return getCompanyId() == brandId_other; 
		}
		
		
		//both brand
		return getCompanyId() == companyId_other; 
	}
	
	@Override
	public int hashCode(){
	     // The company that equals compares: its own id for a company entry, else companyId.
	     return getCompanyId() == 0 ? getId() : getCompanyId();
	    
	}
}
