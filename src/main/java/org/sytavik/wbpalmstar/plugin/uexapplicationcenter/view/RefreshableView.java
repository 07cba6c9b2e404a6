/*
 * Adds pull-to-refresh to a ScrollView by putting a header above its content and sizing the header
 * with the finger. startsPull runs from both onInterceptTouchEvent and onTouchEvent; it records
 * the down point and decides when a downward drag at the top becomes a pull. onTouchEvent then
 * grows the header. On the lift it either keeps the header open and calls the listener, or closes
 * it. mRefreshing blocks new pulls until finishRefresh closes the header.
 */
package org.sytavik.wbpalmstar.plugin.uexapplicationcenter.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import org.sytavik.wbpalmstar.plugin.uexapplicationcenter.util.DataTools;

/**
 * The card page's vertical scroller with pull to refresh. Pulled down from the top, a header
 * with the loading animation opens above the content (half the finger's way); let go past the
 * header's full height, it stays open and the listener's onRefresh runs until finishRefresh.
 */
public class RefreshableView extends ScrollView {
	public interface RefreshListener {
		void onRefresh(RefreshableView view);
	}

	private RefreshListener mListener;
	private final FrameLayout mHeader;
	private final int mHeaderHeight;
	private final int mTouchSlop;
	private float mDownX;
	private float mDownY;
	private boolean mPulling;
	private boolean mRefreshing;

	public RefreshableView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// 50 dip is 100 px at density 2, and reaching it takes 200 px of finger travel.
		mHeaderHeight = DataTools.dip2px(context, 50);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mHeader = new FrameLayout(context);
		int gifSize = DataTools.dip2px(context, 32);
		mHeader.addView(new MyGifView(context, null), new FrameLayout.LayoutParams(gifSize, gifSize, Gravity.CENTER));
		mHeader.setVisibility(View.GONE);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// The header goes on top of the page's content, in one column that this view scrolls.
		LinearLayout column = new LinearLayout(getContext());
		column.setOrientation(LinearLayout.VERTICAL);
		// Height 0 keeps the header closed until a pull sets its height.
		column.addView(mHeader, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
		// The ScrollView's only child is moved into the column, below the header.
		View content = getChildAt(0);
		if (content != null) {
			removeView(content);
			// Height 0 with weight 1 lets the content take the column's remaining height.
			column.addView(content, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
		}
		addView(column, new ScrollView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	public void setRefreshListener(RefreshListener listener) {
		mListener = listener;
	}

	public void finishRefresh() {
		mRefreshing = false;
		setHeaderHeight(0);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Once a pull starts, taking over the gesture sends the rest of it to onTouchEvent instead
		// of the children.
		return startsPull(ev) || super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// When no pull is under way and this event doesn't start one, the view scrolls as usual.
		// Because startsPull runs here too, a down that no child takes is still recorded.
		if (!mPulling && !startsPull(ev)) {
			return super.onTouchEvent(ev);
		}
		int action = ev.getActionMasked();
		if (action == MotionEvent.ACTION_MOVE) {
			// The header opens by half the finger's travel: 120 px down gives a 60 px header, and
			// moving back above the start closes it at 0.
			setHeaderHeight((int) Math.max(0, (ev.getY() - mDownY) / 2));
		} else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			mPulling = false;
			// The lift compares the height set by the last move with the full height. A cancel
			// always closes the header.
			if (action == MotionEvent.ACTION_UP && mHeader.getLayoutParams().height >= mHeaderHeight) {
				mRefreshing = true;
				setHeaderHeight(mHeaderHeight);
				if (mListener != null) {
					mListener.onRefresh(this);
				}
			} else {
				setHeaderHeight(0);
			}
		}
		return true;
	}

	/**
	 * Notes where a touch starts; true once it goes down more than sideways, past the slop, while
	 * the page is at its top and no refresh runs.
	 */
	private boolean startsPull(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			mDownX = ev.getX();
			mDownY = ev.getY();
			mPulling = false;
		} else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && !mRefreshing && getScrollY() == 0) {
			float dy = ev.getY() - mDownY;
			// A pull needs more than the slop downward and more movement down than sideways: dy 20
			// with dx 25 is not a pull. Once onTouchEvent is pulling it stops calling this, so the
			// decision holds until the lift.
			mPulling = dy > mTouchSlop && dy > Math.abs(ev.getX() - mDownX);
		}
		return mPulling;
	}

	private void setHeaderHeight(int height) {
		mHeader.getLayoutParams().height = height;
		// GONE at height 0 keeps a closed header out of the layout.
		mHeader.setVisibility(height > 0 ? View.VISIBLE : View.GONE);
		mHeader.requestLayout();
	}
}
