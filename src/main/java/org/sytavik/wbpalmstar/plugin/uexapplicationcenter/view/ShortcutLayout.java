/*
 * Manages a horizontally scrolling strip of shortcut slots, each holding one Card, where an empty
 * slot holds a fresh placeholder Card. The slot list is built by initShortcutView and kept at a
 * fixed length until setShortcutCount resizes it; every change to it is followed by
 * notifyDataSetChanged on the DragAdapter that shares the same list. Changes made through the
 * public methods are reported to a ShortcutListener. As the DragGridView's GridDragListener, the
 * layout receives drag gestures and applies moves and swaps to the list and to AppCenterDao. Touch
 * helpers map a MotionEvent to a slot so a card dragged in from elsewhere can be dropped into an
 * empty slot.
 */
package org.sytavik.wbpalmstar.plugin.uexapplicationcenter.view;

import android.content.Context;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import org.sytavik.wbpalmstar.engine.universalex.EUExUtil;
import org.sytavik.wbpalmstar.plugin.uexapplicationcenter.DragAdapter;
import org.sytavik.wbpalmstar.plugin.uexapplicationcenter.db.AppCenterDao;
import org.sytavik.wbpalmstar.plugin.uexapplicationcenter.model.Card;
import org.sytavik.wbpalmstar.plugin.uexapplicationcenter.util.DataTools;
import org.sytavik.wbpalmstar.plugin.uexapplicationcenter.util.Utils;

public class ShortcutLayout extends LinearLayout implements DragGridView.GridDragListener {

	private static final String TAG = "ShortcutLayout";

	/**
	 * Number of cells that fit across mWidth; initShortcutGridView derives the cell width from it.
	 */
	private static final int VISIBLE_ITEM_COUNT = 5;
	/**
	 * Slot counts are clamped to this range by checkShortcutCount.
	 */
	private static final int SHORTCUT_COUNT_MIN = 5;
	private static final int SHORTCUT_COUNT_MAX = 30;

	private HorizontalScrollView mScrollView;
	private DragGridView mDragGridView;

	private Context mContext;
	/**
	 * One entry per slot, in slot order; empty slots hold a new Card() rather than null, and the
	 * same list object is handed to the adapter.
	 */
	private List<Card> mShortcutList = null;
	private DragAdapter mAdapter = null;
	private int mWidth;
	/**
	 * Holds 5 in dp until init converts it to pixels once; it is in pixels from then on.
	 */
	private int mHorizontalSpacing = 5;
	private ShortcutListener mShortcutListener = null;

	/**
	 * Callbacks fired after the slot list changes or when the grid asks for an action;
	 * onShortcutAdd and onShortcutDelete receive the affected card or slot index.
	 */
	public interface ShortcutListener {

		public void onAddShortcutCard(int shortcutIndex);

		public void onShortcutOpen(Card card);

		public void onShortcutAdd(Card card);

		public void onShortcutDelete(int shortcutIndex);

	}

	/**
	 * Both constructors run init, so the layout is inflated and the dp-to-pixel conversion happens
	 * exactly once per instance.
	 */
	public ShortcutLayout(Context context) {
		super(context);
		init(context);
	}

	public ShortcutLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	/**
	 * Replaces any existing slots with new placeholders, so earlier cards are dropped without
	 * listener calls. Must run before the other mutators, since it creates mShortcutList and
	 * mAdapter.
	 */
	public void initShortcutView(String opId, int width, int height, int shortcutCount) {
		this.mWidth = width;
		shortcutCount = checkShortcutCount(shortcutCount);
		mShortcutList = new ArrayList<Card>();
		for (int i = 0; i < shortcutCount; i++)
			mShortcutList.add(new Card());
		initShortcutGridView();
	}

	public void setShortcutListener(ShortcutListener listener) {
		this.mShortcutListener = listener;
	}

	/**
	 * Cards whose recorded index falls outside the slot range are skipped silently; each placed
	 * card triggers onShortcutAdd, and the adapter is refreshed once at the end. mAdapter exists
	 * whenever mShortcutList is non-empty, because both are set up by initShortcutView.
	 */
	public void updateShortcutList(List<Card> cardList) {
		if (cardList != null && cardList.size() != 0) {
			if (mShortcutList != null && mShortcutList.size() != 0) {

				Utils.printInfo(TAG, "updateShortcutList()");

				int cardCount = cardList.size();
				for (int i = 0; i < cardCount; i++) {
					Card card = cardList.get(i);
					int shortcutIndex = card.getShortcutIndex();

					if (shortcutIndex >= 0 && shortcutIndex < mShortcutList.size()) {

						Utils.printInfo(TAG, "updateShortcutList()", "card=" + card.getCardId() + " in index=" + shortcutIndex);

						mShortcutList.set(shortcutIndex, card);

						if (mShortcutListener != null)
							mShortcutListener.onShortcutAdd(card);

					}

				}

				mAdapter.notifyDataSetChanged();

			}
		}
	}

