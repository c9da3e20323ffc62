/*
 * Wraps one SQLite database holding three tables, Companies, Brands and Products, and offers the
 * queries and updates the app runs on them. A caller builds a BaseDB, calls open() to get the
 * writable database through the private helper, then runs methods that share the mDb handle, and
 * calls close() when done. Companies and Brands are keyed by id and category together, and
 * Products refers to both by such pairs, so most lookups take a category as well as an id. A
 * product's inList column moves it between not listed, to buy and bought, and the cart, basket and
 * buy methods change or filter by it. The static metadata classes hold the table and column names
 * and the CREATE statements used by the helper and the reset methods.
 */
package mobile.sixthContinent.common;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import mobile.sixthContinent.GoToShopActivity;
import mobile.sixthContinent.R;

public class BaseDB {
	
	
	Context mContext;
	/**
	 * Set by open() and null until then; every query, update, isOpen and close goes through it, so
	 * open must be called first.
	 */
	SQLiteDatabase mDb;	
	/**
	 * Built in the constructor, but the database file and its tables are only opened or created on
	 * the first getWritableDatabase call in open.
	 */
	DbHelper mDbHelper;	

	
	/**
	 * Name of the database file the helper opens or creates.
	 */
	private static final String DB_NAME = "GoToShop";
	/**
	 * Version handed to the helper; raising it makes the helper call onUpgrade, whose body is
	 * empty.
	 */
	private static final int DB_VERSION = 1;	
	
	public BaseDB(Context ctx)
	{
		mContext = ctx;
		// No cursor factory is passed, so cursors are the platform default.
		mDbHelper = new DbHelper(ctx,DB_NAME, null, DB_VERSION);		
	}
	
	/**
	 * The two arguments are not used; this opens the database the same way as open().
	 */
	public void open(String productsTable, String table){		
		mDb = mDbHelper.getWritableDatabase();		
	}
	
	public boolean isOpen(){
		return mDb.isOpen();
	}
	
	public void open(){		
		mDb = mDbHelper.getWritableDatabase();		
	}
		
	/**
	 * Closes the shared handle; another open() call is needed before any further query.
	 */
	public void close(){		
		mDb.close();
	}
	
	/**
	 * Drops the one table whose name is passed, not the whole database file; DROP TABLE without IF
	 * EXISTS throws if no such table exists.
	 */
	public void dropDB(String nameDB)
	{		
		mDbHelper.dropDB(mDb, nameDB);		
	}
	
	/**
	 * The argument is not used. Runs the helper's onCreate on the open handle; every CREATE uses
	 * IF NOT EXISTS, so tables already present are left untouched and only missing ones are
	 * created.
	 */
	public void create(String productsTable)
	{				
		mDbHelper.create(mDb);
	}

	/**
	 * Adds a product straight into the list as to buy, with brand, company, quantity and notes
	 * given by the caller.
	 */
	public void insertProduct(String name,String icon_name,int catecory,String notes, int qnt,int brandId,int userId,int companyId)
	{
		ContentValues cv = new ContentValues();
		long timestamp = Utility.getTimeStamp();
		// The key comes from the string concatenation of name, userId, category and timestamp,
		// e.g. name Milk, user 7, category 2, timestamp 1000 give Milk721000 before it is passed
		// to Utility.md5, so the same name added under different timestamps gives two rows.
		String id = Utility.md5(name+userId+catecory+timestamp);
		
		cv.put(ProductsMetaData.ID, id);
		cv.put(ProductsMetaData.NAME, name);
		cv.put(ProductsMetaData.LOGO, icon_name);
		cv.put(ProductsMetaData.CATEGORY_ID, catecory);
		cv.put(ProductsMetaData.QNT, qnt);
		cv.put(ProductsMetaData.BRAND_ID, brandId);
		cv.put(ProductsMetaData.COMPANY_ID, companyId);
		cv.put(ProductsMetaData.NOTES, notes);		
		cv.put(ProductsMetaData.INLIST, GoToShopActivity.IN_CART);
		cv.put(ProductsMetaData.USER_ID, userId);
		cv.put(ProductsMetaData.TIMESTAMP, timestamp);
		
		// insert returns the new row id, or -1 when SQLite rejects the row, e.g. a duplicate _id;
		// the result is only logged here.
		long ids =  mDb.insert(ProductsMetaData.TABLE, null, cv);
		
		Log.v("db","id:" + ids + " md5"+ id + " --- "+cv.toString());
		
	}

