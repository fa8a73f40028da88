/*
 * Stand-in for the ActionBar-PullToRefresh library's PullToRefreshLayout, which no registry here
 * serves: only the members that the app calls, written from its callers. A downward pull on the
 * layout's content, while that content is scrolled to its top, starts the refresh listener.
 */
package uk.co.senab.actionbarpulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

public class PullToRefreshLayout extends FrameLayout {

	public interface OnRefreshListener {
		void onRefreshStarted(View view);
	}

	private final int mPullDistance;
	private OnRefreshListener mListener;
	private boolean mRefreshing;
	/** Where the current pull started, or -1 when no pull can start from this touch. */
	private float mDownY = -1;

	public PullToRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPullDistance = 4 * ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		mListener = listener;
	}

	/**
	 * This stub only stores the flag; in the library, setRefreshing also shows or hides the
	 * header's progress.
	 */
	public void setRefreshing(boolean refreshing) {
		mRefreshing = refreshing;
	}

	public void setRefreshComplete() {
		setRefreshing(false);
	}

	/**
	 * Watches every touch, even those that a scrolling child keeps from onInterceptTouchEvent.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = isContentAtTop() ? event.getY() : -1;
			break;
		case MotionEvent.ACTION_MOVE:
			if (mDownY >= 0 && !mRefreshing && event.getY() - mDownY > mPullDistance) {
				mDownY = -1;
				setRefreshing(true);
				if (mListener != null) {
					mListener.onRefreshStarted(this);
				}
			}
			break;
		default:
			mDownY = -1;
		}
		return super.dispatchTouchEvent(event);
	}

	private boolean isContentAtTop() {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == View.VISIBLE && child.canScrollVertically(-1)) {
				return false;
			}
		}
		return true;
	}
}