	/**
	 * Every slot whose card has a matching app id is reset. The slot written is the card's own
	 * recorded index, not the loop position j; set keeps the list size unchanged, so the cached
	 * cardCount stays valid.
	 */
	public void deleteShortcutByAppId(List<String> appIdList) {
		if (appIdList != null && appIdList.size() != 0) {
			if (mShortcutList != null && mShortcutList.size() != 0) {
				int appIdCount = appIdList.size();
				for (int i = 0; i < appIdCount; i++) {
					String appIdStr = appIdList.get(i);

					if (appIdStr != null) {
						int cardCount = mShortcutList.size();
						for (int j = 0; j < cardCount; j++) {
							Card card = mShortcutList.get(j);

							String appId = card.getAppId();
							if (appIdStr.equals(appId)) {
								int shortcutIndex = card.getShortcutIndex();
								mShortcutList.set(shortcutIndex, new Card());

								if (mShortcutListener != null)
									mShortcutListener.onShortcutDelete(shortcutIndex);
							}
						}
					}
				}

				mAdapter.notifyDataSetChanged();

			}
		}
	}

	/**
	 * Requires initShortcutView to have run, because mShortcutList is read without a null check. A
	 * card whose id is already in any slot is ignored; otherwise its index is stamped and
	 * placement goes through addShortcutCard(Card).
	 */
	public void addShortcutCard(int index, Card card) {
		if (card != null && (index >= 0 && index <= mShortcutList.size() - 1)) {

			Utils.printInfo(TAG, "addShortcutCard()", "index=" + index + ", id=" + card.getCardId());

			if (!isCardExist(card)) {
				card.setShortcutIndex(index);
				addShortcutCard(card);
			}
		}
	}

	/**
	 * Places the card at the index it already records, overwriting whatever that slot held, then
	 * refreshes the grid and reports onShortcutAdd.
	 */
	public void addShortcutCard(Card card) {
		if (card != null && mShortcutList != null && mShortcutList.size() != 0) {
			int index = card.getShortcutIndex();
			if (index >= 0 && index < mShortcutList.size()) {
				Utils.printInfo(TAG, "addShortcutCard()", "cardId=" + card.getCardId() + " -> index=" + index);
				mShortcutList.set(index, card);
				mAdapter.notifyDataSetChanged();

				if (mShortcutListener != null)
					mShortcutListener.onShortcutAdd(card);

			}
		}
	}

	/**
	 * Clears a single slot by putting in a placeholder. Indices outside 0..size-1 are ignored, so
	 * no listener call happens for them.
	 */
	public void deleteShortcutCard(int index) {
		if (mShortcutList != null && mShortcutList.size() != 0 && (index >= 0 && index <= mShortcutList.size() - 1)) {
			Utils.printInfo(TAG, "deleteShortcutCard()", "index=" + index);
			mShortcutList.set(index, new Card());
			mAdapter.notifyDataSetChanged();

			if (mShortcutListener != null)
				mShortcutListener.onShortcutDelete(index);

		}
	}

	/**
	 * The given card's id must be non-null because equals is called on it. Only the first slot
	 * with that id is cleared, using the index stored on the slot's card.
	 */
	public void deleteShortcutCard(Card card) {
		if (card != null && mShortcutList != null && mShortcutList.size() != 0) {
			String cardId = card.getCardId();

			int shortcutCount = mShortcutList.size();
			for (int i = 0; i < shortcutCount; i++) {
				Card shortcutCard = mShortcutList.get(i);

				if (shortcutCard != null) {
					String shortcutCardId = shortcutCard.getCardId();
					if (cardId.equals(shortcutCardId)) {

						int index = shortcutCard.getShortcutIndex();
						deleteShortcutCard(index);

						return;
					}
				}
			}

		}
	}