	/**
	 * Adds a product that is not on the list, with quantity 1, empty notes and no brand or
	 * company, so those two columns stay null.
	 */
	public void insertProductDefault(String name,String icon_name,int catecory,int userId)
	{
		ContentValues cv = new ContentValues();
		long timestamp = Utility.getTimeStamp();
		String id = Utility.md5(name+userId+catecory+timestamp);
		cv.put(ProductsMetaData.ID, id);
		cv.put(ProductsMetaData.NAME, name);
		cv.put(ProductsMetaData.LOGO, icon_name);
		cv.put(ProductsMetaData.CATEGORY_ID, catecory);
		cv.put(ProductsMetaData.QNT, 1);		
		cv.put(ProductsMetaData.INLIST, GoToShopActivity.NOT_IN_CART);
		cv.put(ProductsMetaData.USER_ID, userId);
		cv.put(ProductsMetaData.NOTES, "");
		cv.put(ProductsMetaData.TIMESTAMP, timestamp);
		 mDb.insert(ProductsMetaData.TABLE, null, cv);		
	}
	
	/**
	 * Returns the row id from insert, or -1 if the row is rejected, for example when the (id,
	 * category) pair already exists.
	 */
	public long insertBrand(int id,String name,String logo_path,String logo_url, int cat, int company)
	{
		ContentValues cv = new ContentValues();
		
		cv.put(BrandMetaData.ID, id);
		cv.put(BrandMetaData.NAME, name);		
		cv.put(BrandMetaData.LOGO_URL,logo_url);
		cv.put(BrandMetaData.LOGO_PATH,logo_path);
		cv.put(BrandMetaData.CATEGORY,cat);		
		cv.put(BrandMetaData.COMPANY_ID,company);	
		
		Log.v("db","insertBrand" + cv.toString());
		return mDb.insert(BrandMetaData.TABLE, null, cv);		
	}
	
	/**
	 * Returns the row id, or -1 if the (id, category) pair is already present or a not-null column
	 * is missing.
	 */
	public long insertCompany(int id,String name,String logo_path,String logo_url, int cat, float rating)
	{
		ContentValues cv = new ContentValues();	
		
		cv.put(CompanyMetaData.ID, id);
		cv.put(CompanyMetaData.NAME, name);		
		cv.put(CompanyMetaData.LOGO_URL,logo_url);
		cv.put(CompanyMetaData.LOGO_PATH,logo_path);
		cv.put(CompanyMetaData.CATEGORY,cat);		
		cv.put(CompanyMetaData.RATING,rating);
		
		Log.v("db","insertCompany:" + cv.toString());
		
		return mDb.insert(CompanyMetaData.TABLE, null, cv);		
	}

	
	/**
	 * Marks the product with the given key as to buy; an unknown key updates zero rows and is only
	 * logged.
	 */
	public void addProducToCart(String id)
	{
		ContentValues cv = new ContentValues();
		cv.put(ProductsMetaData.INLIST,GoToShopActivity.IN_CART);
		int row = mDb.update(ProductsMetaData.TABLE, cv, ProductsMetaData.ID+"=?", new String[]{id});
		 
		Log.v("db","addProducToCart - row affected:"+row);
	}
	
	/**
	 * Takes the product off the list without deleting its row, so it still appears in the category
	 * listings.
	 */
	public void removeProducFromCart(String id)
	{
		ContentValues cv = new ContentValues();
		cv.put(ProductsMetaData.INLIST,GoToShopActivity.NOT_IN_CART);
		int row = mDb.update(ProductsMetaData.TABLE, cv, ProductsMetaData.ID+"=?", new String[]{id});	
		Log.v("db","removeProducFromCart - row affected:"+row);			
	}

	
	/**
	 * Products to buy or bought (inList above 0), highest category first. The caller owns the
	 * cursor and must close it.
	 */
	public Cursor getProductsInBasket()
	{
		 return mDb.query(true, ProductsMetaData.TABLE, ProductsMetaData.ALL_COLUMNS, ProductsMetaData.INLIST +">0",null, null, null, ProductsMetaData.CATEGORY_ID + " DESC "  , null);
	}

