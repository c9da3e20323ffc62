/*
 * Fills a GridView's ArrayAdapter from an array of ObjectList items through a background task that
 * the constructor starts. The adapter is cleared first, and then each item is published and added
 * in array order.
 */
package mobile.sixthContinent.common;

import android.os.AsyncTask;
import android.widget.ArrayAdapter;
import android.widget.GridView;

public class Grid {
	private GridView _gridView;
	private ObjectList[] _items;
	
	/**
	 * The grid must already hold an ArrayAdapter of ObjectList, since the task casts and clears it
	 * straight away.
	 */
	public Grid(GridView g, ObjectList[] i){
		this._gridView = g;
		this._items = i;
		BackgroundWorker bw = new BackgroundWorker();
		bw.execute();
	}
	
	private class BackgroundWorker extends AsyncTask<Void, ObjectList, Void>{
		
		protected void onPreExecute(){
			((ArrayAdapter<ObjectList>)_gridView.getAdapter()).clear();
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			for(int i=0; i<_items.length; i++)
			{
				publishProgress(_items[i]);
			}
			return null;
		}
		

		
		/**
		 * Runs on the UI thread after each publishProgress call, so adding to the adapter here
		 * updates the grid.
		 */
		protected void onProgressUpdate(ObjectList... values){
			((ArrayAdapter<ObjectList>)_gridView.getAdapter()).add(values[0]);
			super.onProgressUpdate(values);
		}
		
	}
	
	

}
