/*
 * Turns touches on a MyLayout of cards into taps, drags and swaps, and keeps card positions in
 * step with the layout. A tap opens a card. A long press, or the isDrag flag that
 * mClickTimeRunnable sets, hides the card, floats a translucent bitmap of it in a WindowManager
 * overlay and moves both with the finger. On release the card either goes to the listener as a
 * shortcut, slides back, drops into a free slot, or trades places with the card under the finger
 * while the cards above or below are pushed along. Callers pass every MotionEvent to touch().
 * touchDown must come first, because it records the active child index, the start rectangle
 * mTouchRect, the touch offsets and the free-slot grid that touchMove and touchUp read. Every move
 * runs through slideView, whose end handler commits the new position to the layout params and
 * reports the card's index to the listener.
 */
package org.sytavik.wbpalmstar.plugin.uexapplicationcenter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.sytavik.wbpalmstar.engine.universalex.EUExUtil;
import org.sytavik.wbpalmstar.plugin.uexapplicationcenter.model.Card;
import org.sytavik.wbpalmstar.plugin.uexapplicationcenter.model.Constants;
import org.sytavik.wbpalmstar.plugin.uexapplicationcenter.view.MagnetView;
import org.sytavik.wbpalmstar.plugin.uexapplicationcenter.view.MyLayout;

public class DragObject {
	private static final String TAG = DragObject.class.getSimpleName();

	/**
	 * Returned by both pointToPosition overloads when no child is hit, and compared with
	 * addToShortcut's result to detect a failed drop.
	 */
	public static final int INVALID_POINT_INDEX = -1;

	/**
	 * Container whose children are the cards. All hit rectangles here are in its coordinates, and
	 * init reads its size without a null check, so it must be set.
	 */
	private MyLayout mParent;

	/**
	 * Receives the shortcut, storage, delete-state, drag-state and open callbacks; assigned by
	 * setDragObjectListener and may stay null.
	 */
	private DragObjectListener mDragListener = null;

	/**
	 * Free slots, rebuilt at each down on a card from that card's width and the small-card height;
	 * touchUp looks up the slot under the finger in it.
	 */
	private List<Rect> mEmptyRectList;
	private Rect mEmptyRect;// touch空白区域范围
	/**
	 * Index of the child hit at down; touchUp resets it to INVALID_POINT_INDEX.
	 */
	private int mActiviedPointIndex = INVALID_POINT_INDEX;
	/**
	 * Updated on each drag move, so it holds the previous finger position used to compute the
	 * per-event delta.
	 */
	private float mLastTouchX;
	private float mLastTouchY;
	/**
	 * Kept at the down point for the whole gesture; isValidClickEvent measures tap movement
	 * against it.
	 */
	private float mDownX;
	private float mDownY;
	/**
	 * Scratch rectangle shared by both pointToPosition overloads, so they must not run at the same
	 * time.
	 */
	private Rect mRect = new Rect();
	private Rect mTouchRect = new Rect();// actiobDown时的touch卡片范围
	private Rect mSwapRect = new Rect();// actionUp时交换的卡片范围

	/**
	 * Taken once in init, so it reflects the parent width at construction; every left/right-half
	 * decision compares against it.
	 */
	private int mHalfWidth;
	/**
	 * Small-card width, (width - padding * (columns - 1)) / columns, computed once in init. For a
	 * 1000 px parent, padding 20 and, say, 4 columns it is (1000 - 60) / 4 = 235. It is also the
	 * height threshold for large cards and, halved, the tap movement limit.
	 */
	private int mSmallWidth;
	/**
	 * 按住时,手指和items.view与位置的偏移量
	 */
	private int mDragOffsetX;
	private int mDragOffsetY;
	/**
	 * 手指点击位置和被点击的item左上角距离
	 */
	private int mDragPointX;
	private int mDragPointY;
	/**
	 * 是否处于长按时的拖动状态
	 */
	private boolean mIsScroll = false;

	/**
	 * Fetched lazily from the parent's context by init, createDragImageView and openApp.
	 */
	WindowManager mWindowManager = null;
	/**
	 * Created once by createDragImageView and reused for every later floating image.
	 */
	WindowManager.LayoutParams mWindowParams = null;
	/**
	 * 拖动时的动画view
	 */
	private ImageView mDragImageView = null;
	
	public View mTouchView;
	/**
	 * Obtained on the first down that hits a card and kept across gestures; touchMove feeds it
	 * only outside the long-press branch.
	 */
	private VelocityTracker mVelocityTracker;

	/**
	 * Gap between cards, used in all slot, band and offset arithmetic.
	 */
	private int mMargin;
	/**
	 * Starts equal to the margin. setPadding changes it for the smallWidth that later downs
	 * compute, but not for mSmallWidth, which init already fixed.
	 */
	private int padding;

	/**
	 * Length in milliseconds of every TranslateAnimation started by slideView.
	 */
	private long mAnimationMoveDurationMillis = 350;

	/**
	 * Set only by mClickTimeRunnable while the delete state is off; cleared on down, cancel and
	 * the normal end of touchUp. Together with the delete state it enables dragging in touchMove.
	 */
	private boolean isDrag=false;
	/**
	 * Posts nothing in this class; touchDown and touchUp use it to remove mClickTimeRunnable.
	 */
	private Handler mHandler = new Handler();
	
	/**
	 * The margin seeds both mMargin and padding, and mParent must be assigned before init, which
	 * reads it.
	 */
	public DragObject(MyLayout parent, int margin) {
		this.mMargin = margin;
		this.padding = margin;
		this.mParent = parent;
		if (this.mParent != null) {
			this.mParent.getContext().getResources().getDisplayMetrics();
		}
		// Runs while the parent may still be unmeasured, and attaches long-click listeners only to
		// the children present now.
		init();
		Log.d(TAG, "DragObject() : init");
	}

	/**
	 * Only the smallWidth computed in touchDown sees this value.
	 */
	public void setPadding(int padding) {
		this.padding = padding;
	}

	public void setDragObjectListener(DragObjectListener listener) {
		mDragListener = listener;
	}