	/**
	 * Sums company ratings over basket products. Rating is stored as a float but read with getInt,
	 * so each value is truncated: companies rated 3.7 and 4.2 give 3 + 4 = 7. A null companyId
	 * reads as 0 and is skipped, as is a company with no row for the product's category (e.g.
	 * after resetBrandCompanies).
	 */
	public int getRatingOfBasket()
	{
		// Walks the basket and, for each product tied to a company, looks that company up by its
		// (id, category) key.
		Cursor cursor = getProductsInBasket();		
		
		int rating = 0;
		// FOR EACH PRODUCT
		while(cursor.moveToNext())
		{						
			int brand = cursor.getInt(cursor.getColumnIndex(ProductsMetaData.COMPANY_ID));						
			int cat = cursor.getInt(cursor.getColumnIndex(ProductsMetaData.CATEGORY_ID));			
			if(brand != 0){
				// One extra query per product; the id and category pair is the Companies primary
				// key, so at most one row comes back.
				Cursor companyCursor = getCompanyById(brand,cat);
				if(companyCursor.moveToFirst())
					rating += companyCursor.getInt(companyCursor.getColumnIndex(CompanyMetaData.RATING));
				companyCursor.close();
			}
			
		}		
		cursor.close();
		return rating;
	}

	
	
	/**
	 * Matches the (id, category) primary key, so the cursor holds zero or one row.
	 */
	public Cursor getCompanyById(int id, int cat)
	{
		return mDb.query(CompanyMetaData.TABLE,CompanyMetaData.ALL_COLUMNS, CompanyMetaData.ID + " = \""+id +"\" and " + CompanyMetaData.CATEGORY +"=" + cat , null, null, null, null);
	}
	
	public boolean isInCart(String id)
	{
		// Reads only the first row; _id is the primary key of Products, so there is at most one.
		Cursor c = mDb.query(ProductsMetaData.TABLE, ProductsMetaData.ALL_COLUMNS, ProductsMetaData.ID + " = ?", new String[]{id}, null, null, null);
		c.moveToFirst();
		// In the cart means to buy (1) or bought (2).
		boolean inCart = c.getInt(c.getColumnIndex(ProductsMetaData.INLIST)) != GoToShopActivity.NOT_IN_CART;
		c.close();
		return inCart;
	}
		
	/**
	 * Only quantity and notes change; brand, company and list state are kept.
	 */
	public void updateProduct(String id, String notes, int qnt)
	{
		ContentValues cv = new ContentValues();	
		
		cv.put(ProductsMetaData.QNT, qnt);
		cv.put(ProductsMetaData.NOTES, notes);
		Log.v("db","cv:"+cv.toString());
		Log.v("db","id:\""+id+"\"");	
		int row = mDb.update(ProductsMetaData.TABLE, cv, ProductsMetaData.ID + "=?", new String[]{id});
		Log.v("db","update product - row affected:"+row);
		
		}
	/**
	 * Filters by id alone, so a brand stored under several categories gets the new logo path in
	 * every one of them.
	 */
	public void updatePathBrand(int brand_id, String pathLogo)
	{
		ContentValues cv = new ContentValues();			
		cv.put(BrandMetaData.LOGO_PATH, pathLogo);			
		mDb.update(BrandMetaData.TABLE, cv, BrandMetaData.ID + "=?", new String[]{""+brand_id});		
	}
	
	/**
	 * Filters by id alone, so every category row of this company gets the new icon path.
	 */
	public void updatePathCompany(int companyId, String new_path)
	{
		ContentValues cv = new ContentValues();			
		cv.put(CompanyMetaData.LOGO_PATH, new_path);			
		mDb.update(CompanyMetaData.TABLE, cv, CompanyMetaData.ID + "=?", new String[]{""+companyId});
	}
	
	/**
	 * Links the product to a brand and its company together; the product's own category completes
	 * both foreign key pairs.
	 */
	public void addBrandToProduct(String id, int brandId, int companyId)
	{
		ContentValues cv = new ContentValues();		
		cv.put(ProductsMetaData.BRAND_ID,brandId);
		cv.put(ProductsMetaData.COMPANY_ID,companyId);
		int row = mDb.update(ProductsMetaData.TABLE, cv, ProductsMetaData.ID + "=?", new String[]{id});		
		Log.v("db","addBrandToProduct : brandID:"+brandId +" companyId:"+companyId+" row affected:"+row);
	}
	
	/**
	 * Links the product to a company and sets brandId to 0, so the earlier brand link is cleared
	 * along with the change of company.
	 */
	public void addCompanyToProduct(String id, int company)
	{
		ContentValues cv = new ContentValues();		
		cv.put(ProductsMetaData.COMPANY_ID,company);
		cv.put(ProductsMetaData.BRAND_ID,0);
		mDb.update(ProductsMetaData.TABLE, cv, ProductsMetaData.ID + "=?", new String[]{id});
	}
	
