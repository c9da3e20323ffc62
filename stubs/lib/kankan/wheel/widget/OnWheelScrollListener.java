// Stand-in for the kankan Android Wheel widget (not served by any registry here): only the members this app calls.
package kankan.wheel.widget;

/**
 * Told when a drag on a WheelView starts and when it ends.
 */
public interface OnWheelScrollListener {

	void onScrollingStarted(WheelView wheel);

	void onScrollingFinished(WheelView wheel);
}
