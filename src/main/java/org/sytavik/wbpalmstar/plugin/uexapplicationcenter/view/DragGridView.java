/*
 * Turns raw touches on the bar into slot events for a GridDragListener, using the DragAdapter to
 * tell filled slots from empty ones. A down arms a runnable that marks the touched child as
 * carried once the long-press timeout passes. Moves shift that child by translation and ask for a
 * scroll near the edges. The lift then chooses open, add, move, exchange or remove. Touch state
 * lives in fields that endDrag resets after every lift or cancel. Without both a listener and an
 * adapter, the grid handles touches as usual.
 */
package org.sytavik.wbpalmstar.plugin.uexapplicationcenter.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.GridView;

import org.sytavik.wbpalmstar.plugin.uexapplicationcenter.DragAdapter;
import org.sytavik.wbpalmstar.plugin.uexapplicationcenter.model.Card;

/**
 * The shortcut bar's row of slots. A tap opens a filled slot's card or asks for a card for an
 * empty one. A long press on a filled slot picks its card up; let go on an empty slot it moves
 * there, on a filled one the two trade places, outside the bar it leaves the bar. A fixed
 * shortcut is never picked up nor traded away.
 */
public class DragGridView extends GridView {
	public interface GridDragListener {
		void onOpenShortcutCard(int index);
		void onAddShortcutCard(int index);
		void onMoveShortcutCard(int fromIndex, int toIndex);
		void onExchangeShortcutCard(int dragIndex, int dropIndex);
		void onRemoveShortcutCard(int index);
		void onShortcutSlideToLeft();
		void onShortcutSlideToRight();
	}

	private GridDragListener mListener;
	private DragAdapter mAdapter;
	/**
	 * Starts at 1 because slideAtEdge divides by it; the setter doesn't check the value.
	 */
	private int mVisibleItemCount = 1;
	private final int mTouchSlop;
	private float mDownX;
	private float mDownY;
	/**
	 * The adapter position of the slot under the down, or INVALID_POSITION when the down missed
	 * every slot and between touches.
	 */
	private int mDownIndex = INVALID_POSITION;
	private View mDragView;

	private final Runnable mStartDrag = new Runnable() {
		@Override
		public void run() {
			// The child index is the position minus the first visible position, because the grid
			// only keeps children for the slots on screen.
			mDragView = getChildAt(mDownIndex - getFirstVisiblePosition());
			// From this point the parent can't take the gesture over, so the moves keep reaching
			// this view.
			getParent().requestDisallowInterceptTouchEvent(true);
		}
	};

	public DragGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setVisibleItemCount(int count) {
		mVisibleItemCount = count;
	}

	public void setGridDragListener(GridDragListener listener) {
		mListener = listener;
	}

	public void setDragAdapter(DragAdapter adapter) {
		mAdapter = adapter;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mListener == null || mAdapter == null) {
			return super.onTouchEvent(ev);
		}
		float x = ev.getX();
		float y = ev.getY();
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = x;
			mDownY = y;
			mDownIndex = slotAt(x, y);
			Card card = mAdapter.getValidCard(mDownIndex);
			// Only a card that can move arms the long press. A tap on an empty or fixed slot still
			// reaches the tap handling at the lift.
			if (card != null && !card.isShortcutFixed()) {
				postDelayed(mStartDrag, ViewConfiguration.getLongPressTimeout());
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (mDragView != null) {
				mDragView.setTranslationX(x - mDownX);
				mDragView.setTranslationY(y - mDownY);
				slideAtEdge(x);
			} else if (Math.abs(x - mDownX) > mTouchSlop || Math.abs(y - mDownY) > mTouchSlop) {
				// A finger that moves past the slop before the timeout cancels the pickup, so a
				// swipe never starts a drag.
				removeCallbacks(mStartDrag);
			}
			break;
		case MotionEvent.ACTION_UP:
			removeCallbacks(mStartDrag);
			if (mDragView != null) {
				drop(x, y);
			} else if (mDownIndex != INVALID_POSITION && slotAt(x, y) == mDownIndex) {
				// This runs only when the finger lifts over the slot it went down on. For example,
				// down on slot 2 and up on slot 3 opens or adds nothing.
				if (mAdapter.getValidCard(mDownIndex) != null) {
					mListener.onOpenShortcutCard(mDownIndex);
				} else {
					mListener.onAddShortcutCard(mDownIndex);
				}
			}
			endDrag();
			break;
		case MotionEvent.ACTION_CANCEL:
			removeCallbacks(mStartDrag);
			endDrag();
			break;
		default:
			break;
		}
		// The event is always claimed, so while a listener and an adapter are set the grid's own
		// click and scroll handling never runs.
		return true;
	}

	private void drop(float x, float y) {
		// The check uses the view's local bounds, so a drop even just past the bar's right end
		// counts as leaving the bar.
		if (x < 0 || y < 0 || x >= getWidth() || y >= getHeight()) {
			mListener.onRemoveShortcutCard(mDownIndex);
			return;
		}
		int to = slotAt(x, y);
		// A drop between slots, or back on the carried card's own slot, changes nothing.
		if (to == INVALID_POSITION || to == mDownIndex) {
			return;
		}
		Card target = mAdapter.getValidCard(to);
		if (target == null) {
			mListener.onMoveShortcutCard(mDownIndex, to);
		} else if (!target.isShortcutFixed()) {
			// A fixed target refuses the trade, and the carried card only springs back in endDrag.
			mListener.onExchangeShortcutCard(mDownIndex, to);
		}
	}

	private void endDrag() {
		if (mDragView != null) {
			// Clearing the translation puts the child back in its slot. Any new order comes from
			// the listener's handling.
			mDragView.setTranslationX(0);
			mDragView.setTranslationY(0);
			mDragView = null;
		}
		mDownIndex = INVALID_POSITION;
	}

	/**
	 * The slot under a point by the slots' own places, so the card carried over them doesn't count.
	 */
	private int slotAt(float x, float y) {
		if (y < 0 || y >= getHeight()) {
			return INVALID_POSITION;
		}
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// Only x is compared here, because y was already checked against the bar's height.
			if (x >= child.getLeft() && x < child.getRight()) {
				return getFirstVisiblePosition() + i;
			}
		}
		return INVALID_POSITION;
	}

	/**
	 * A carried card within half a slot of the shown part's edge asks the bar to scroll that way.
	 */
	private void slideAtEdge(float x) {
		Rect shown = new Rect();
		if (!getLocalVisibleRect(shown)) {
			return;
		}
		// The edge zone is half a slot wide. With a shown part 600 px wide and 4 slots, edge = 600
		// / 4 / 2 = 75, so a move below left + 75 or above right - 75 asks to scroll, and it asks
		// again on every move there.
		int edge = shown.width() / mVisibleItemCount / 2;
		if (x < shown.left + edge) {
			mListener.onShortcutSlideToLeft();
		} else if (x > shown.right - edge) {
			mListener.onShortcutSlideToRight();
		}
	}
}