	public void multiInsert(String[] entries)
	{
		// All statements commit together in one transaction, in array order. Each entry must be a
		// complete SQL statement. An empty array commits an empty transaction. An entry that fails
		// rolls the whole batch back, ends the transaction and throws to the caller.
		mDb.beginTransaction();
		try {
			for (int i=0;i<entries.length;i++)
			{
				mDb.execSQL(entries[i]);
			}
			
			mDb.setTransactionSuccessful();
		} finally {
			mDb.endTransaction();
		}
		
	}
	
	/**
	 * Deletes only the row with this key; no other table holds a reference to Products.
	 */
	public void deleteProducts(String id)
	{
		mDb.delete(ProductsMetaData.TABLE, ProductsMetaData.ID +  "=?", new String[]{id});
	}
	
	/**
	 * Returns product columns only, with no brand or company data, ordered by list state then
	 * name: with inList values 0, 1 and 2, products not on the list come first and bought ones
	 * last, each group in reverse alphabetical order.
	 */
	public Cursor getAllInfoProductsByCat(int cat)
	{
		String productsField="pr."+ProductsMetaData.ID+","+ProductsMetaData.NAME+","+ProductsMetaData.LOGO+","+ProductsMetaData.NOTES+","+ProductsMetaData.QNT+","+ProductsMetaData.CATEGORY_ID+","+ProductsMetaData.INLIST +", brandId ,"+ProductsMetaData.COMPANY_ID ;
		
		String Query = "select " + productsField + " from "+ProductsMetaData.TABLE+" pr  WHERE "+ProductsMetaData.CATEGORY_ID+ " = " + cat + " order by inList ASC ,name DESC ;";
		
		Log.v("db",Query);
		return getResultQuery(Query);
	}
	/**
	 * Inner join on company id only, so a brand whose company has no row returns nothing; the
	 * category filter applies to the company's category, not the brand's.
	 */
	public Cursor getCompanyByBrand(int brandId,int category)
	{		
		String brandField= BrandMetaData.LOGO_URL+","+BrandMetaData.LOGO_PATH+","+BrandMetaData.NAME;
		String companyField=CompanyMetaData.LOGO_URL+","+CompanyMetaData.LOGO_PATH+","+CompanyMetaData.NAME+","+CompanyMetaData.RATING;
		
		String Query = "select br."+BrandMetaData.ID+","+brandField+","+companyField+ " from "+BrandMetaData.TABLE+" br join "+CompanyMetaData.TABLE+" co on co."+CompanyMetaData.ID+" = br."+BrandMetaData.COMPANY_ID+" WHERE br."+BrandMetaData.ID+ " = " + brandId + " and "+CompanyMetaData.CATEGORY+" = " + category;		
		
		Log.v("db",Query);
		
		return getResultQuery(Query);
	}
	
	/**
	 * The (id, category) pair is the primary key, so the count is 0 or 1 and true means the
	 * company row exists.
	 */
	public boolean existCompany(int id, int category)
	{
		Cursor c = mDb.query(CompanyMetaData.TABLE, CompanyMetaData.ALL_COLUMNS, ""+CompanyMetaData.CATEGORY + " = "+category+" AND "+ CompanyMetaData.ID + " = " + id , null, null, null, null);
		boolean exists = c.getCount() == 1;
		c.close();
		return exists;
	}
	
