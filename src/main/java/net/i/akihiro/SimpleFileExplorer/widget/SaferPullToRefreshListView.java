/*
 * Turns a downward drag into a refresh request. A drag start is recorded only while the list sits
 * at its top. Each move compares the distance with a density-scaled threshold and switches the
 * header between its pull and release texts. Lifting in the release state enters refreshing and
 * calls the listener. While refreshing, touches are not tracked until onRefreshComplete returns
 * the state to pull. Every event is still passed to the ListView.
 */
package net.i.akihiro.SimpleFileExplorer.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.TextView;

import net.i.akihiro.SimpleFileExplorer.R;

/**
 * ListView with one pull-to-refresh header row, so data rows start at list position 1. Pulling
 * the list down while it is at its top and letting go calls the OnRefreshListener; the header
 * says it is loading until onRefreshComplete.
 */
public class SaferPullToRefreshListView extends ListView {

	public interface OnRefreshListener {
		void onRefresh();
	}

	private static final int STATE_PULL = 0;
	private static final int STATE_RELEASE = 1;
	private static final int STATE_REFRESHING = 2;

	private OnRefreshListener mOnRefreshListener;
	private TextView mHeaderView;
	private int mState = STATE_PULL;
	/**
	 * A negative value means no drag start is recorded.
	 */
	private float mDownY = -1;
	private final int mPullDistance;

	public SaferPullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// 50 dp in pixels. At density 2.0 that is 100 px of drag to reach release, and the header
		// gets 25 px of padding above and below.
		mPullDistance = (int) (50 * getResources().getDisplayMetrics().density);

		mHeaderView = new TextView(context);
		mHeaderView.setGravity(Gravity.CENTER);
		mHeaderView.setPadding(0, mPullDistance / 4, 0, mPullDistance / 4);
		addHeaderView(mHeaderView);
		setState(STATE_PULL);
	}

	public void setOnRefreshListener(OnRefreshListener onRefreshListener) {
		mOnRefreshListener = onRefreshListener;
	}

	/**
	 * Puts the header back to its resting text once the reload is done.
	 */
	public void onRefreshComplete() {
		setState(STATE_PULL);
	}

	private void setState(int state) {
		mState = state;
		if (state == STATE_RELEASE) {
			mHeaderView.setText(R.string.pull_to_refresh_release);
		} else if (state == STATE_REFRESHING) {
			mHeaderView.setText(R.string.pull_to_refresh_refreshing);
		} else {
			mHeaderView.setText(R.string.pull_to_refresh_pull);
		}
	}

	/**
	 * The list counts as at its top when position 0, the header, is visible and its top is not
	 * above the top padding. An empty list also counts.
	 */
	private boolean isAtTop() {
		return getFirstVisiblePosition() == 0
				&& (getChildCount() == 0 || getChildAt(0).getTop() >= getPaddingTop());
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mState != STATE_REFRESHING) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				mDownY = isAtTop() ? event.getY() : -1;
				break;
			case MotionEvent.ACTION_MOVE:
				// A drag that began below the top starts counting at the first move that finds the
				// list at its top, so scrolling back up can run straight into a pull.
				if (mDownY < 0 && isAtTop()) {
					mDownY = event.getY();
				}
				if (mDownY >= 0) {
					// Example with 100 px as the threshold: a start at 5 and a move to 400 gives
					// 395, so the state is release. Dragging back under 100 goes back to pull.
					setState(event.getY() - mDownY >= mPullDistance ? STATE_RELEASE : STATE_PULL);
				}
				break;
			case MotionEvent.ACTION_UP:
				mDownY = -1;
				// Lifting while still in pull only clears the start point. The state becomes
				// refreshing before the callback runs, so a listener that calls onRefreshComplete
				// at once ends in pull.
				if (mState == STATE_RELEASE) {
					setState(STATE_REFRESHING);
					if (mOnRefreshListener != null) {
						mOnRefreshListener.onRefresh();
					}
				}
				break;
			case MotionEvent.ACTION_CANCEL:
				mDownY = -1;
				setState(STATE_PULL);
				break;
			}
		}
		// Every event goes on to the ListView, so the list still scrolls and handles taps during a
		// pull.
		return super.onTouchEvent(event);
	}
}
