/*
 * Logs a database cursor's column names and then up to a given number of rows under a fixed tag,
 * one line per row.
 */
package mobile.sixthContinent.common;

import android.database.Cursor;
import android.util.Log;

public class CursorCheck {
	private Cursor cur;
	private static final String TAG = "CursorCheck";
	
	public CursorCheck(Cursor cursor){
		this.cur = cursor;
	}
	
	
	//tot è il numero delle righe da stampare
	public void printCursor(int tot){
		int totRows = cur.getCount();
		Log.v(TAG, "Total rows: "+totRows);
		
		int totColumns= cur.getColumnCount();
		String[] titles = cur.getColumnNames();
		String log=new String("|");
		for(int t=0; t<titles.length; t++)
			log+=" "+titles[t]+"|";
		Log.v(TAG, log);
		int rows=0;
		// Reading starts from the cursor's current position, and moveToNext runs before the limit
		// check, so a loop stopped by the limit leaves the cursor one row further on.
		while(cur.moveToNext() && rows<tot){
			rows++;
			log=new String("|");
			for(int i=0; i<totColumns ; i++){
				log+=" "+cur.getString(i)+"\t|";
			}
			Log.v(TAG,log);
		}
		
	}
	
		
}
