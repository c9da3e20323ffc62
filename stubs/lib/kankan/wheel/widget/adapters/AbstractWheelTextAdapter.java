// Stand-in for the kankan Android Wheel widget (not served by any registry here): only the members this app calls.
package kankan.wheel.widget.adapters;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Wheel adapter whose rows are inflated from a layout and show getItemText(index) in one of
 * their text views.
 */
public abstract class AbstractWheelTextAdapter implements WheelViewAdapter {

	/** No layout / no text view id. */
	public static final int NO_RESOURCE = 0;

	protected Context context;

	private final int itemResource;
	private int itemTextResource;
	private final List<DataSetObserver> observers = new ArrayList<DataSetObserver>();

	protected AbstractWheelTextAdapter(Context context, int itemResource, int itemTextResource) {
		this.context = context;
		this.itemResource = itemResource;
		this.itemTextResource = itemTextResource;
	}

	public void setItemTextResource(int itemTextResource) {
		this.itemTextResource = itemTextResource;
	}

	public abstract int getItemsCount();

	protected abstract CharSequence getItemText(int index);

	/**
	 * Inflates the item layout (or reuses cachedView) and puts getItemText(index) in the text
	 * view whose id is the item text resource (the row itself when that is NO_RESOURCE and the
	 * row is a TextView).
	 */
	public View getItem(int index, View cachedView, ViewGroup parent) {
		View view = cachedView;
		if (view == null) {
			if (itemResource == NO_RESOURCE)
				view = new TextView(context);
			else
				view = LayoutInflater.from(context).inflate(itemResource, parent, false);
		}
		View textView = itemTextResource == NO_RESOURCE ? view : view.findViewById(itemTextResource);
		if (textView instanceof TextView) {
			CharSequence text = getItemText(index);
			((TextView) textView).setText(text == null ? "" : text);
		}
		return view;
	}

	/** Tells the wheels showing this adapter to rebuild their rows. */
	public void notifyDataChangedEvent() {
		for (DataSetObserver o : new ArrayList<DataSetObserver>(observers))
			o.onChanged();
	}

	public void registerDataSetObserver(DataSetObserver observer) {
		if (!observers.contains(observer))
			observers.add(observer);
	}

	public void unregisterDataSetObserver(DataSetObserver observer) {
		observers.remove(observer);
	}
}
