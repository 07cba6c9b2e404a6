/*
 * Detects sideways flings with a GestureDetector, which is fed every event in dispatchTouchEvent
 * before the children see it, and passes the direction to a listener. A drag flag set from outside
 * silences the detector while a card is being carried.
 */
package org.sytavik.wbpalmstar.plugin.uexapplicationcenter.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.LinearLayout;

/**
 * A part of the card page that reports a sideways fling of the finger, unless a card is being
 * dragged. It sees every touch of its area, its cards' too, and takes the gesture itself where no
 * card does, so a fling on the empty part of the page counts as well.
 */
public class CardFillLayout extends LinearLayout {
	public interface OnFlingEventListener {
		/**
		 * @param direction 0: the finger went to the left, 1: to the right
		 */
		void onFlingEvent(int direction);
	}

	private OnFlingEventListener mListener;
	private boolean mDragging;
	private final GestureDetector mDetector;

	public CardFillLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				// A fling counts only when it is faster sideways than up or down. e1 can be null
				// if the detector missed the down event.
				if (mDragging || mListener == null || e1 == null
						|| Math.abs(velocityX) <= Math.abs(velocityY)) {
					return false;
				}
				// The direction comes from the positions, not the velocity: a finger that ends
				// left of where it started gives 0.
				mListener.onFlingEvent(e2.getX() < e1.getX() ? 0 : 1);
				return true;
			}
		});
		// A press held still and then swept is a fling too; on a card it is a drag, left out above.
		mDetector.setIsLongpressEnabled(false);
	}

	public void setOnFlingEventListener(OnFlingEventListener listener) {
		mListener = listener;
	}

	public void setDragState(boolean dragging) {
		mDragging = dragging;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// The detector sees the lift before the cards, while a drag is still marked as going on.
		mDetector.onTouchEvent(ev);
		super.dispatchTouchEvent(ev);
		// Returning true claims every event, so the rest of the gesture keeps coming here even
		// when no child takes the down.
		return true;
	}
}