	/**
	 * Swaps in the new card object but keeps the old slot's index and fixed flag. No listener call
	 * is made, since the slot stays occupied.
	 */
	public void updateShortcutCard(Card card) {
		if (card != null && mShortcutList != null && mShortcutList.size() != 0) {
			String cardId = card.getCardId();
			if (cardId != null) {

				Utils.printInfo(TAG, "updateShortcutCard()", cardId);

				int shortcutCount = mShortcutList.size();
				for (int i = 0; i < shortcutCount; i++) {
					Card shortcutCard = mShortcutList.get(i);

					if (shortcutCard != null) {
						String shortcutCardId = shortcutCard.getCardId();
						if (cardId.equals(shortcutCardId)) {

							int index = shortcutCard.getShortcutIndex();
							card.setShortcutIndex(index);
							card.setShortcutFixed(shortcutCard.isShortcutFixed());
							mShortcutList.set(index, card);
							if (mAdapter != null)
								mAdapter.notifyDataSetChanged();

							return;
						}
					}
				}

			}
		}
	}

	/**
	 * Returns null when no slots exist; otherwise a new list holding only the cards with a
	 * non-empty id, in slot order, so placeholders are left out.
	 */
	public List<Card> getShortcutList() {
		List<Card> cardList = null;
		if (mShortcutList != null && mShortcutList.size() != 0) {
			cardList = new ArrayList<Card>();
			int shortcutCount = mShortcutList.size();
			for (int i = 0; i < shortcutCount; i++) {
				Card card = mShortcutList.get(i);
				if (!TextUtils.isEmpty(card.getCardId()))
					cardList.add(card);
			}
		}

		return cardList;
	}

	/**
	 * Returns null for an out-of-range index; an empty slot yields its placeholder Card, not null.
	 */
	public Card getShortcutCard(int index) {
		Card card = null;
		if (mShortcutList != null && mShortcutList.size() != 0 && (index >= 0 && index <= mShortcutList.size() - 1))
			card = mShortcutList.get(index);

		return card;
	}