	public boolean existBrand(int id)
	{
		// Only id is filtered, but Brands is keyed by (id, category): a brand id present in two
		// categories counts 2, and exists all the same.
		Cursor c = mDb.query(BrandMetaData.TABLE, BrandMetaData.ALL_COLUMNS, ""+BrandMetaData.ID+" = " + id , null, null, null, null);
		boolean exists = c.getCount() > 0;
		c.close();
		return exists;
	}
	
	
	/**
	 * Left joins keep the product even when it has no brand or company; those columns then come
	 * back null. Each join matches on id plus the product's category, the composite keys of Brands
	 * and Companies. Result columns: nine product fields, then three brand fields, then four
	 * company fields.
	 */
	public Cursor getAllInfoProductsById(String id)
	{
		String productsField="pr."+ProductsMetaData.ID+","+ProductsMetaData.NAME+","+ProductsMetaData.LOGO+","+ProductsMetaData.NOTES+","+ProductsMetaData.QNT+","+ProductsMetaData.CATEGORY_ID+","+ProductsMetaData.INLIST +", brandId ,"+ProductsMetaData.COMPANY_ID ;
		String brandField=BrandMetaData.LOGO_URL+","+BrandMetaData.LOGO_PATH+","+BrandMetaData.NAME;
		String companyField=CompanyMetaData.LOGO_URL+","+CompanyMetaData.LOGO_PATH+","+CompanyMetaData.NAME+","+CompanyMetaData.RATING;			
		
		String Query = "select " + productsField + ","+brandField+","+companyField+ " from "+ProductsMetaData.TABLE+" pr left outer join "+BrandMetaData.TABLE+" br on pr."+ProductsMetaData.BRAND_ID+"= br."+BrandMetaData.ID+" and pr."+ProductsMetaData.CATEGORY_ID+"=br."+BrandMetaData.CATEGORY+" left outer join "+CompanyMetaData.TABLE+" co  on pr."+ProductsMetaData.COMPANY_ID+" = co."+CompanyMetaData.ID +" and pr."+ProductsMetaData.CATEGORY_ID +"= co."+CompanyMetaData.CATEGORY + " WHERE pr."+ProductsMetaData.ID+ "=?";
		Log.v("db",Query);		
		return mDb.rawQuery(Query, new String[]{id});		
	}
	
	/**
	 * Every column of every row, with no filter or order; the caller closes the cursor.
	 */
	public Cursor getAllProducts()
	{
		return mDb.query(ProductsMetaData.TABLE, null, null, null, null, null, null);
	}
	
	public Cursor getAllBrand()
	{
		return mDb.query(BrandMetaData.TABLE, null, null, null, null, null, null);
	}

	public Cursor getAllCompany()
	{
		return mDb.query(CompanyMetaData.TABLE, null, null, null, null, null, null);
	}
		
	
	public Cursor getProductsByCategory(int cat)
	{
		return mDb.query(ProductsMetaData.TABLE,ProductsMetaData.ALL_COLUMNS, ProductsMetaData.CATEGORY_ID+ " = "+ cat, null, null, null, null);
	}
	
	
	public Cursor getProductsInBasketByCategory(int cat)
	{
		return mDb.query(true,ProductsMetaData.TABLE,ProductsMetaData.ALL_COLUMNS, ProductsMetaData.CATEGORY_ID+ " = "+ cat+" AND "+ProductsMetaData.INLIST+" > 0", null, null, null, null, null);
	}
	
	/**
	 * Only the category's bought products, those with inList 2.
	 */
	public Cursor getProductsBoughtInBasketByCategory(int cat)
	{
		return mDb.query(true,ProductsMetaData.TABLE,ProductsMetaData.ALL_COLUMNS, ProductsMetaData.CATEGORY_ID+ " = "+ cat+" AND "+ProductsMetaData.INLIST+" = 2", null, null, null, null, null);
	}
	
	public Cursor getProductByID(String id)
	{
		return  mDb.query(true, ProductsMetaData.TABLE, ProductsMetaData.ALL_COLUMNS, ProductsMetaData.ID + " = ?", new String[]{id}, null, null, null, null);
	}	
	
	public Cursor getBrandById(int id)
	{
		return mDb.query(BrandMetaData.TABLE,BrandMetaData.ALL_COLUMNS, BrandMetaData.ID + " = "+id , null, null, null, null);
	}
	
	public Cursor getCompanyByCat(int cat)
	{
		return mDb.query(CompanyMetaData.TABLE,CompanyMetaData.ALL_COLUMNS, CompanyMetaData.CATEGORY + " = "+cat , null, null, null, null);
	}

	public Cursor getBrandsByCat(int cat)
	{
		return mDb.query(BrandMetaData.TABLE,BrandMetaData.ALL_COLUMNS, BrandMetaData.CATEGORY + " = "+cat , null, null, null, null);
	}	

	public Cursor getBrandsByCompany(int company, int cat)
	{
		return mDb.query(BrandMetaData.TABLE,BrandMetaData.ALL_COLUMNS, BrandMetaData.COMPANY_ID + " = "+company +" AND " +BrandMetaData.CATEGORY + " = "+cat, null, null, null, null);
	}
	
	/**
	 * Runs a complete SELECT string exactly as given, with no bound arguments.
	 */
	public Cursor getResultQuery(String query)
	{
		return mDb.rawQuery(query, null);
	}
	
