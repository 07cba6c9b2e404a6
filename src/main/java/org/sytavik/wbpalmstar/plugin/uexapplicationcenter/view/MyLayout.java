/*
 * Holds the card views in a FrameLayout and sends every touch to a DragObject first, then on to
 * the children as usual. onViewAdded and onLayout together decide when a new DragObject replaces
 * the old one. setDragObjectListener keeps the listener so that each replacement gets it too.
 */
package org.sytavik.wbpalmstar.plugin.uexapplicationcenter.view;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import org.sytavik.wbpalmstar.plugin.uexapplicationcenter.DragObject;

/**
 * The card grid's own layer: cards sit at their margins, and every touch goes to a DragObject
 * (open, long press, drag, swap, drop on the shortcut bar) before the cards get it.
 * DragObject reads the width and gives long press only to the cards present when it is built, so
 * a new one is built on the first layout with a width and again after cards were added.
 */
public class MyLayout extends FrameLayout {
	private int mLargeMargin;
	private DragObject.DragObjectListener mListener;
	private DragObject mDragObject;
	private boolean mCardsAdded;
	private int mDragWidth;

	public MyLayout(Context context) {
		super(context);
		setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	public void setLargeMargin(int margin) {
		mLargeMargin = margin;
	}

	public void setDragObjectListener(DragObject.DragObjectListener listener) {
		mListener = listener;
		if (mDragObject != null) {
			mDragObject.setDragObjectListener(listener);
		}
	}

	public DragObject getDragObject() {
		return mDragObject;
	}

	@Override
	public void onViewAdded(View child) {
		super.onViewAdded(child);
		mCardsAdded = true;
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// A new DragObject is built on the first layout with a width, after any child was added,
		// or when the width changes. A zero width never builds one.
		if (getWidth() > 0 && (mDragObject == null || mCardsAdded || getWidth() != mDragWidth)) {
			mCardsAdded = false;
			mDragWidth = getWidth();
			mDragObject = new DragObject(this, mLargeMargin);
			mDragObject.setDragObjectListener(mListener);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (mDragObject != null) {
			mDragObject.touch(ev);
		}
		// The DragObject only watches the event. The event still reaches the children, and their
		// result is what gets returned.
		return super.dispatchTouchEvent(ev);
	}
}