	/**
	 * A cancel ends the gesture as a release would: the cards show again, flipping restarts, and
	 * the active index and drag flags are cleared. Any other action only removes the floating drag
	 * image.
	 */
	public void touch(MotionEvent ev) {
		
		// getAction is used, not the masked action, so secondary-pointer events carry pointer bits
		// and fall to the default branch, which only drops the floating image.
		int action = ev.getAction();
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			touchDown(ev);
			break;
		case MotionEvent.ACTION_MOVE:
			touchMove(ev);
			break;
		case MotionEvent.ACTION_UP:
			touchUp(ev);
			break;
		case MotionEvent.ACTION_CANCEL:
			destroyDragImageView();
			resetChild();
			mActiviedPointIndex = INVALID_POINT_INDEX;
			mIsScroll = false;
			isDrag = false;
			// Restarts the flipping that longClick stopped with stopAnimation.
			startAnimation();
			break;
		default:
			destroyDragImageView();
			break;
		}
	}

	/**
	 * Closes the gap left by v: the cards below move up so the first of them takes v's top.
	 */
	public void deleteRelayout(View v, boolean needAnim) {
		relayout(v, true, needAnim);
	}

	/**
	 * Picks the cards below v and moves them by one offset. A wide card (over a third of the
	 * parent) takes the cards in its own column band down to the parent bottom. A narrow card
	 * takes its half of the parent when isSingle finds that half empty at its rows; otherwise
	 * getUnderViews decides. With v from top 300 to bottom 500, a first card at 520 and margin 20,
	 * delete gives 300 - 520 = -220, and insert gives 500 - 520 + 20 = 0, so nothing moves.
	 */
	public void relayout(View v, boolean isDelete, boolean needAnim) {
		if (v == null) {
			return;
		}
		List<View> relayoutViews = null;
		if (v.getWidth() > (mParent.getWidth() / 3)) {
			// The band is widened by half a margin on each side so that cards aligned with v's
			// edges still fall inside getWrapViews' rectangle.
			int l = v.getLeft() - mMargin / 2;
			int t = v.getBottom();
			int r = v.getLeft() + v.getWidth() + mMargin / 2;
			int b = mParent.getBottom() + mMargin;
			relayoutViews = getWrapViews(l, t, r, b);
		} else {
			int l;
			int r;
			// A card whose right edge is left of the centre belongs to the left half; anything
			// else counts as the right half.
			if (v.getRight() < (mParent.getWidth() / 2)) {
				l = 0;
				r = mParent.getWidth() / 2;
			} else {
				l = mParent.getWidth() / 2;
				r = mParent.getWidth();
			}
			boolean isSingleAreaView = isSingle(v);
			if (isSingleAreaView) {
				int t = v.getBottom() + mMargin / 2;
				// Integer.MAX_VALUE leaves the band open downward, so every card below in that
				// half is caught.
				int b = Integer.MAX_VALUE;
				relayoutViews = getWrapViews(l, t, r, b);
			} else {
				relayoutViews = getUnderViews(v);
			}
		}
		// v may lie inside its own band, and it must not shift with the others.
		removeViewFromList(v, relayoutViews);
		View topView = getTopView(relayoutViews, v);
		if (topView != null) {
			int offsetHeight = 0;
			// Delete moves the first card up to v's top; insert moves it to just below v's bottom
			// plus the margin.
			if (isDelete) {
				offsetHeight = v.getTop() - topView.getTop();
			} else {
				offsetHeight = v.getBottom() - topView.getTop() + mMargin;
			}
			if (needAnim) {
				relayoutByAnim(relayoutViews, offsetHeight);
			} else {
				relayout(relayoutViews, offsetHeight, false);
			}
		}
	}

	/**
	 * The small-card width here subtracts padding for the inner gaps only, (columns - 1) of them.
	 */
	private void init() {
		mHalfWidth = mParent.getWidth() / 2;
		int col = Constants.CARD_COLUMN_NUMS;
		mSmallWidth = (mParent.getWidth() - padding * (col - 1)) / col;
		int count = mParent.getChildCount();
		for (int i = 0; i < count; i++) {
			View v = mParent.getChildAt(i);
			// Each long press goes through MyLongClickListener to longClick, which starts the
			// long-press drag.
			v.setOnLongClickListener(new MyLongClickListener());
		}
		if (mWindowManager == null) {
			mWindowManager = (WindowManager) mParent.getContext().getSystemService(Context.WINDOW_SERVICE);
		}
	}

	/**
	 * Returns false without acting while isDrag is set, so a timed drag and a long-press drag
	 * never start together.
	 */
	private class MyLongClickListener implements View.OnLongClickListener {
		@Override
		public boolean onLongClick(View v) {
			if(isDrag){
				return false;
			}
			return longClick(v);
		}
	}

	@SuppressLint("Recycle")
	private void touchDown(MotionEvent ev) {
		Log.d(TAG, "touchDown()");
		// Resets the timed-drag state of the previous gesture before the new down is examined.
		isDrag=false;
		mHandler.removeCallbacks(mClickTimeRunnable);
		// Removes an overlay left over from an unfinished gesture.
		destroyDragImageView();
		mDownX = ev.getX();
		mDownY = ev.getY();
		// Returns the first child in index order whose hit rectangle holds the point, or -1.
		int position = pointToPosition(ev.getX(), ev.getY());
		// Every down on a child refreshes the state below, the child already active included. A
		// down on empty space leaves mActiviedPointIndex unchanged.
		if (position != INVALID_POINT_INDEX) {
			mActiviedPointIndex = position;

			mLastTouchX = ev.getX();
			mLastTouchY = ev.getY();
			Log.d(TAG, "touchDown() : lastTouch(" + mLastTouchX + ", " + mLastTouchY + ")");
			// Raw minus local coordinates gives the parent's offset on screen. Overlay positions
			// add it to layout coordinates, for example a down at local (130, 250) and raw (130,
			// 450) gives an offset of (0, 200).
			mDragOffsetX = (int) (ev.getRawX() - mLastTouchX);
			mDragOffsetY = (int) (ev.getRawY() - mLastTouchY);
			Log.d(TAG, "touchDown() : dragOffset(" + mDragOffsetX + ", " + mDragOffsetY + ")");
			View touchView = mParent.getChildAt(mActiviedPointIndex);
			// mTouchRect keeps the card's start rectangle, the target for every slide back and the
			// origin for swaps.
			mParent.getChildAt(mActiviedPointIndex).getHitRect(mTouchRect);
			// Unlike mSmallWidth, this subtracts padding for the outer edges too, (columns + 1)
			// gaps. For a 1000 px parent, padding 20 and, say, 4 columns it gives (1000 - 100) / 4
			// = 225 against 235.
			int smallWidth = (mParent.getWidth() - padding * (Constants.CARD_COLUMN_NUMS + 1)) / Constants.CARD_COLUMN_NUMS;
			Log.d(TAG, "touchDown() : touchRect(" + mTouchRect.left + ", " + mTouchRect.top + ")");
			// Slots are the touched card's width by smallWidth high. Slots with any card corner
			// inside are dropped, the touched card at its start position included.
			mEmptyRectList = getEmptyAreaList(mParent.getWidth(), mParent.getHeight(), touchView.getWidth(), smallWidth, mMargin);
			if(MagnetView.isDeleteState){
			}
			// Only the first tracked down adds its event; later downs reuse the tracker without
			// adding theirs.
			if (mVelocityTracker == null) {
				mVelocityTracker = VelocityTracker.obtain();
				mVelocityTracker.clear();
				mVelocityTracker.addMovement(ev);
			}
		}
		// Called on every down, on a card or on empty space.
		if (mDragListener != null) {
			mDragListener.onDragStateChanged(false);
		}
	}
	
	
	private void touchMove(MotionEvent ev) {
		Log.d(TAG, "touchMove()");
		// Long-press drag: the card itself is moved by the delta since the last event, so
		// touchUp's hit tests and slide offsets read this moved position.
		if (mIsScroll) {//长按状态(移动View)
			Log.d(TAG, "touchMove() : mIsScroll=true");
			float x = ev.getX();
			float y = ev.getY();
			float dx = x - mLastTouchX;
			float dy = y - mLastTouchY;
			// mIsScroll is set only by longClick after a down on a card, so the index is valid
			// here.
			View v = mParent.getChildAt(this.mActiviedPointIndex);
			int l = (int) (v.getLeft() + dx);
			int t = (int) (v.getTop() + dy);
			v.layout(l, t, l + v.getWidth(), t + v.getHeight());
			int[] tempLocation = new int[2];
			// The overlay is placed at the moved card's window location, the value that
			// updateViewLayout receives.
			v.getLocationInWindow(tempLocation);
			
			if (mDragImageView != null) {
				mWindowParams.x = (int) (mLastTouchX - mDragPointX + mDragOffsetX);
				mWindowParams.y = (int) (mLastTouchY - mDragPointY + mDragOffsetY);
				mWindowParams.x = tempLocation[0];
				mWindowParams.y = tempLocation[1];
				mWindowManager.updateViewLayout(mDragImageView, mWindowParams);
			}
			mLastTouchX = x;
			mLastTouchY = y;
		}else{
			Log.d(TAG, "touchMove() : deleteState="+MagnetView.isDeleteState+", isDrag="+isDrag);
			// Timed drag: works only when the delete state is on and mClickTimeRunnable has set
			// isDrag.
			if(MagnetView.isDeleteState&&isDrag){
				// Keeps the ancestors of the layout from taking over the gesture, for example by
				// scrolling.
				mParent.getParent().requestDisallowInterceptTouchEvent(true);
				View v = mParent.getChildAt(this.mActiviedPointIndex);
				if (v != null) {
					if (mDragImageView == null) {
						Log.d(TAG, "touchMove() : new mDragImageView");
						// On the first move mLastTouch still holds the down point, so the
						// overlay's drag point is measured from where the finger first landed.
						mDragImageView = createDragImageView(v, (int) mLastTouchX, (int) mLastTouchY);
						mWindowManager.addView(mDragImageView, mWindowParams);
					}
					// The web layer and the card are hidden while the overlay stands in for it;
					// touchUp shows them again through resetChild.
					setViewHidden(v, true);
					v.setVisibility(View.INVISIBLE);
					mParent.getParent().requestDisallowInterceptTouchEvent(true);
					float x = ev.getX();
					float y = ev.getY();
					float dx = x - mLastTouchX;
					float dy = y - mLastTouchY;
					int l = (int) (v.getLeft() + dx);
					int t = (int) (v.getTop() + dy);
					v.layout(l, t, l + v.getWidth(), t + v.getHeight());
					int[] tempLocation = new int[2];
					v.getLocationInWindow(tempLocation);
					
					if (mDragImageView != null) {
						mWindowParams.x = (int) (mLastTouchX - mDragPointX + mDragOffsetX);
						mWindowParams.y = (int) (mLastTouchY - mDragPointY + mDragOffsetY);
						mWindowParams.x = tempLocation[0];
						mWindowParams.y = tempLocation[1];
						mWindowManager.updateViewLayout(mDragImageView, mWindowParams);
					}
					mLastTouchX = x;
					mLastTouchY = y;

				}
			}
			if (mVelocityTracker != null) {
				mVelocityTracker.addMovement(ev);
				// Units of 100 give velocities in pixels per 100 ms.
				mVelocityTracker.computeCurrentVelocity(100);
			}
		}
	}

	/**
	 * The overlay is removed and all cards are shown again before any decision, so each exit path
	 * below leaves them visible.
	 */
	private void touchUp(MotionEvent ev) {
		Log.d(TAG, "touchUp()");
		mHandler.removeCallbacks(mClickTimeRunnable);
		destroyDragImageView();
		resetChild();
		// A gesture that began on empty space ends here, without the flag reset or listener call
		// at the end.
		if (mActiviedPointIndex == INVALID_POINT_INDEX) {
			Log.d(TAG, "touchUp() : mActiviedPointIndex = INVALID_POINT_INDEX");
			return;
		}
		View currentView = mParent.getChildAt(mActiviedPointIndex);
		if (currentView == null) {
			Log.d(TAG, "touchUp() : currentView = null");
			return;
		}
		currentView.setVisibility(View.VISIBLE);
		boolean isSuccess = false;
		// Any drag lets the listener decide from the event whether the card lands on a shortcut
		// target; any index other than -1 counts as a drop.
		if (mIsScroll || (isDrag&&mDragListener != null)) {
			int scIndex = mDragListener.addToShortcut(ev, currentView.getTag());
			isSuccess = (scIndex != INVALID_POINT_INDEX);
			Log.d(TAG, "touchUp() : touchRect(" + mTouchRect.left + ", " + mTouchRect.top + ")");
		}

		if (isSuccess) {
			Log.d(TAG, "touchUp() : add shortcut");

			// Offsets run from the dragged position back to the start. A card started at left 100
			// and dragged to 340 gets offsetX = -240, which updateView adds to its left when the
			// slide ends.
			int l = mTouchRect.left;
			int t = mTouchRect.top;
			int offsetX = l - currentView.getLeft();
			int offsetY = t - currentView.getTop();
			slideView(currentView, 0, offsetX, 0, offsetY);
		} else {
			// A tap counts only without a long press and while the card's delete button is hidden;
			// isValidClickEvent then checks position and movement.
			if (!mIsScroll && isHiddenDelete(currentView)) {
				if (isValidClickEvent(ev)) {
					Log.d(TAG, "touchUp() : open app");
					openApp(currentView, mActiviedPointIndex);
				} else {
					Log.d(TAG, "touchUp() : invalid click");
				}
			} else if (isDrag||mIsScroll) {
				currentView.setVisibility(View.VISIBLE);
				// The active card sits under the finger after the drag, so it is skipped to find
				// the card beneath.
				int index = pointToPosition(mActiviedPointIndex, ev.getX(), ev.getY());
				Log.d(TAG, "touchUp() : exchange index " + mActiviedPointIndex + " -> " + index);
				Log.d(TAG, "touchUp() : move to touchPoint(" + ev.getX() + ", " + ev.getY() + ")");
				// No other card under the finger: try a free slot instead of a swap.
				if (index == INVALID_POINT_INDEX || index == mActiviedPointIndex) {
					// A card taller than a small card needs two stacked slots, which
					// getTouchLargeEmptyArea builds around the slot under the finger.
					if (currentView.getHeight() > mSmallWidth) {
						Rect currRect = new Rect();
						currentView.getHitRect(currRect);
						mEmptyRect = getTouchLargeEmptyArea(mEmptyRectList, ev.getX(), ev.getY(), currRect);
					} else {
						mEmptyRect = getTouchEmptyArea(mEmptyRectList, (int) ev.getX(), (int) ev.getY());
					}
					if (mEmptyRect != null) {
						// A card wider than the slot does not fit and returns to its start;
						// otherwise its top-left moves to the slot's top-left.
						if (currentView.getWidth() > mEmptyRect.width()) {
							int l = mTouchRect.left;
							int t = mTouchRect.top;
							int offsetX = l - currentView.getLeft();
							int offsetY = t - currentView.getTop();
							slideView(currentView, 0, offsetX, 0, offsetY);
						} else {
							int offsetX = mEmptyRect.left - currentView.getLeft();
							int offsetY = mEmptyRect.top - currentView.getTop();
							slideView(currentView, 0, offsetX, 0, offsetY);
						}
					} else {
						int l = mTouchRect.left;
						int t = mTouchRect.top;
						int offsetX = l - currentView.getLeft();
						int offsetY = t - currentView.getTop();
						slideView(currentView, 0, offsetX, 0, offsetY);
					}
				} else {
					// mSwapRect keeps the target's rectangle before any slide, for the exchange
					// routines that follow.
					final View swapView = mParent.getChildAt(index);
					swapView.getHitRect(mSwapRect);
					// The branches compare widths and heights to tell small, middle and large
					// cards apart and pick the exchange routine.
					if (!isSameSizeView(currentView, swapView)) {
						if (currentView.getWidth() < swapView.getWidth()) {
							// 小卡片与大卡片交换
							exangeSmallWithLargeView(currentView, swapView);
						} else if (currentView.getWidth() == swapView.getWidth() && currentView.getHeight() < swapView.getHeight()) {
							// 中卡片与大卡片 交换
							changeMiddleWithLarge(currentView, swapView);
						} else if (currentView.getWidth() > swapView.getWidth() && currentView.getHeight() == swapView.getHeight()) {
							// 中卡片与小卡片 交换
							changeMiddleWithSmall(currentView, swapView);
						} else if (currentView.getHeight() > swapView.getHeight()) {
							// 大卡片与中或小卡片 交换
							changeLargeWithMiddleOrSmall(currentView, swapView);
						}
					} else {
						// Same-sized cards simply trade positions.
						performeSwapSameView(currentView, swapView);
					}
				}
			} else {
				Log.d(TAG, "touchUp() : not move card(" + mActiviedPointIndex + ")");
				// This return skips the rest below, so mIsScroll and isDrag keep their values. The
				// index is cleared, as a tap on a delete button may remove the card it points at.
				mActiviedPointIndex = INVALID_POINT_INDEX;
				return;
			}
		}
		// Normal end of a drag or tap: the parent may intercept again, the gesture state is
		// cleared, flipping restarts and the listener hears the drag is over.
		mParent.requestDisallowInterceptTouchEvent(false);
		mActiviedPointIndex = INVALID_POINT_INDEX;
		mIsScroll = false;
		isDrag=false;
		startAnimation();
		if (mDragListener != null) {
			mDragListener.onDragStateChanged(false);
		}
	}

	/**
	 * Like the two-argument form but skips oldIndex; Rect.contains is half-open, so a point on a
	 * card's right or bottom edge misses it.
	 */
	private int pointToPosition(int oldIndex, float x, float y) {
		int count = this.mParent.getChildCount();

		for (int index = 0; index < count; index++) {
			this.mParent.getChildAt(index).getHitRect(mRect);
			if ((index != oldIndex) && (mRect.contains((int) x, (int) y))) {
				return index;
			}
		}
		return -1;
	}

	private int pointToPosition(float x, float y) {
		int count = this.mParent.getChildCount();

		for (int index = 0; index < count; index++) {
			this.mParent.getChildAt(index).getHitRect(mRect);
			if (mRect.contains((int) x, (int) y)) {
				return index;
			}
		}
		return -1;
	}

	/**
	 * 空区域列表
	 */
	private List<Rect> getEmptyAreaList(int parentWidth, int parentHeight, int emptyWidth, int emptyHeight, int margin) {
		int cols = ((parentWidth - emptyWidth) / (emptyWidth + margin) + 1);
		int t = mMargin;
		int b = t + emptyHeight;
		List<Rect> emptyRectList = new ArrayList<Rect>();
		for (int r = 0; (emptyHeight + margin) * r <= parentHeight; r++) {
			int l = mMargin;
			int rr = l + emptyWidth;
			for (int col = 0; col < cols; col++) {
				Rect emptyRect = new Rect(l, t, rr, b);
				// A slot is kept only when no card has a corner inside it.
				if (!isContainViews(l, t, rr, b)) {
					emptyRectList.add(emptyRect);
				}
				l += emptyWidth + margin;
				// From the second column on, the right edge is set one pixel further out than
				// slotWidth.
				rr = l + emptyWidth + 1;
			}
			t += emptyHeight + margin;
			b = t + emptyHeight;
		}
		return emptyRectList;
	}

	/**
	 * Builds a double-height area from the slot under the finger and the slot above it or, failing
	 * that, below it. The card's current rectangle must reach a corner of that neighbour slot. No
	 * other card may overlap the union, and the lower union must end within the parent bottom.
	 * Returns null when none fits.
	 */
	private Rect getTouchLargeEmptyArea(List<Rect> emptyRectList, float x, float y, Rect swapRect) {
		Rect touchRect = null;
		if (emptyRectList != null) {
			for (Rect rect : emptyRectList) {
				if (rect.contains((int) x, (int) y)) {
					touchRect = rect;
					break;
				}
			}
		}
		if (touchRect != null) {
			// With slot top 265, height 225 and margin 20, the slot above spans 20 to 245, and the
			// union runs from 20 to 490.
			Rect topEmptyRect = new Rect(touchRect.left, touchRect.top - mMargin - touchRect.height(), touchRect.right, touchRect.top - mMargin);
			Rect bottomEmptyRect = new Rect(touchRect.left, touchRect.bottom + mMargin, touchRect.right, touchRect.bottom + mMargin
					+ touchRect.height());
			if (isContainPart(swapRect, topEmptyRect) && !isContainViews(touchRect.left, topEmptyRect.top, touchRect.right, touchRect.bottom, swapRect)) {
				return new Rect(touchRect.left, topEmptyRect.top, touchRect.right, touchRect.bottom);
			} else if (isContainPart(swapRect, bottomEmptyRect)
					&& !isContainViews(touchRect.left, touchRect.top, touchRect.right, bottomEmptyRect.bottom, swapRect)
					&& bottomEmptyRect.bottom <= mParent.getBottom()) {
				return new Rect(touchRect.left, touchRect.top, touchRect.right, bottomEmptyRect.bottom);
			}
		}
		return null;
	}

	/**
	 * Returns the first slot containing the point, or null for a null or empty list.
	 */
	private Rect getTouchEmptyArea(List<Rect> rectList, int x, int y) {
		if (rectList != null && rectList.size() > 0) {
			int count = rectList.size();
			for (int i = 0; i < count; i++) {
				Rect r = rectList.get(i);
				if (r.contains(x, y)) {
					return r;
				}
			}
		}
		return null;
	}

	/**
	 * 获取多个区域中间区域的高度 (两区域 宽度不一样)
	 * 
	 * @param separateTop
	 *            (大区域按宽度分隔时的top)
	 */
	private int getMiddleAreaOffsetHeight(Rect rect1, Rect rect2, int separateTop, int margin) {
		Rect swapRect = rect1.width() < rect2.width() ? rect1 : rect2;
		Rect currRect = rect1.width() > rect2.width() ? rect1 : rect2;
		int l;
		int r;
		if (swapRect.right < mHalfWidth) {
			l = 0;
		} else {
			l = mHalfWidth;
		}
		if (swapRect.right < mHalfWidth) {
			r = mHalfWidth;
		} else {
			r = mParent.getWidth();
		}
		int offsetHeight;
		if (swapRect.top < currRect.top) {
			if (isLeftFirst(swapRect) || isRightFirst(swapRect)) {
				offsetHeight = swapRect.top + currRect.height() - separateTop;
			} else {
				boolean isSwapArea = isSingle(l, swapRect.top, r, swapRect.bottom);
				if (isSwapArea) {
					offsetHeight = swapRect.top + currRect.height() - separateTop;
				} else {
					offsetHeight = swapRect.bottom + margin + currRect.height() - separateTop;
				}
			}
		} else {
			offsetHeight = currRect.top + swapRect.height() - separateTop;
		}
		offsetHeight += margin;
		return offsetHeight;
	}

	/**
	 * 获取多个区域中间区域(两区域 宽度不一样)
	 */
	private int[] getMiddleAreaPoint(Rect rect1, Rect rect2) {
		Rect swapRect = rect1.width() < rect2.width() ? rect1 : rect2;
		Rect currRect = rect1.width() > rect2.width() ? rect1 : rect2;
		int l;
		int r;
		if (rect1.right < mHalfWidth) {
			l = 0;
		} else {
			l = mHalfWidth;
		}
		if (rect1.right < mHalfWidth) {
			r = mHalfWidth;
		} else {
			r = mParent.getWidth();
		}
		int top;
		int bottom;
		if (swapRect.top < currRect.top) {
			if (isLeftFirst(swapRect) || isRightFirst(swapRect)) {
				top = swapRect.top;
			} else {
				boolean isSwapArea = isSingle(l, rect1.top, r, rect1.bottom);
				if (isSwapArea) {
					top = swapRect.top;
				} else {
					top = swapRect.bottom;
				}
			}
			bottom = currRect.top;
		} else {
			if (isLeftFirst(swapRect) || isRightFirst(swapRect)) {
				bottom = swapRect.top;
			} else {
				boolean isSwapArea = isSingle(l, rect1.top, r, rect1.bottom);
				if (isSwapArea) {
					bottom = swapRect.top;
				} else {
					bottom = swapRect.bottom;
				}
			}
			top = currRect.bottom;
		}
		return new int[] { top, bottom };
	}

	/**
	 * @param v
	 *            被移除的view
	 */
	private List<View> getUnderViews(View v) {
		int l, r;
		if (v.getRight() < (mParent.getWidth() / 2)) {
			l = 0;
			r = mParent.getWidth() / 2;
		} else {
			l = mParent.getWidth() / 2;
			r = mParent.getWidth();
		}
		View underLargeView = findUnderLargeView(l, v.getBottom(), r, mParent.getBottom());
		List<View> relayoutViews = null;
		if (underLargeView == null) {
			int l2 = v.getLeft() - mMargin / 2;
			int t2 = v.getBottom() + mMargin / 2;
			int r2 = v.getRight() + mMargin / 2;
			int b2 = Integer.MAX_VALUE;
			relayoutViews = getWrapViews(l2, t2, r2, b2);
		} else {
			int l2 = v.getLeft() - mMargin;
			int t2 = underLargeView.getTop() - v.getHeight() - mMargin;
			int r2 = v.getRight() + mMargin;
			int b2 = underLargeView.getTop();
			boolean isSingleArea = isSingleView(l, t2, r, b2);
			boolean isWrapViews = isWrapViews(l2, t2, r2, b2);
			if (isSingleArea && isWrapViews) {
				List<View> underAreaViews = getWrapViews(l2, v.getBottom(), r2, b2);
				List<View> bottomAreaViews = getWrapViews(l, underLargeView.getTop() - mMargin / 2, r, Integer.MAX_VALUE);
				relayoutViews = new ArrayList<View>();
				if (underAreaViews != null && underAreaViews.size() > 0) {
					relayoutViews.addAll(underAreaViews);
				}
				if (bottomAreaViews != null && bottomAreaViews.size() > 0) {
					relayoutViews.addAll(bottomAreaViews);
				}
			} else {
				relayoutViews = getWrapViews(v.getLeft(), v.getBottom(), v.getRight(), underLargeView.getTop());
			}
		}
		return relayoutViews;
	}

	/**
	 * 获取list中top坐标最小的view
	 * 
	 * @param currView
	 *            此view不参与比较
	 */
	private View getTopView(List<View> viewList, View currView) {
		int t = -1;
		int topIndex = -1;
		View topView = null;
		if (viewList != null && viewList.size() > 0) {
			for (int i = 0; i < viewList.size(); i++) {
				View v = viewList.get(i);
				if (v != currView) {
					if (t == -1 || t > v.getTop()) {
						t = v.getTop();
						topIndex = i;
					}
				}
			}
			if (topIndex != -1) {
				topView = viewList.get(topIndex);
			}
		}
		return topView;
	}

	/**
	 * 查找指定区域下大卡片
	 */
	private View findUnderLargeView(int l, int t, int r, int b) {
		int count = mParent.getChildCount();
		View v = null;
		for (int i = 0; i < count; i++) {
			View temp = mParent.getChildAt(i);
			int width = temp.getWidth();
			if (width >= mParent.getWidth() / 3 && isContain(temp, l, t, r, b)) {
				if (v == null) {
					v = temp;
				} else {
					if (v.getTop() > temp.getTop()) {
						v = temp;
					}
				}
			}
		}
		return v;
	}

	/**
	 * Grows the rectangle by half a margin on the left, top and right, but not at the bottom, and
	 * collects each child whose hit rectangle lies wholly inside. For l=100, t=300, r=340 and
	 * margin 20 the test area is 90, 290, 350, b. Returns null without children, otherwise a new,
	 * possibly empty list.
	 */
	private List<View> getWrapViews(int l, int t, int r, int b) {
		List<View> list = null;
		if (mParent != null) {
			int count = mParent.getChildCount();
			if (count > 0) {
				list = new ArrayList<View>();
				Rect rect = new Rect(l - mMargin / 2, t - mMargin / 2, r + mMargin / 2, b);
				Rect r2 = new Rect();
				for (int i = 0; i < count; i++) {
					View v = mParent.getChildAt(i);
					v.getHitRect(r2);
					if (rect.contains(r2) && !list.contains(v)) {
						list.add(v);
					}
				}
			}
		}
		return list;
	}

	private ImageView createDragImageView(View v, int x, int y) {

		if (mWindowManager == null) {
			mWindowManager = (WindowManager) mParent.getContext().getSystemService(Context.WINDOW_SERVICE);
		}
		ImageView imageView = null;
		if (v == null) {
			return imageView;
		}

		// The old cache is discarded first so the snapshot shows the card as drawn now.
		v.destroyDrawingCache();
		v.setDrawingCacheEnabled(true);
		Bitmap cache = v.getDrawingCache();
		if (cache != null) {
			Bitmap bm;
			try {
				bm = Bitmap.createBitmap(cache);
			} catch (Exception e) {
				Log.d(TAG, "createDragImageView() : createBitmap exception");
				e.printStackTrace();
				return imageView;
			}
			// Distance from the card's top-left to the finger, removed again below so the
			// overlay's corner matches the card's.
			mDragPointX = (x - v.getLeft());
			mDragPointY = (y - v.getTop());

			if (mWindowParams == null) {
				mWindowParams = new WindowManager.LayoutParams();
			}
			mWindowParams.gravity = Gravity.TOP | Gravity.LEFT;
			mWindowParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
			mWindowParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
			// FLAG_NOT_TOUCHABLE lets touches pass through the overlay to the layout that keeps
			// receiving this gesture.
			mWindowParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
					| WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
					| WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
			mWindowParams.format = PixelFormat.TRANSLUCENT;
			mWindowParams.alpha = 0.7f;
			mWindowParams.windowAnimations = android.R.anim.fade_out;// 用于窗口弹出时的动画效果
			// x - (x - left) leaves the card's left plus the screen offset: a card at (100, 200)
			// with offset (0, 200) gets its overlay at (100, 400).
			mWindowParams.x = x - mDragPointX + mDragOffsetX;
			mWindowParams.y = y - mDragPointY + mDragOffsetY;

			imageView = new ImageView(mParent.getContext());
			imageView.setBackgroundColor(Color.parseColor("#ff555555"));
			imageView.setImageBitmap(bm);
		} else {
			Log.d(TAG, "createDragImageView() : getDrawingCache is null");
		}
		return imageView;
	}

	/**
	 * Does nothing without an overlay, which is why each handler can call it first. Otherwise it
	 * removes the window and recycles the overlay's bitmap.
	 */
	private void destroyDragImageView() {
		if (mDragImageView != null) {
			mDragImageView.setVisibility(View.INVISIBLE);
			mWindowManager.removeView(mDragImageView);
			BitmapDrawable bmpDrawableDrag = (BitmapDrawable) mDragImageView.getDrawable();
			if (bmpDrawableDrag != null) {
				Bitmap bmpDrag = bmpDrawableDrag.getBitmap();
				if (bmpDrag != null) {
					if (!bmpDrag.isRecycled()) {
						bmpDrag.recycle();
					}
				}
			}
			mDragImageView.setImageDrawable(null);
			mDragImageView = null;
		}
	}

	/**
	 * 恢复动画前的状态
	 */
	private void resetChild() {
		if (mParent != null) {
			int count = mParent.getChildCount();
			for (int i = 0; i < count; i++) {
				View v = mParent.getChildAt(i);
				if (v.getVisibility() != View.VISIBLE) {
					v.setVisibility(View.VISIBLE);
				}
				setViewHidden(v, false);
			}
		}
	}
	
	/**
	 * Re-sets the parent's own LinearLayout params, which makes the parent request a new layout,
	 * when the given bottom differs from its current bottom.
	 */
	private void resetParentLayoutParams(int b) {
		if (b != mParent.getBottom()) {
			ViewGroup.LayoutParams lp = mParent.getLayoutParams();
			if (lp instanceof LinearLayout.LayoutParams) {
				mParent.setLayoutParams(lp);
			}
		}
	}
	
	/**
	 * 隐藏或显示卡片中的网页层
	 */
	private void setViewHidden(View v, boolean isHidden) {
		if (v != null) {
			View webViewLayer = v.findViewById(EUExUtil.getResIdID("plugin_uex_info_center_webview"));
			if (webViewLayer != null) {
				webViewLayer.setVisibility(isHidden ? View.INVISIBLE : View.VISIBLE);
			}
		}
	}

	/**
	 * TranslateAnimation only moves the drawing. When it ends, updateView adds toX and toY to the
	 * view's left and top and commits that layout, so the final place depends on the to-values,
	 * not the from-values.
	 */
	private void slideView(final View v, float fromX, final float toX, float fromY, final float toY) {
		Log.d(TAG, "slideView() : " + fromX + "," + fromY + " -> " + toX + "," + toY);
		TranslateAnimation animation = new TranslateAnimation(fromX, toX, fromY, toY);
		animation.setDuration(mAnimationMoveDurationMillis);
		animation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				updateView(v, (int) toX, (int) toY);
			}
		});
		// The card may have been hidden by a drag; it must be visible for the slide to show.
		v.setVisibility(View.VISIBLE);
		v.startAnimation(animation);
	}

	/**
	 * Clears the animation first, so its translation is not drawn on top of the new layout.
	 * locateView then stores the position in the margins so a later layout pass keeps it, and
	 * updateViewTop reports the move.
	 */
	private void updateView(View v, int changeX, int changeY) {
		Log.d(TAG, "updateView() : distance(" + changeX + ", " + changeY + ")");
		int dstLeft = v.getLeft() + changeX;
		int dstTop = v.getTop() + changeY;
		Log.d(TAG, "updateView() : view(" + dstLeft + ", " + dstTop + ")");
		v.clearAnimation();
		v.layout(dstLeft, dstTop, dstLeft + v.getWidth(), dstTop + v.getHeight());
		locateView(v);
		updateViewTop(v);
	}

	/**
	 * Copies left and top into the margins of RelativeLayout or FrameLayout params; other param
	 * types are left as they are. setLayoutParams is called only when a margin changed.
	 */
	private void locateView(View v) {
		if (v != null) {
			ViewGroup.LayoutParams lp = v.getLayoutParams();
			if (lp != null) {
				if (lp instanceof RelativeLayout.LayoutParams) {
					RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) lp;
					boolean isRefresh = false;
					if (params.leftMargin != v.getLeft()) {
						params.leftMargin = v.getLeft();
						if (!isRefresh) {
							isRefresh = true;
						}
					}
					if (params.topMargin != v.getTop()) {
						params.topMargin = v.getTop();
						if (!isRefresh) {
							isRefresh = true;
						}
					}
					if (isRefresh) {
						v.setLayoutParams(params);
					}
				} else if (lp instanceof FrameLayout.LayoutParams) {
					FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) lp;
					boolean isRefresh = false;
					if (params.leftMargin != v.getLeft()) {
						params.leftMargin = v.getLeft();
						if (!isRefresh) {
							isRefresh = true;
						}
					}
					if (params.topMargin != v.getTop()) {
						params.topMargin = v.getTop();
						if (!isRefresh) {
							isRefresh = true;
						}
					}
					if (isRefresh) {
						v.setLayoutParams(params);
					}
				}
			}
		}
	}

	/**
	 * Small card dropped on a wider card. On the same side the two trade vertically, and the bands
	 * between and below them are pushed by the height difference. On opposite sides the small card
	 * takes the target's top-left, the target moves into the small card's half, and the cards
	 * below each are shifted to follow.
	 */
	private void exangeSmallWithLargeView(View currentView, View swapView) {
		Log.d(TAG, "exangeSmallWithLargeView()");

		int l, t, r;
		int margin = mMargin;
		t = mTouchRect.top;
		if (mTouchRect.right < mHalfWidth) {
			l = margin;
		} else {
			// Right-half x: one margin, the target's width, and a second margin.
			l = margin * 2 + swapView.getWidth();
		}
		boolean isLeftFirst = isLeftFirst(mTouchRect);
		boolean isRightFirst = isRightFirst(mTouchRect);
		// In the first column the card's row start stays; elsewhere, when a card already fits at
		// that spot, the row below is used.
		if (isLeftFirst || isRightFirst) {
			t = mTouchRect.top;
		} else {
			Rect rect = new Rect(l, t, l + currentView.getWidth(), t + currentView.getHeight());
			boolean isWrapViews = isWrapViews(rect.left, rect.top, rect.right, rect.bottom);
			if (isWrapViews) {
				t = mTouchRect.bottom + mMargin;
			} else {
				t = mTouchRect.top;
			}
		}

		// 判断在左区域还是右区域
		if (mTouchRect.right < mHalfWidth) {
			l = 0;
		} else {
			l = mHalfWidth;
		}
		r = l + mHalfWidth;
		boolean isSameSide = isSameSide(mTouchRect, mSwapRect);
		int currDstTop;
		int swapDstTop;
		if (isSameSide) {
			// 同侧
			if (isSingle(l, mTouchRect.top, r, mTouchRect.bottom)) {
				if (mTouchRect.top < mSwapRect.top) {
					currDstTop = mSwapRect.bottom - mTouchRect.height();
					swapDstTop = mTouchRect.top;
				} else {
					currDstTop = mSwapRect.top;
					swapDstTop = mTouchRect.bottom - mSwapRect.height();
				}
			} else {
				if (isLeftFirst || isRightFirst) {
					if (mTouchRect.top < mSwapRect.top) {
						currDstTop = mSwapRect.bottom + mMargin;
						swapDstTop = mTouchRect.top;
					} else {
						currDstTop = mSwapRect.top;
						swapDstTop = mTouchRect.bottom - mSwapRect.height();
					}
				} else {
					if (mTouchRect.top < mSwapRect.top) {
						currDstTop = mSwapRect.bottom + mMargin;
						swapDstTop = mTouchRect.bottom + mMargin;
					} else {
						currDstTop = mSwapRect.top;
						swapDstTop = mTouchRect.bottom + mTouchRect.height() + mMargin - mSwapRect.height();
					}
				}
			}
			int[] topBottomPoints = getMiddleAreaPoint(mTouchRect, mSwapRect);
			int t1;
			int b1;
			boolean needRelayout = false;
			if (topBottomPoints != null && topBottomPoints.length > 1) {
				t1 = Math.min(topBottomPoints[0], topBottomPoints[1]);
				b1 = Math.max(topBottomPoints[0], topBottomPoints[1]);
				// Cards between the two, in the target's column, and below the lower one are
				// collected without the two swapped cards.
				List<View> topMiddleAreaViews = getWrapViews(mSwapRect.left, t1, mSwapRect.right, b1);
				topMiddleAreaViews.remove(currentView);
				topMiddleAreaViews.remove(swapView);

				if (isLeftFirst || isRightFirst) {
					t1 = Math.max(mTouchRect.top, mSwapRect.top);
				} else {
					t1 = Math.max(mTouchRect.bottom, mSwapRect.bottom);
				}
				b1 = mParent.getBottom();
				List<View> bottomAreaViews = getWrapViews(mSwapRect.left, t1, mSwapRect.right, b1);
				bottomAreaViews.remove(currentView);
				bottomAreaViews.remove(swapView);

				View topView = getTopView(topMiddleAreaViews, currentView);
				View bottomTopView = getTopView(bottomAreaViews, currentView);
				int topMiddleOffsetHeight = 0;
				int bottomOffsetHeight = 0;
				if (topView != null) {
					topMiddleOffsetHeight = getMiddleAreaOffsetHeight(mTouchRect, mSwapRect, topView.getTop(), mMargin);
				}
				if (bottomTopView != null) {
					int maxBottomTop = 0;
					if (mTouchRect.top < mSwapRect.top) {
						maxBottomTop = swapDstTop + mSwapRect.height();
					} else {
						maxBottomTop = currDstTop + mTouchRect.height();
					}
					// The lower of the two destinations decides where the bottom band must start,
					// one margin below its bottom.
					if (currDstTop > swapDstTop) {
						maxBottomTop = currDstTop + mTouchRect.height();
					} else {
						maxBottomTop = swapDstTop + mSwapRect.height();
					}
					maxBottomTop += mMargin;
					bottomOffsetHeight = maxBottomTop - bottomTopView.getTop();
				}
				if (topMiddleOffsetHeight != 0) {
					needRelayout = true;
					relayoutByAnim(topMiddleAreaViews, topMiddleOffsetHeight);
				}
				if (bottomOffsetHeight != 0) {
					needRelayout = true;
					relayoutByAnim(bottomAreaViews, bottomOffsetHeight);
				}
			}
			// After a relayout the dragged card starts from its drag offset relative to
			// mTouchRect.
			if (needRelayout) {
				slideView(currentView, currentView.getLeft() - mTouchRect.left, 0, currentView.getTop() - mTouchRect.top, currDstTop- mTouchRect.top);
			} else {
				slideView(currentView, 0, mTouchRect.left - currentView.getLeft(), 0, currDstTop - currentView.getTop());
			}
			slideView(swapView, 0, 0, 0, swapDstTop - mSwapRect.top);
		} else {
			// 异侧
			if (isSingle(l, mTouchRect.top, r, mTouchRect.bottom)) {
				swapDstTop = mTouchRect.top;
			} else {
				if (isLeftFirst || isRightFirst) {
					swapDstTop = mTouchRect.top;
				} else {
					swapDstTop = mTouchRect.bottom + mMargin;
				}
			}
			currDstTop = mSwapRect.top;
			
			boolean needRelayout = false;
			// Cards in the small card's half, from its new row down, follow the moved target.
			List<View> leftRelayoutViews = getWrapViews(l, swapDstTop, l + mHalfWidth - mMargin / 2, mParent.getBottom() + mMargin);
			if (leftRelayoutViews != null) {
				leftRelayoutViews.remove(currentView);
				View topView = getTopView(leftRelayoutViews, currentView);
				if (topView != null) {
					int offsetHeight = (swapDstTop + swapView.getHeight() + mMargin) - topView.getTop() ;
					if (offsetHeight != 0) {
						relayoutByAnim(leftRelayoutViews, offsetHeight);
						needRelayout = true;
					}
				}
			}
			List<View> rightRelayoutViews = getWrapViews(mSwapRect.left, mSwapRect.top, mSwapRect.left + mSwapRect.width() + mMargin / 2, mParent.getBottom()
					+ mMargin);
			if (rightRelayoutViews != null) {
				rightRelayoutViews.remove(currentView);
				rightRelayoutViews.remove(swapView);
				View topView = getTopView(rightRelayoutViews, swapView);
				if (topView != null) {
					int offsetHeight = mSwapRect.top + currentView.getHeight() + mMargin - topView.getTop();
					if (offsetHeight != 0) {
						relayoutByAnim(rightRelayoutViews, offsetHeight);
						needRelayout = true;
					}
				}
			}
			if (needRelayout) {
				slideView(currentView, currentView.getLeft() - mTouchRect.left, mSwapRect.left - mTouchRect.left, currentView.getTop() - mTouchRect.top, mSwapRect.top
						- mTouchRect.top);
			} else {
				slideView(currentView, 0, mSwapRect.left - currentView.getLeft(), 0, mSwapRect.top - currentView.getTop());
			}
			// The target moves to the first column of the small card's half: margin from the left
			// edge, or half a margin right of the centre.
			final float swapDX;
			if (mTouchRect.left < mHalfWidth) {
				swapDX = mMargin - mSwapRect.left;
			} else {
				swapDX = mHalfWidth + (mMargin / 2) - mSwapRect.left;
			}
			slideView(swapView, 0, swapDX, 0, swapDstTop - mSwapRect.top);
		}
	}

	/**
	 * Middle card dropped on a small card of the same height. Every card in the small card's
	 * half-row moves as a group to the middle card's start, and the middle card fills that
	 * half-row. Nothing moves when the half-row yields no cards.
	 */
	private void changeMiddleWithSmall(View currentView, View swapView) {
		Log.d(TAG, "changeMiddleWithSmall()");
		Rect swapAreaRect;
		if (mSwapRect.left < mHalfWidth) {
			swapAreaRect = new Rect(mMargin, mSwapRect.top, mHalfWidth - mMargin / 2, mSwapRect.bottom);
		} else {
			swapAreaRect = new Rect(mHalfWidth + mMargin / 2, mSwapRect.top, mParent.getWidth() - mMargin, mSwapRect.bottom);
		}

		List<View> swapAreaViews = getWrapViews(swapAreaRect.left, swapAreaRect.top, swapAreaRect.right, swapAreaRect.bottom);
		if (swapAreaViews != null) {
			int count = swapAreaViews.size();
			if (count > 0) {
				int offsetX = mTouchRect.left - swapAreaRect.left;
				int offsetY = mTouchRect.top - swapAreaRect.top;
				for (int i = 0; i < count; i++) {
					View v = swapAreaViews.get(i);
					slideView(v, 0, offsetX, 0, offsetY);
				}
				slideView(currentView, 0, swapAreaRect.left - currentView.getLeft(), 0, swapAreaRect.top - currentView.getTop());
			}
		}
	}

	/**
	 * Middle card dropped on a large card of the same width. On the same side they trade
	 * vertically with edges aligned, and the cards between them shift so the first follows the
	 * upper destination plus a margin. On opposite sides they trade top-lefts, and the cards under
	 * each are shifted to follow.
	 */
	private void changeMiddleWithLarge(View currentView, View swapView) {
		Log.d(TAG, "changeMiddleWithLarge()");
		boolean isSameSide = isSameSide(mTouchRect, mSwapRect);
		final int currDstTop;
		final int swapDstTop;

		boolean needRelayout = false;
		if (isSameSide) {
			// 同侧

			if (mTouchRect.top < mSwapRect.top) {
				currDstTop = mSwapRect.bottom - currentView.getHeight();
				swapDstTop = mTouchRect.top;
			} else {
				currDstTop = mSwapRect.top;
				swapDstTop = mTouchRect.bottom - swapView.getHeight();
			}
			int l = mSwapRect.left;
			// The band between the two cards runs from the upper card's bottom to the lower card's
			// top.
			int t = Math.min(mTouchRect.bottom, mSwapRect.bottom);
			int r = mSwapRect.right;
			int b = Math.max(mTouchRect.top, mSwapRect.top);
			List<View> relayoutViews = getWrapViews(l, t, r, b);
			if (relayoutViews != null) {
				relayoutViews.remove(currentView);
				relayoutViews.remove(swapView);
				View topView = getTopView(relayoutViews, currentView);
				int offsetHeight = 0;
				if (topView != null) {
					int top = 0;
					if (mTouchRect.top < mSwapRect.top) {
						top = mTouchRect.top + mSwapRect.height();
					} else {
						top = mSwapRect.top + mTouchRect.height();
					}
					offsetHeight = top - topView.getTop() + mMargin;
				}
				if (offsetHeight != 0) {
					relayout(relayoutViews, offsetHeight, true);
				}
				if (relayoutViews.size() > 0) {
					needRelayout = true;
				}
			}
			if (needRelayout) {
				slideView(currentView, currentView.getLeft() - mTouchRect.left, mSwapRect.left - mTouchRect.left, currentView.getTop() - mTouchRect.top, currDstTop
						- mTouchRect.top);
			} else {
				slideView(currentView, 0, mSwapRect.left - currentView.getLeft(), 0, currDstTop - currentView.getTop());
			}
			slideView(swapView, 0, 0, 0, swapDstTop - mSwapRect.top);
		} else {
			// 异侧
			currDstTop = mSwapRect.top;
			swapDstTop = mTouchRect.top;
			int fl = mTouchRect.left;
			int ft = mTouchRect.bottom;
			int fr = mTouchRect.right;
			int fb = mParent.getBottom();
			List<View> leftBottomAreaViews = getWrapViews(fl, ft, fr, fb);
			// A null currView lets every card in the band compete for the top.
			View leftTopView = getTopView(leftBottomAreaViews, null);
			fl = mSwapRect.left;
			ft = mSwapRect.bottom;
			fr = mSwapRect.right;
			fb = mParent.getBottom();
			List<View> rightBottomAreaViews = getWrapViews(fl, ft, fr, fb);
			View rightTopView = getTopView(rightBottomAreaViews, null);
			if (leftTopView != null) {
				int offsetHeight = mTouchRect.top + mSwapRect.height() - leftTopView.getTop() + mMargin;
				relayoutByAnim(leftBottomAreaViews, offsetHeight);
			}
			if (rightTopView != null) {
				int offsetHeight = mSwapRect.top + mTouchRect.height() - rightTopView.getTop() + mMargin;
				relayoutByAnim(rightBottomAreaViews, offsetHeight);
			}

			if ((leftBottomAreaViews != null && leftBottomAreaViews.size() > 0) || (rightBottomAreaViews != null && rightBottomAreaViews.size() > 0)) {
				needRelayout = true;
			} else {
				needRelayout = false;
			}
			if (needRelayout) {
				slideView(currentView, currentView.getLeft() - mTouchRect.left, mSwapRect.left - mTouchRect.left, currentView.getTop() - mTouchRect.top, mSwapRect.top
						- mTouchRect.top);
			} else {
				slideView(currentView, 0, mSwapRect.left - currentView.getLeft(), 0, mSwapRect.top - currentView.getTop());
			}
			slideView(swapView, 0, mTouchRect.left - mSwapRect.left, 0, mTouchRect.top - mSwapRect.top);

		}
	}

	/**
	 * Large card dropped on a middle or small card. The target's half-row becomes the swap area.
	 * It is grown by the band above or below when the large card's rows reach that band and it
	 * holds cards. Otherwise the cards between or under them are pushed. At the end the area's
	 * cards move to the large card's start, and the large card takes the area.
	 */
	private void changeLargeWithMiddleOrSmall(View currentView, View swapView) {
		Log.d(TAG, "changeLargeWithMiddleOrSmall()");

		Rect swapAreaRect;
		if (mSwapRect.left < mHalfWidth) {
			swapAreaRect = new Rect(mMargin, mSwapRect.top, mHalfWidth - mMargin / 2, mSwapRect.bottom);
		} else {
			swapAreaRect = new Rect(mHalfWidth + mMargin / 2, mSwapRect.top, mParent.getWidth() - mMargin, mSwapRect.bottom);
		}

		// Bands of the swap area's height directly above and directly below it, one margin away.
		Rect relayoutRect1 = new Rect(swapAreaRect.left, swapAreaRect.top - swapAreaRect.height() - mMargin, swapAreaRect.right, swapAreaRect.top - mMargin);
		Rect relayoutRect2 = new Rect(swapAreaRect.left, swapAreaRect.bottom + mMargin, swapAreaRect.right, swapAreaRect.bottom + swapAreaRect.height() + mMargin);
		// Uses the dragged card's current top, so the test follows where the finger released it.
		Rect currLargeAreaRect = new Rect(swapAreaRect.left, currentView.getTop(), swapAreaRect.right, currentView.getTop() + currentView.getHeight());

		List<View> currLargeAreaViews1 = null;// 交换区域上方的view
		List<View> currLargeAreaViews2 = null;// 交换区域下方的view
		boolean needRelayout = false;
		if (isContainPart(currLargeAreaRect, relayoutRect1)) {
			currLargeAreaViews1 = getWrapViews(relayoutRect1.left, relayoutRect1.top, relayoutRect1.right, relayoutRect1.bottom);
		}
		if (isContainPart(currLargeAreaRect, relayoutRect2)) {
			currLargeAreaViews2 = getWrapViews(relayoutRect2.left, relayoutRect2.top, relayoutRect2.right, relayoutRect2.bottom);
		}
		if (currLargeAreaViews1 != null && currLargeAreaViews1.size() > 0) {
			swapAreaRect.set(swapAreaRect.left, relayoutRect1.top, swapAreaRect.right, swapAreaRect.bottom);
		} else if (currLargeAreaViews2 != null && currLargeAreaViews2.size() > 0) {
			swapAreaRect.set(swapAreaRect.left, swapAreaRect.top, swapAreaRect.right, relayoutRect2.bottom);
		} else {
			boolean isSameSide = isSameSide(mTouchRect, mSwapRect);// 是否同侧
			if (isSameSide) {
				// 同侧
				int bottomViewHeight;
				int t1, b1;
				int topViewTop;
				if (swapAreaRect.top < mTouchRect.top) {
					bottomViewHeight = mTouchRect.height();
					t1 = swapAreaRect.bottom;
					b1 = mTouchRect.top;
					topViewTop = swapAreaRect.top;
				} else {
					bottomViewHeight = swapAreaRect.height();
					t1 = mTouchRect.bottom;
					b1 = swapAreaRect.top;
					topViewTop = mTouchRect.top;
				}

				List<View> middleAreaViews = getWrapViews(swapAreaRect.left, t1, swapAreaRect.right, b1);
				if (middleAreaViews != null && middleAreaViews.size() > 0) {
					needRelayout = true;
					middleAreaViews.remove(currentView);

					View topView = getTopView(middleAreaViews, currentView);
					if (topView != null) {
						int offsetHeight = topViewTop + bottomViewHeight + mMargin - topView.getTop();
						relayout(middleAreaViews, offsetHeight, true);
					}
				}
			} else {
				// 异侧
				List<View> leftAreaViews = getWrapViews(mTouchRect.left, mTouchRect.bottom, mTouchRect.right, mParent.getBottom());
				if (leftAreaViews != null && leftAreaViews.size() > 0) {
					needRelayout = true;
					leftAreaViews.remove(currentView);
				}
				View firstLeftView = getTopView(leftAreaViews, null);
				int leftOffsetHeight = 0;
				if (firstLeftView != null) {
					int bottom = (mTouchRect.top + mMargin) + mSwapRect.height();
					leftOffsetHeight = bottom - firstLeftView.getTop();
				}

				List<View> rightAreaViews = getWrapViews(swapAreaRect.left, swapAreaRect.bottom, swapAreaRect.right, mParent.getBottom());
				if (rightAreaViews != null && rightAreaViews.size() > 0) {
					needRelayout = true;
					rightAreaViews.remove(currentView);
				}
				View firstRightView = getTopView(rightAreaViews, currentView);
				int rightOffsetHeight = 0;
				if (firstRightView != null) {
					rightOffsetHeight = swapAreaRect.top + mTouchRect.height() - firstRightView.getTop() + mMargin;
				}
				if (leftOffsetHeight != 0) {
					relayout(leftAreaViews, leftOffsetHeight, true);
				}
				if (rightOffsetHeight != 0) {
					relayout(rightAreaViews, rightOffsetHeight, true);
				}
			}
		}

		int st, sb;
		boolean isSameSide = isSameSide(swapAreaRect, mTouchRect);
		if (isSameSide) {
			// 同侧
			if (swapAreaRect.height() < mTouchRect.height()) {
				if (mTouchRect.top < swapAreaRect.top) {
					st = swapAreaRect.bottom - mTouchRect.height();
					sb = mTouchRect.top;
				} else {
					st = swapAreaRect.top;
					sb = mTouchRect.bottom - swapAreaRect.height();
				}
			} else {
				st = swapAreaRect.top;
				sb = mTouchRect.top;
			}
		} else {
			st = swapAreaRect.top;
			sb = mTouchRect.top;
		}
		List<View> wrapViews = getWrapViews(swapAreaRect.left, swapAreaRect.top, swapAreaRect.right, swapAreaRect.bottom);
		if (wrapViews != null) {
			wrapViews.remove(currentView);
			int count = wrapViews.size();
			if (count > 0) {
				int offsetX = mTouchRect.left - swapAreaRect.left;
				int offsetY = sb - swapAreaRect.top;
				for (int i = 0; i < count; i++) {
					View v = wrapViews.get(i);
					slideView(v, 0, offsetX, 0, offsetY);
				}
				if (needRelayout) {
					slideView(currentView, currentView.getLeft() - mTouchRect.left, swapAreaRect.left - mTouchRect.left, currentView.getTop() - mTouchRect.top,
							st - mTouchRect.top);
				} else {
					slideView(currentView, 0, swapAreaRect.left - currentView.getLeft(), 0, st - currentView.getTop());
				}
			}
		}
	}

	private boolean isSameWidth(View currentView, View swapView) {
		return currentView.getWidth() == swapView.getWidth();
	}

	private boolean isSameHeight(View currentView, View swapView) {
		return currentView.getHeight() == swapView.getHeight();
	}

	/**
	 * Both width and height must match for touchUp to use performeSwapSameView.
	 */
	private boolean isSameSizeView(View currentView, View swapView) {
		return isSameWidth(currentView, swapView) && isSameHeight(currentView, swapView);
	}

	/**
	 * 判断两卡片是否在同一侧
	 */
	private boolean isSameSide(Rect currRect1, Rect swapRect2) {
		return (currRect1.right < mHalfWidth && swapRect2.right < mHalfWidth)
				|| (currRect1.left > mHalfWidth && swapRect2.left > mHalfWidth);
	}

	/**
	 * True when no child lies wholly in v's half between v's top and half a margin below its
	 * bottom, after getWrapViews widens the box.
	 */
	private boolean isSingle(View v) {
		List<View> list;
		if (v.getRight() < (mParent.getWidth() / 2)) {
			list = getWrapViews(0, v.getTop() + mMargin / 2, mParent.getWidth() / 2, v.getBottom() + mMargin / 2);
		} else {
			list = getWrapViews(mParent.getWidth() / 2, v.getTop() + mMargin / 2, mParent.getWidth(), v.getBottom() + mMargin / 2);
		}
		return list == null || list.size() < 1;
	}

	/**
	 * A view no longer in the parent gets index -1 and is not reported.
	 */
	private void updateViewTop(View v) {
		int position = this.mParent.indexOfChild(v);
		if (position > -1 && mDragListener != null) {
			mDragListener.updateCardToDB(mParent, position);
		}
	}

	/**
	 * The dragged card moves from its drop position to the target's start; the target moves from
	 * its own layout position to mTouchRect.
	 */
	private void performeSwapSameView(View currentView, View swapView) {
		Log.d(TAG, "performeSwapSameView()");
		slideView(currentView, 0, mSwapRect.left - currentView.getLeft(), 0, mSwapRect.top - currentView.getTop());
		slideView(swapView, 0, mTouchRect.left - mSwapRect.left, 0, mTouchRect.top - mSwapRect.top);
	}

	/**
	 * True only when the delete button exists and is not visible; a card without one never counts
	 * as a tap target.
	 */
	private boolean isHiddenDelete(View currentView) {
		boolean isHiddenDelete = false;
		if (currentView != null) {
			View deleteBtn = currentView.findViewById(EUExUtil.getResIdID("plugin_app_center_app_delete_button"));
			if (deleteBtn != null && deleteBtn.getVisibility() != View.VISIBLE) {
				isHiddenDelete = true;
			}
		}
		return isHiddenDelete;
	}

	/**
	 * 是否是有效的点击
	 */
	private boolean isValidClickEvent(MotionEvent ev) {
		float upX = ev.getX();
		float upY = ev.getY();
		int upPointIndex = pointToPosition(upX, upY);
		if (mActiviedPointIndex == upPointIndex) {
			if (Math.abs(upX - mDownX) < mSmallWidth / 2 && Math.abs(upY - mDownY) < mSmallWidth / 2) {
				return true;
			}
		}
		return false;
	}

	/**
	 * True when any corner of rect2 lies in rect1; right and bottom edges are excluded by
	 * Rect.contains.
	 */
	private boolean isContainPart(Rect rect1, Rect rect2) {
		return rect1 != null
				&& rect2 != null
				&& (rect1.contains(rect2.left, rect2.top) || rect1.contains(rect2.right, rect2.top) || rect1.contains(rect2.left, rect2.bottom) || rect1.contains(
						rect2.right, rect2.bottom));
	}

	/**
	 * 指定区域内没有卡片
	 */
	private boolean isSingle(int l, int t, int r, int b) {
		int nums = 0;
		if (mParent != null) {
			int count = mParent.getChildCount();
			if (count > 0) {
				Rect rect = new Rect(l, t, r, b);
				Rect r2 = new Rect();
				for (int i = 0; i < count; i++) {
					mParent.getChildAt(i).getHitRect(r2);
					if (rect.contains(r2)) {
						nums++;
					}
				}
				if (nums < 1) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * First column of the left half: right edge before a quarter of the width plus a margin, so
	 * below 270 for 1000 px and margin 20.
	 */
	private boolean isLeftFirst(Rect currentRect) {
		if (currentRect != null && currentRect.right < mParent.getWidth() / 4 + mMargin) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * First column of the right half: from the centre to three quarters of the width plus a
	 * margin, so 500 to 770 for 1000 px and margin 20.
	 */
	private boolean isRightFirst(Rect currentRect) {
		if (currentRect != null && currentRect.left >= (mParent.getWidth() / 2) && currentRect.right <= (mParent.getWidth() / 2) + (mParent.getWidth() / 2 / 2)
				+ mMargin)
			return true;
		else
			return false;
	}

	/**
	 * An empty or inverted rectangle counts as single; otherwise it is single with at most one
	 * card inside.
	 */
	private boolean isSingleView(int l, int t, int r, int b) {
		if (l >= r || t >= b) {
			return true;
		}
		List<View> list = getWrapViews(l, t, r, b);
		if (list != null && list.size() > 1) {
			return false;
		}
		return true;
	}

	private boolean isContain(View v, int l, int t, int r, int b) {
		return v != null && (v.getLeft() >= l && v.getRight() <= r && v.getTop() >= t && v.getBottom() <= b);
	}

	/**
	 * Unlike getWrapViews, the rectangle is not widened by the margin.
	 */
	private boolean isWrapViews(int l, int t, int r, int b) {
		if (mParent != null) {
			int count = mParent.getChildCount();
			if (count > 0) {
				Rect rect = new Rect(l, t, r, b);
				Rect r2 = new Rect();
				for (int i = 0; i < count; i++) {
					mParent.getChildAt(i).getHitRect(r2);
					if (rect.contains(r2)) {
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * True when any child has a corner in the rectangle, so partial overlaps count.
	 */
	private boolean isContainViews(int l, int t, int r, int b) {
		Rect rect = new Rect(l, t, r, b);
		Rect r2 = new Rect();
		for (int i = 0; i < mParent.getChildCount(); i++) {
			View v = mParent.getChildAt(i);
			v.getHitRect(r2);
			if (rect.contains(r2.left, r2.top) || rect.contains(r2.right, r2.top) || rect.contains(r2.left, r2.bottom) || rect.contains(r2.right, r2.bottom)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Same corner test, but a child whose rectangle contains currRect, the card being placed, is
	 * ignored.
	 */
	private boolean isContainViews(int l, int t, int r, int b, Rect currRect) {
		Rect rect = new Rect(l, t, r, b);
		Rect r2 = new Rect();
		for (int i = 0; i < mParent.getChildCount(); i++) {
			View v = mParent.getChildAt(i);
			v.getHitRect(r2);
			if (rect.contains(r2.left, r2.top) || rect.contains(r2.right, r2.top) || rect.contains(r2.left, r2.bottom) || rect.contains(r2.right, r2.bottom)) {
				if (!r2.contains(currRect)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * 将obj(或obj列表中的所有view)在list中删除
	 */
	private void removeViewFromList(Object obj, List<?> list) {
		if (obj == null || list == null) {
			return;
		}
		if (list.contains(obj)) {
			list.remove(obj);
		} else if (obj instanceof List && list.containsAll((Collection<?>) obj)) {
			list.removeAll((Collection<?>) obj);
		}
	}

	private void relayoutByAnim(List<View> relayoutViews, int offsetHeight) {
		relayout(relayoutViews, offsetHeight, true);
	}

	/**
	 * Shifts each view vertically by the offset, animated or at once. The largest bottom is read
	 * right after each view is handled: the old position when animated, the new one otherwise.
	 * That bottom plus a margin goes to resetParentLayoutParams. A null list or zero offset moves
	 * nothing.
	 */
	private void relayout(List<View> relayoutViews, int offsetHeight, boolean needAnim) {
		if (relayoutViews != null) {
			if (offsetHeight != 0) {
				int b = -1;
				if (relayoutViews.size() > 0) {
					int count = relayoutViews.size();
					for (int i = 0; i < count; i++) {
						View v = relayoutViews.get(i);
						if (needAnim) {
							slideView(v, 0, 0, 0, offsetHeight);
						} else {
							updateView(v, 0, offsetHeight);
						}
						if (b < v.getBottom()) {
							b = v.getBottom();
						}
					}
					b += mMargin;
					resetParentLayoutParams(b);
				}
			}
		}
	}

	/**
	 * Flashes a gray, translucent cover at the card's screen position (layout position plus the
	 * screen offset from the last down) while the card fades in over 200 ms. The card is opened at
	 * the start of the fade and the cover is removed at its end.
	 */
	private void openApp(View cardView, final int activiedPointIndex) {
		if (cardView != null) {
			Log.d(TAG, "openApp() : activiedPointIndex=" + activiedPointIndex);
			if (mWindowManager == null) {
				mWindowManager = (WindowManager) mParent.getContext().getSystemService(Context.WINDOW_SERVICE);
			}

			final WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
			layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
			layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
			layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
			layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
					| WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
					| WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
			layoutParams.format = PixelFormat.TRANSLUCENT;
			layoutParams.alpha = 0.3f;
			layoutParams.x = cardView.getLeft() + mDragOffsetX;
			layoutParams.y = cardView.getTop() + mDragOffsetY;

			final ImageView coverView = new ImageView(mParent.getContext());
			coverView.setBackgroundColor(Color.GRAY);
			AlphaAnimation animation = new AlphaAnimation(0.3f, 1.0f);
			animation.setDuration(200);
			animation.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
					if (mWindowManager != null) {
						mWindowManager.addView(coverView, layoutParams);
					}
					openApp(activiedPointIndex);
				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}

				@Override
				public void onAnimationEnd(Animation animation) {
					if (mWindowManager != null) {
						mWindowManager.removeView(coverView);
					}
				}
			});
			cardView.startAnimation(animation);
		}
	}

	/**
	 * Opens only a child in range whose tag is a Card; other tags are ignored.
	 */
	private void openApp(int activiedPointIndex) {
		if (mParent != null && activiedPointIndex != INVALID_POINT_INDEX && activiedPointIndex >= 0 && activiedPointIndex < mParent.getChildCount()) {
			View v = mParent.getChildAt(activiedPointIndex);
			Object obj = v.getTag();
			if (mDragListener != null && obj != null) {
				if (obj instanceof Card) {
					mDragListener.onCardOpen(v, (Card) obj);
				}
			}
		}
	}

	/**
	 * Hands each card to ViewFactory.stopFlipping; longClick calls it at the start of a long-press
	 * drag.
	 */
	private void stopAnimation() {
		int count = mParent.getChildCount();
		for (int i = 0; i < count; i++) {
			View v = mParent.getChildAt(i);
			ViewFactory.stopFlipping(v);
		}
	}

	/**
	 * Counterpart of stopAnimation, called on cancel and at the normal end of touchUp.
	 */
	private void startAnimation() {
		int count = mParent.getChildCount();
		for (int i = 0; i < count; i++) {
			View v = mParent.getChildAt(i);
			ViewFactory.startFlipping(v);
		}
	}

	/**
	 * addToShortcut returns an index or -1 for the drop; updateCardToDB gets the parent and the
	 * child index after a committed move; onDeleteStateChanged(true) comes from longClick outside
	 * the delete state; onDragStateChanged reports drag start and end; onCardOpen gets the card
	 * and its Card tag.
	 */
	public interface DragObjectListener {
		int addToShortcut(MotionEvent ev, Object obj);

		void updateCardToDB(MyLayout parent, int position);

		void onDeleteStateChanged(boolean isStateChanged);

		void onDragStateChanged(boolean isInDrag);

		void onCardOpen(View v, Card card);
	}

	/**
	 * Starts a timed drag: outside the delete state it sets isDrag and tells the listener.
	 * touchDown and touchUp remove it from mHandler.
	 */
	private Runnable mClickTimeRunnable = new Runnable() {
		public void run() {
			if (!MagnetView.isDeleteState) {
				isDrag=true;
				Log.d(TAG, "mClickTimeRunnable.run() : isDrag=" + isDrag);
				if (mDragListener != null) {
					mDragListener.onDragStateChanged(true);
				}
			}
		}
	};
	
	/**
	 * Starts the long-press drag only after a down on a card. It stops flipping, asks for the
	 * delete state if it is off, floats a snapshot of v, hides v, notifies the listener and keeps
	 * ancestors from intercepting. Returning true consumes the long click; false leaves it to the
	 * view.
	 */
	private boolean longClick(View v){
		Log.d(TAG, "longClick() : mActiviedPointIndex="+mActiviedPointIndex);
		destroyDragImageView();
		if (mActiviedPointIndex != INVALID_POINT_INDEX) {
			mIsScroll = true;
			stopAnimation();
			if (!MagnetView.isDeleteState) {
				if (mDragListener != null) {
					mDragListener.onDeleteStateChanged(true);// 进入删除状态
				}
			}
			if (mDragImageView == null) {
				mDragImageView = createDragImageView(v, (int) mLastTouchX, (int) mLastTouchY);
				mWindowManager.addView(mDragImageView, mWindowParams);
			}
			setViewHidden(v, true);
			v.setVisibility(View.INVISIBLE);
			if (mDragListener != null) {
				mDragListener.onDragStateChanged(true);// 进入拖拽状态
			}
			mParent.getParent().requestDisallowInterceptTouchEvent(true);
			return true;
		}
		return false;
	}
}