	/**
	 * One row per category that holds at least one product to buy or bought.
	 */
	public Cursor getCategoriesInBasket()
	{
		String query="select distinct "+ ProductsMetaData.CATEGORY_ID+" from "+ProductsMetaData.TABLE+" WHERE "+ ProductsMetaData.INLIST+" >0;";	
		return mDb.rawQuery(query, null);		
	}
	
	
	/**
	 * Moves the product to the bought state; unBuyItem moves it back to to buy.
	 */
	public void buyItem(String id)
	{
		ContentValues cv = new ContentValues();
		cv.put(ProductsMetaData.INLIST,GoToShopActivity.BOUGHT);
		 mDb.update(ProductsMetaData.TABLE, cv, ProductsMetaData.ID+"=?", new String[] {id});
	}
		public void unBuyItem(String id)
		{
			ContentValues cv = new ContentValues();
			cv.put(ProductsMetaData.INLIST,GoToShopActivity.IN_CART);
			 mDb.update(ProductsMetaData.TABLE, cv, ProductsMetaData.ID+"=?", new String[] {id});
		}
	
	/**
	 * Every bought row, inList 2, goes back to to buy; rows not on the list are left alone.
	 */
	public void unBuyAll()
	{
		ContentValues cv = new ContentValues();
		cv.put(ProductsMetaData.INLIST,GoToShopActivity.IN_CART);
		 mDb.update(ProductsMetaData.TABLE, cv, ProductsMetaData.INLIST+"=?", new String[] {"2"});
	}
	
	/**
	 * A failing statement is logged under DB_error and not rethrown, so the caller carries on;
	 * multiInsert, by contrast, lets the failure reach the caller.
	 */
	public void execSql(String query)
	{	    
	    try{
	    	mDb.execSQL(query);	    	
	    }catch (Exception e){
	    	Log.e("DB_error", "Errore:"+e);
	    	Log.e("DB_error", "Errore:"+e.getMessage());
	    }
		   
	}
	
	
	/**
	 * Deletes products whose timestamp is 0. The insert methods here always store a timestamp from
	 * Utility, while the schema default is 0, so rows written without the column, such as by a raw
	 * statement through multiInsert or execSql, are among those removed.
	 */
	public void resetProduct()
	{	   				
		int	row = mDb.delete(ProductsMetaData.TABLE, ProductsMetaData.TIMESTAMP+ "= 0", null);
		Log.v("DB","Reset:"+row);
	}
	
	
	/**
	 * Empties Companies and Brands by dropping and recreating them; Products keeps its brandId and
	 * companyId values, which match no row until the data is inserted again. DROP TABLE throws if
	 * either table is missing.
	 */
	public void resetBrandCompanies()
	{	    
	    mDb.execSQL("DROP TABLE "+CompanyMetaData.TABLE);		      
	    mDb.execSQL("DROP TABLE "+BrandMetaData.TABLE);		    
	    
	    mDb.execSQL(CompanyMetaData.COMPANY_TABLE_CREATE);
	    mDb.execSQL(BrandMetaData.BRANDS_TABLE_CREATE);
	    
	}
	
	/**
	 * Recreates all three tables empty. Each referenced table is created before the tables whose
	 * foreign keys name it: Companies, then Brands, then Products.
	 */
	public void dropAndCreate()
	{
	    mDb.execSQL("DROP TABLE "+CompanyMetaData.TABLE);		      
	    mDb.execSQL("DROP TABLE "+BrandMetaData.TABLE);
	    mDb.execSQL("DROP TABLE "+ProductsMetaData.TABLE);
	    
	    mDb.execSQL(CompanyMetaData.COMPANY_TABLE_CREATE);	    	    
	    mDb.execSQL(BrandMetaData.BRANDS_TABLE_CREATE); 
	    mDb.execSQL(ProductsMetaData.PRODUCTS_TABLE_CREATE);
	}
	
    /**
     * Manual transaction control over the shared handle: call beginTransaction, do the work, call
     * setTransactionSuccessful, then endTransaction, preferably in a finally; ending without the
     * success call rolls the work back.
     */
    public void beginTransaction()
    {    	
    	mDb.beginTransaction();
    }
    
    public void setTransactionSuccessful()
    {    	
    	mDb.setTransactionSuccessful();
    }

    public void endTransaction()
    {    	
    	mDb.endTransaction();
    }
   
