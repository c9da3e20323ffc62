// Stand-in for the kankan Android Wheel widget (not served by any registry here): only the members this app calls.
package kankan.wheel.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import kankan.wheel.widget.adapters.WheelViewAdapter;

/**
 * A vertical list of visibleItems rows with the current item in the middle. A vertical drag moves
 * the current item by whole rows: dragging up goes to later items, dragging down to earlier ones.
 * Scrolling listeners hear onScrollingStarted on ACTION_DOWN and onScrollingFinished on
 * ACTION_UP / ACTION_CANCEL.
 */
public class WheelView extends LinearLayout {

	/** Row height used while the rows have not been laid out yet. */
	private static final int DEFAULT_ROW_DP = 40;

	private WheelViewAdapter adapter;
	private int currentItem = 0;
	private int visibleItems = 5;
	private final List<OnWheelScrollListener> scrollingListeners = new ArrayList<OnWheelScrollListener>();
	private boolean scrolling;
	private float lastY;

	private final DataSetObserver dataObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			setCurrentItem(currentItem);
		}

		@Override
		public void onInvalidated() {
			setCurrentItem(currentItem);
		}
	};

	public WheelView(Context context) {
		super(context);
		init();
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		setOrientation(VERTICAL);
		setGravity(Gravity.CENTER_HORIZONTAL);
		setClickable(true);
	}

	public void setVisibleItems(int count) {
		visibleItems = Math.max(1, count);
		rebuild();
	}

	public void setViewAdapter(WheelViewAdapter viewAdapter) {
		if (adapter != null)
			adapter.unregisterDataSetObserver(dataObserver);
		adapter = viewAdapter;
		if (adapter != null)
			adapter.registerDataSetObserver(dataObserver);
		currentItem = 0;
		rebuild();
	}

	public WheelViewAdapter getViewAdapter() {
		return adapter;
	}

	/** Moves to index, clamped to 0..count-1, and rebuilds the rows. */
	public void setCurrentItem(int index) {
		int count = adapter == null ? 0 : adapter.getItemsCount();
		currentItem = count == 0 ? 0 : Math.max(0, Math.min(count - 1, index));
		rebuild();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	public void addScrollingListener(OnWheelScrollListener listener) {
		scrollingListeners.add(listener);
	}

	/** Rebuilds the rows: visibleItems of them, current item in the middle, blanks past the ends. */
	private void rebuild() {
		removeAllViews();
		if (adapter == null)
			return;
		int count = adapter.getItemsCount();
		int first = currentItem - visibleItems / 2;
		for (int i = first; i < first + visibleItems; i++) {
			View row;
			if (i >= 0 && i < count) {
				row = adapter.getItem(i, null, this);
				row.setAlpha(i == currentItem ? 1f : 0.5f);
			} else {
				row = new View(getContext());
				row.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, defaultRowHeight()));
			}
			addView(row);
		}
	}

	private int defaultRowHeight() {
		return Math.round(DEFAULT_ROW_DP * getResources().getDisplayMetrics().density);
	}

	/** Height of one row: the middle row's laid-out height, else 40dp. */
	private float rowHeight() {
		View middle = getChildAt(getChildCount() / 2);
		if (middle != null && middle.getHeight() > 0)
			return middle.getHeight();
		return defaultRowHeight();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled() || adapter == null)
			return super.onTouchEvent(event);
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			lastY = event.getY();
			startScrolling();
			ViewParent parent = getParent();
			if (parent != null)
				parent.requestDisallowInterceptTouchEvent(true);
			return true;
		case MotionEvent.ACTION_MOVE:
			if (!scrolling) {
				lastY = event.getY();
				startScrolling();
			}
			float h = rowHeight();
			int steps = (int) ((lastY - event.getY()) / h);
			if (steps != 0) {
				lastY -= steps * h;
				int count = adapter.getItemsCount();
				int target = Math.max(0, Math.min(count - 1, currentItem + steps));
				if (target != currentItem)
					setCurrentItem(target);
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (scrolling) {
				scrolling = false;
				for (OnWheelScrollListener l : new ArrayList<OnWheelScrollListener>(scrollingListeners))
					l.onScrollingFinished(this);
			}
			return true;
		}
		return true;
	}

	private void startScrolling() {
		scrolling = true;
		for (OnWheelScrollListener l : new ArrayList<OnWheelScrollListener>(scrollingListeners))
			l.onScrollingStarted(this);
	}
}