	/**
	 * Calls onShortcutDelete for every filled slot; empty slots are only reset.
	 */
	public void clearShortcutCards() {
		if (mShortcutList != null && mShortcutList.size() != 0) {

			Utils.printInfo(TAG, "clearShortcutCards()");

			int shortcutCount = mShortcutList.size();
			for (int i = 0; i < shortcutCount; i++) {
				Card old = mShortcutList.set(i, new Card());

				if (mShortcutListener != null && !TextUtils.isEmpty(old.getCardId()))
					mShortcutListener.onShortcutDelete(i);

			}

			mAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * The requested count is clamped first; for example, 3 becomes 5 and 40 becomes 30. Growing
	 * appends placeholders. Shrinking, say from 8 to 5, removes indices 7, 6 and 5 from the end,
	 * so cards in those slots are dropped without listener calls. The grid is then rebuilt at the
	 * new width.
	 */
	public void setShortcutCount(int count) {
		if (mShortcutList != null && mShortcutList.size() != 0) {

			Utils.printInfo(TAG, "setShortcutCount()", "count=" + count);

			int oldCount = mShortcutList.size();
			int newCount = checkShortcutCount(count);

			if (oldCount != newCount) {
				if (oldCount < newCount) {
					for (int i = oldCount; i < newCount; i++)
						mShortcutList.add(new Card());
				} else {
					for (int i = oldCount - 1; i > newCount - 1; i--) {
						mShortcutList.remove(i);
					}
				}

				initShortcutGridView();

			}
		}
	}

	/**
	 * Returns 0 before initShortcutView has built the list.
	 */
	public int getShortcutCount() {
		int count = 0;
		if (mShortcutList != null && mShortcutList.size() != 0)
			count = mShortcutList.size();

		return count;
	}

	/**
	 * A null card or an empty id yields false without scanning the slots.
	 */
	public boolean isCardExist(Card card) {
		boolean result = false;
		if (card != null) {
			String cardId = card.getCardId();
			if (!TextUtils.isEmpty(cardId))
				result = isCardExist(cardId);
		}

		return result;
	}

	public boolean isCardExist(String cardId) {
		boolean result = false;

		if (!TextUtils.isEmpty(cardId)) {
			if (mShortcutList != null && mShortcutList.size() != 0) {
				int shortcutCount = mShortcutList.size();
				for (int i = 0; i < shortcutCount; i++) {
					Card card = mShortcutList.get(i);
					if (card != null) {
						String id = card.getCardId();
						if (cardId.equals(id)) {
							Utils.printInfo(TAG, "isCardExist()", cardId + " is exist");
							return true;
						}
					}
				}

			}
		}

		return result;
	}

	public boolean isValidShortcut(Card card) {
		boolean result = false;

		if (card == null)
			return result;

		int index = card.getShortcutIndex();
		result = isValidShortcut(index);

		return result;
	}

	/**
	 * A slot counts as occupied only when the card stored there records that same index as its own
	 * shortcut index.
	 */
	public boolean isValidShortcut(int index) {
		boolean result = false;

		if (index >= 0) {
			if (mShortcutList != null && mShortcutList.size() != 0) {
				if (index <= mShortcutList.size() - 1) {
					Card card = mShortcutList.get(index);
					if (card != null) {
						int i = card.getShortcutIndex();
						if (index == i) {
							Utils.printInfo(TAG, "isValidShortcut()", index + " is true");
							result = true;
						}

					}
				}
			}
		}

		return result;
	}

	/**
	 * Returns the slot index the card was put into, or -1. For a touch that misses every cell,
	 * getTouchPointIndex gives -1, isValidShortcut(-1) is false, and addShortcutCard rejects the
	 * negative index, so the result is still -1.
	 */
	public int addToShortcut(MotionEvent event, Card card) {

		Utils.printInfo(TAG, "addToShortcut()");

		int result = -1;

		if (event != null && card != null) {

			if (!isCardExist(card)) {
				int pointIndex = getTouchPointIndex(event);

				Utils.printInfo(TAG, "addToShortcut()", "id=" + card.getCardId() + " to index=" + pointIndex);

				// only an empty slot accepts the card
				if (!isValidShortcut(pointIndex)) {
					addShortcutCard(pointIndex, card);
					result = pointIndex;
				}
			}

		}

		return result;
	}

	/**
	 * The test point is the event's x, and its y plus this layout's bottom edge, checked against
	 * the layout's left, top, right and bottom in its parent.
	 */
	public boolean isAtShortcutArea(MotionEvent event) {
		boolean result = false;

		if (event != null) {
			if (mDragGridView != null) {
				int x = (int) event.getX();
				int y = (int) event.getY();
				int x1 = this.getLeft();
				int y1 = this.getTop();
				int x2 = this.getRight();
				int y2 = this.getBottom();

				Rect rect = new Rect(x1, y1, x2, y2);
				if (rect.contains(x, y + y2)) {

					Utils.printInfo(TAG, "isAtShortcutArea()", "true");

					result = true;
				}

			}
		}

		return result;
	}

	/**
	 * Compares raw screen coordinates with each child's on-screen position, using the adapter's
	 * cell size as the hit box. Edges are excluded by the strict comparisons, and i is the child's
	 * position among the grid's current children.
	 */
	public int getTouchPointIndex(MotionEvent event) {
		int result = -1;
		if (event != null) {
			if (mDragGridView != null) {
				float x = event.getRawX();
				float y = event.getRawY();

				int childCount = mDragGridView.getChildCount();
				for (int i = 0; i < childCount; i++) {
					View view = mDragGridView.getChildAt(i);
					if (view != null) {
						int[] location = new int[2];
						view.getLocationInWindow(location);
						// The screen location overwrites the window location and is the one
						// compared, which matches the raw event coordinates.
						view.getLocationOnScreen(location);
						if (x > location[0] && x < location[0] + mAdapter.getWidth() && y > location[1]
								&& y < location[1] + mAdapter.getHeight()) {

							Utils.printInfo(TAG, "getTouchPointIndex()", "" + i);

							result = i;
							return result;
						}
					}
				}

			}
		}

		return result;
	}

	private void init(Context context) {
		this.mContext = context;
		EUExUtil.init(context);
		this.mHorizontalSpacing = DataTools.dip2px(context, mHorizontalSpacing);

		LayoutInflater inflater = LayoutInflater.from(context);
		View view = inflater.inflate(EUExUtil.getResLayoutID("plugin_app_center_card_shortcut"), null);
		if (view != null) {
			addView(view);
			// mScrollView is set only when the inflated root is a HorizontalScrollView; otherwise
			// it stays null.
			if (view instanceof HorizontalScrollView)
				mScrollView = (HorizontalScrollView) view;
			mDragGridView = (DragGridView) view.findViewById(EUExUtil.getResIdID("plugin_app_center_card_shortcut_gridview"));
		}

		mDragGridView.setVisibleItemCount(VISIBLE_ITEM_COUNT);
		mDragGridView.setGridDragListener(this);

	}

	/**
	 * With mWidth 500 px and a spacing of 10 px: cellWidth is (500 - 50) / 5 = 90. For 8 slots,
	 * the width is 90 * 8 + 10 * 7 = 790. All slots sit in one row of count columns, and the
	 * layout scrolls past the 5 visible cells.
	 */
	private void initShortcutGridView() {
		int count = mShortcutList.size();
		int cellWidth = (mWidth - (mHorizontalSpacing * VISIBLE_ITEM_COUNT)) / VISIBLE_ITEM_COUNT;
		int height = android.widget.LinearLayout.LayoutParams.WRAP_CONTENT;

		int width = cellWidth * count + (mHorizontalSpacing * (count - 1));
		LinearLayout.LayoutParams lp_gridview = new LinearLayout.LayoutParams(width, height);
		mDragGridView.setLayoutParams(lp_gridview);
		mDragGridView.setColumnWidth(cellWidth);
		mDragGridView.setHorizontalSpacing(mHorizontalSpacing);
		mDragGridView.setStretchMode(GridView.NO_STRETCH);
		mDragGridView.setNumColumns(count);

		// A new adapter is built on each call so that it shares the current list and cell size; it
		// is used both for display and for dragging.
		mAdapter = new DragAdapter(getContext(), mShortcutList);
		mAdapter.setWidth(cellWidth);
		mAdapter.setHeight(cellWidth);
		mDragGridView.setAdapter(mAdapter);
		mDragGridView.setDragAdapter(mAdapter);
	}

	private int checkShortcutCount(int count) {
		if (count < SHORTCUT_COUNT_MIN)
			count = SHORTCUT_COUNT_MIN;
		else if (count > SHORTCUT_COUNT_MAX)
			count = SHORTCUT_COUNT_MAX;

		return count;
	}

	@Override
	public void onOpenShortcutCard(int index) {
		Utils.printInfo(TAG, "onOpenShortcutCard()", "shortcutIndex=" + index);

		Card card = getShortcutCard(index);
		if (card != null) {
			int shortcutIndex = card.getShortcutIndex();
			if (-1 != shortcutIndex)
				if (mShortcutListener != null)
					mShortcutListener.onShortcutOpen(card);

		}
	}

	@Override
	public void onAddShortcutCard(int index) {
		Utils.printInfo(TAG, "onAddShortcutCard()", "shortcutIndex=" + index);
		if (mShortcutListener != null)
			mShortcutListener.onAddShortcutCard(index);

	}

	@Override
	public void onMoveShortcutCard(int fromIndex, int toIndex) {
		Utils.printInfo(TAG, "onMoveShortcutCard()", fromIndex + " -> " + toIndex);

		if (mShortcutList != null && mAdapter != null) {
			Card card = getShortcutCard(fromIndex);
			mShortcutList.set(fromIndex, new Card());
			card.setShortcutIndex(toIndex);
			mShortcutList.set(toIndex, card);
			mAdapter.notifyDataSetChanged();

			String opId = card.getOpId();
			AppCenterDao dao = new AppCenterDao(mContext);
			dao.deleteShortcut(opId, fromIndex);
			dao.addShortcut(card);
			dao.close();

		}
	}

	@Override
	public void onExchangeShortcutCard(int dragIndex, int dropIndex) {
		Utils.printInfo(TAG, "onExchangeShortcutCard()", dragIndex + " -> " + dropIndex);

		if (mShortcutList != null && mAdapter != null) {
			Card dragCard = getShortcutCard(dragIndex);
			Card dropCard = getShortcutCard(dropIndex);

			dragCard.setShortcutIndex(dropIndex);
			mShortcutList.set(dropIndex, dragCard);

			dropCard.setShortcutIndex(dragIndex);
			mShortcutList.set(dragIndex, dropCard);

			mAdapter.notifyDataSetChanged();

			String opId = dragCard.getOpId();
			String dragCardId = dragCard.getCardId();
			String dropCardId = dropCard.getCardId();

			AppCenterDao dao = new AppCenterDao(mContext);
			dao.updateShortcutIndex(opId, dragCardId, dropIndex);
			dao.updateShortcutIndex(opId, dropCardId, dragIndex);
			dao.close();
		}
	}

	@Override
	public void onRemoveShortcutCard(int shortcutIndex) {
		Utils.printInfo(TAG, "onRemoveShortcutCard()", "shortcutIndex=" + shortcutIndex);
		
		deleteShortcutCard(shortcutIndex);
		
	}

	@Override
	public void onShortcutSlideToLeft() {
		if (mScrollView != null) {
		}
	}

	@Override
	public void onShortcutSlideToRight() {
		if (mScrollView != null) {
		}
	}

}