	/**
	 * Opens or creates the database file and builds the schema when the file is first created.
	 */
	private class DbHelper extends SQLiteOpenHelper{

		public DbHelper(Context context, String name,
				SQLiteDatabase.CursorFactory factory, int version) {
			super(context, name, factory, version);
		}			
		
		public void dropDB(SQLiteDatabase db,String nameDB)
		{			
			db.execSQL("DROP TABLE " + nameDB );
		}
		
		@Override
		public void onCreate(SQLiteDatabase db) {
			// Create the tables			
			db.execSQL("PRAGMA foreign_keys=ON;");
			db.execSQL(CompanyMetaData.COMPANY_TABLE_CREATE);
			db.execSQL(BrandMetaData.BRANDS_TABLE_CREATE);			
			db.execSQL(ProductsMetaData.PRODUCTS_TABLE_CREATE);
			
		}
				
		public void create(SQLiteDatabase db)
		{
			onCreate(db);
		}

		/**
		 * Empty, so a higher DB_VERSION would change nothing in the stored tables.
		 */
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {			
	   
		}			
		
	}
	
	/**
	 * Column names for Products. inList holds the list state, and the two foreign keys pair
	 * companyId and brandId with the product's categoryId.
	 */
	public static class ProductsMetaData {		
				
		public static final String TABLE = "Products";		
		public static final String ID = "_id"; //ID MD5
		public static final String NAME = "name"; 
		public static final String LOGO = "defaultLogo";		
		public static final String CATEGORY_ID = "categoryId";
		public static final String QNT = "qnt";
		public static final String BRAND_ID = "brandId";
		public static final String COMPANY_ID = "companyId";
		public static final String USER_ID = "userId";		
		public static final String NOTES = "notes";
		public static final String INLIST = "inList"; // 0 not in the list, 1 still to buy, 2 bought
		public static final String TIMESTAMP = "timestamp";
		
		/**
		 * This order, not the table's creation order, sets the column order of query results built
		 * from the array.
		 */
		public static final String[] ALL_COLUMNS = {ID,LOGO,CATEGORY_ID,NOTES,NAME,QNT,BRAND_ID,COMPANY_ID,INLIST,USER_ID,TIMESTAMP};
		public static final String PRODUCTS_TABLE_CREATE = "CREATE TABLE IF NOT EXISTS "+TABLE+" ("+ID+" text not null primary key , "+NAME+" text not null, "+LOGO+" text not null, "+CATEGORY_ID+" integer not null, "+QNT+" integer not null default 1, "+BRAND_ID+" integer, "+COMPANY_ID+" integer, "+NOTES+ " text default '',"+INLIST+" integer, "+USER_ID+" integer, "+TIMESTAMP+" BIGINT default 0, FOREIGN KEY ("+ COMPANY_ID+","+CATEGORY_ID+") REFERENCES "+CompanyMetaData.TABLE+ " ("+CompanyMetaData.ID + " , "+CompanyMetaData.CATEGORY+"), " + "FOREIGN KEY ("+BRAND_ID + ","+CATEGORY_ID+") REFERENCES "+BrandMetaData.TABLE + " (" +BrandMetaData.ID + ","+BrandMetaData.CATEGORY+"));";
	}	
	
	/**
	 * Brands are keyed by id and category, so the same brand id may appear once per category;
	 * brandCompanyId together with the category points at a company row.
	 */
	public static class BrandMetaData {
		public static final String TABLE = "Brands";
		public static final String ID = "_id";
		public static final String NAME= "brandName";
		public static final String LOGO_PATH= "brandPathUrl";
		public static final String LOGO_URL= "brandLogoUrl";
		public static final String CATEGORY= "brandCategory";
		public static final String COMPANY_ID = "brandCompanyId";
		public static final String[] ALL_COLUMNS = {ID,NAME,LOGO_PATH,LOGO_URL,CATEGORY,COMPANY_ID};
		public static final String BRANDS_TABLE_CREATE = "CREATE TABLE IF NOT EXISTS "+TABLE+" ("+ID+" integer not null, "+LOGO_PATH+" text, "+LOGO_URL+" text , "+NAME+" text not null, "+CATEGORY+" integer not null,"+COMPANY_ID +" integer , PRIMARY KEY ("+ID+","+CATEGORY+"), FOREIGN KEY ("+ COMPANY_ID+","+CATEGORY+") REFERENCES "+CompanyMetaData.TABLE+ " ("+CompanyMetaData.ID + " , "+CompanyMetaData.CATEGORY+"));";
	}

