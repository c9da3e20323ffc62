// Stand-in for the kankan Android Wheel widget (not served by any registry here): only the members this app calls.
package kankan.wheel.widget.adapters;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/**
 * What a WheelView needs from its adapter.
 */
public interface WheelViewAdapter {

	int getItemsCount();

	View getItem(int index, View cachedView, ViewGroup parent);

	void registerDataSetObserver(DataSetObserver observer);

	void unregisterDataSetObserver(DataSetObserver observer);
}