	/**
	 * Companies are keyed by id and category; rating is stored as a float.
	 */
	public static class CompanyMetaData {
		public static final String TABLE = "Companies";
		public static final String ID = "_id";
		public static final String NAME= "companyName";		
		public static final String LOGO_URL= "companyLogoUrl";
		public static final String LOGO_PATH= "companyPathIcon";		
		public static final String CATEGORY= "companyCatogery";
		public static final String RATING= "rating";
		public static final String[] ALL_COLUMNS = {ID,NAME,RATING,LOGO_URL,LOGO_PATH,CATEGORY};
		public static final String COMPANY_TABLE_CREATE = "CREATE TABLE IF NOT EXISTS "+TABLE+" ("+ID+" integer, "+NAME+" text not null, "+LOGO_PATH+" text, "+LOGO_URL+" text not null, "+CATEGORY+" integer not null,"+RATING+" float not null, PRIMARY KEY ("+ID+","+CATEGORY+"));";
	}

	/**
	 * Maps a category id to a drawable resource, with several ids sharing one icon: for example 1
	 * and 78 give the butcher icon, and 22 to 24 give the alcool icon. Any id not listed, such as
	 * 0 or 35, returns 0, meaning no icon.
	 */
	public int getIconCategory(int categoryID)
	{	       
	        // Every case below assigns its own value, so this starting value is never the result.
	        int iconId = R.drawable.butcher;
	     	switch (categoryID)
	     	{
	     	case 1:
	     	case 78:
	        	iconId = R.drawable.butcher;
	        	break;

	     	case 2:
	        	iconId = R.drawable.dairy;
	        	break;

	     	case 3:
	        	iconId = R.drawable.frozen;
	        	break;

	     	case 4:
	        	iconId = R.drawable.inscatolati;
	        	break;

	     	case 5:
	        	iconId = R.drawable.vegetables;
	        	break;

	     	case 6:
	     		iconId = R.drawable.grocery;
	     		break;

	     		
	     	case 7:
	     		iconId = R.drawable.vegetables;
	     		break; //fruits

	     	case 8:
	     	case 15:
	     		iconId = R.drawable.frozen;
	     		break;

	     	case 9:
	     		iconId = R.drawable.grocery;
	     		break; //canned foods
	     		
	     		
	     	case 10:
	     		iconId = R.drawable.breakfast;
	     		break;

	     	case 11:
	     		iconId = R.drawable.pasta;
	     		break; //pasta and rice

	     	case 12:
	     		iconId = R.drawable.bakery;
	     		break;

	     		
	     	case 13:
	     		iconId = R.drawable.animal;
	     		break; //animal food

	     	case 14:
	     	case 17:
	     	case 18:
	     	case 19:
	     		
	     		iconId = R.drawable.snacks;
	     		break; //snacks
	     		
	     	case 16:
	     		iconId = R.drawable.sweets;
	     		break; //sweets

	     	case 20:
	     	case 21:
	     		
	     		iconId = R.drawable.grocery;
	     		break; //spirits and aperitifs

	     		
	     	case 22:
	     	case 23:
	     	case 24:
	     		
	     		iconId = R.drawable.alcool;
	     		break; //wine
	     	

	     	case 25:
	     		iconId = R.drawable.beverages;
	     		break; //non-alcoholic beverages
	     		
	     	case 26:
	     		iconId = R.drawable.coffee;
	     		break; //coffee and tea

	   	    case 27:
	   	    	iconId = R.drawable.fish;
	   	    	break;
	   	    	
	     	case 28:
	     		iconId = R.drawable.hygiene;
	     		break; //hygiene and health

	     		
	     	case 29:
	     		iconId = R.drawable.stationery;
	     		break; // Drugstore and Stationeries

	     	case 30:
	     		iconId = R.drawable.publishing;
	     		break;

	     		
	     	case 31:
	     		iconId = R.drawable.pharmacy;
	     		break; //pharmacy
	     		
	     	case 32: 
	     		iconId = R.drawable.home_care;
	     		break; //home care products
	     		
	     	case 33: 
	     		iconId = R.drawable.tobacco;
	     		break; //tobbacco
	     		
	     	case 34: 
	     		iconId = R.drawable.pilestilo;
	     		break;
	     	     		     		
	     	     		
	     	default:
	     	    iconId = 0;
	     	    break; 	        
	     	}	
	    return iconId;
	}
	
	
}
