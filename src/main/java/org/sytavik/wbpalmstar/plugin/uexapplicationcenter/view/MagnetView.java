/*
 * Lays out app-center cards as tiles inside a single MyLayout child and keeps mCards, a list that
 * mirrors the cards shown. A new card goes to the highest free slot: a small tile goes into one of
 * four columns, while middle, large and web tiles go into one of two halves, unless the card
 * already carries a saved rectangle. Deletes and updates find a card view by the Card held in its
 * tag, remove or refresh it, keep mCards in step and tell the MagnetListener. Drag callbacks from
 * MyLayout are passed on to that listener, and updateCardToDB stores a card's current geometry.
 * initMagnetView must set the width before cards are added, since all tile sizes and column
 * positions are derived from it.
 */
package org.sytavik.wbpalmstar.plugin.uexapplicationcenter.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ViewFlipper;

import java.util.ArrayList;
import java.util.List;

import org.sytavik.wbpalmstar.engine.universalex.EUExUtil;
import org.sytavik.wbpalmstar.plugin.uexapplicationcenter.DragObject;
import org.sytavik.wbpalmstar.plugin.uexapplicationcenter.ViewFactory;
import org.sytavik.wbpalmstar.plugin.uexapplicationcenter.db.AppCenterDao;
import org.sytavik.wbpalmstar.plugin.uexapplicationcenter.model.Card;
import org.sytavik.wbpalmstar.plugin.uexapplicationcenter.model.CardImage;
import org.sytavik.wbpalmstar.plugin.uexapplicationcenter.model.CardRect;
import org.sytavik.wbpalmstar.plugin.uexapplicationcenter.model.CardType;
import org.sytavik.wbpalmstar.plugin.uexapplicationcenter.model.Constants;
import org.sytavik.wbpalmstar.plugin.uexapplicationcenter.util.JsonParser;
import org.sytavik.wbpalmstar.plugin.uexapplicationcenter.util.Utils;

/**
 * Registered in init as the DragObjectListener of its own MyLayout, so that layout's drag, open
 * and delete-mode events arrive through the overridden callbacks at the end of this class.
 */
public class MagnetView extends LinearLayout implements DragObject.DragObjectListener {
	private static final String TAG = MagnetView.class.getSimpleName();
	/**
	 * Kept in step with the Card tags of mCardLayout's children; entries are unique by cardId
	 * because addCard skips ids already present.
	 */
	private List<Card> mCards;
	/**
	 * Set only by initMagnetView; while it is 0 every computed tile size is zero or negative, so
	 * addCardToView adds nothing.
	 */
	private int mWidth;
	/**
	 * Gap in pixels between tiles and around the edges, scaled in init by density / 1.5, so a
	 * density of 1.5 yields Constants.LARGE_MARGIN itself.
	 */
	private int mLargeMargin;
	private DisplayMetrics mDisplayMetrics;
	private Resources mResources;
	private Context mContext;
	/**
	 * Static, so every MagnetView shares it; a new MagnetView (a page opened anew) clears it. The
	 * delete click listeners read it at click time, so a tap deletes a card only while it is true.
	 */
	public static boolean isDeleteState = false;
	/**
	 * The only child of this view; it holds the card views and supplies the DragObject used after
	 * deletes.
	 */
	private MyLayout mCardLayout = null;
	/**
	 * May stay null; every call on it is guarded by a null check.
	 */
	private MagnetListener mMagnetListener = null;

	/**
	 * Callbacks to the host for opening, adding and deleting cards, drag and delete-button state,
	 * and dropping onto a shortcut target; the int from addToShortcut is passed back unchanged by
	 * MagnetView.addToShortcut.
	 */
	public interface MagnetListener {
		public void onCardOpen(Card card, String imageLink);

		public void onCardAdd(List<Card> add);

		public void onCardDelete(Card card);

		public void onDragStateChanged(boolean isDragging);

		public void onDeleteButtonStateChanged(boolean isShow);
		 public int addToShortcut(MotionEvent ev,Object obj);
	}

	public MagnetView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public MagnetView(Context context) {
		super(context);
		init(context);
	}

	/**
	 * Stores only the width; call it before addCards, because every tile size and column position
	 * is derived from mWidth.
	 */
	public void initMagnetView(int left, int top, int width, int height) {
		mWidth = width;

	}

	public void setMagnetListener(MagnetListener magnetListener) {
		mMagnetListener = magnetListener;
	}

	/**
	 * Returns the list field itself, so the caller sees later adds and removals.
	 */
	public List<Card> getCardList() {
		return mCards;
	}

	/**
	 * 卡片里是否已经存在
	 *
	 * @param card
	 * @return 存在为true,否则为false
	 */
	public boolean contain(Card card) {
		// Matches by cardId only; a null card is never contained, and each stored card needs a
		// non-null id for the comparison.
		if (card != null) {
			for (int i = 0, size = mCards.size(); i < size; i++) {
				Card c = mCards.get(i);
				if (c.getCardId().equals(card.getCardId())) {
					return true;
				}
			}
		}
		return false;
	}

	public void addCards(List<Card> add) {
		// Adding needs mCardLayout; a null or empty list does nothing and sends no callback.
		if (add == null || add.size() == 0 || mCardLayout == null) {
			return;
		}
		Utils.printInfo(TAG, "addCards");
		for (int i = 0, size = add.size(); i < size; i++) {
			Card card = add.get(i);
			// Duplicates by cardId are logged and skipped, yet onCardAdd still receives the whole
			// input list, skipped cards included.
			if (contain(card)) {
				Utils.printInfo(TAG, "addCards", card.getCardId()
						+ " has exist");
			} else {
				addCard(card);
				Log.i("TAG", "");
				// The card joins mCards before its view is placed; placement can still add no view
				// when the computed size is not positive or ViewFactory returns null.
				addCardToView(mCardLayout, card);
			}
		}
		if (mMagnetListener != null) {
			mMagnetListener.onCardAdd(add);
		}
	}

	public void deleteCards(List<String> ids, boolean anim) {
		if (ids == null || ids.size() < 1) {
			return;
		}
		if (mCardLayout == null) {
			return;
		}
		// For each id only the first matching child is removed, because of the break below.
		for (int i = 0; i < ids.size(); i++) {
			String id = ids.get(i);
			for (int j = 0; j < mCardLayout.getChildCount(); j++) {
				View cardView = mCardLayout.getChildAt(j);
				Object obj = cardView.getTag();
				if (obj == null || !(obj instanceof Card)) {
					continue;
				}
				Card card = (Card) obj;
				boolean isSameCard = isSameCard(card, id);
				if (!isSameCard) {
					continue;
				} else {
					// The view is detached first and then handed to DragObject.relayout along with
					// anim.
					mCardLayout.removeView(cardView);
					DragObject dragObject = mCardLayout.getDragObject();
					if (dragObject != null) {
						dragObject.relayout(cardView, true, anim);
					}
					if (mCardLayout.getChildCount() < 1) {
						View parent = (View) mCardLayout.getParent();
						removeView(parent);
					}
					// mCards is trimmed before the listener is called, so onCardDelete already
					// sees a list without the card.
					removeCard(card);
					if (mMagnetListener != null) {
						mMagnetListener.onCardDelete(card);
					}
					break;
				}
			}

		}

	}

	/**
	 * Unlike deleteCards, this removes every child whose card has a matching appId, so one app id
	 * can delete several cards; null ids are skipped.
	 */
	public void deleteCardsByAppId(List<String> appIds, boolean anim) {
		if (appIds == null || appIds.size() < 1) {
			return;
		}
		if (mCardLayout == null) {
			return;
		}
		for (int i = 0; i < appIds.size(); i++) {
			String appId = appIds.get(i);
			if (appId == null) {
				continue;
			}
			for (int j = 0; j < mCardLayout.getChildCount(); j++) {
				View cardView = mCardLayout.getChildAt(j);
				Object obj = cardView.getTag();
				if (obj == null || !(obj instanceof Card)) {
					continue;
				}
				Card card = (Card) obj;
				if (appId.equals(card.getAppId())) {
					mCardLayout.removeView(cardView);
					DragObject dragObject = mCardLayout.getDragObject();
					if (dragObject != null) {
						dragObject.relayout(cardView, true, anim);
					}
					if (mCardLayout.getChildCount() < 1) {
						View parent = (View) mCardLayout.getParent();
						removeView(parent);
					}
					removeCard(card);
					// Removing shifts the next child into slot j, and stepping back keeps it from
					// being skipped. Example: children A and B both match; A goes at j = 0, B
					// moves to 0, j becomes -1 and the loop's j++ brings it back to 0.
					j--;
					if (mMagnetListener != null) {
						mMagnetListener.onCardDelete(card);
					}
				}
			}
		}
	}

	/**
	 * Writes the shared static flag first, so the click listeners on every MagnetView follow it,
	 * then shows or hides the top-left delete button of each card.
	 */
	public void setDeleteState(boolean isDeleteState) {
		MagnetView.isDeleteState = isDeleteState;
		List<View> delViews = getDeleteViews();
		// getDeleteViews returns null when the layout has no children, so with no cards only the
		// flag changes.
		if (delViews != null && delViews.size() > 0) {
			for (int i = 0; i < delViews.size(); i++) {
				View delView = delViews.get(i);
				if (isDeleteState) {
					if (delView.getVisibility() != View.VISIBLE) {
						delView.setVisibility(View.VISIBLE);
					}
				} else {
					// INVISIBLE rather than GONE keeps the button's space, so hiding it does not
					// shift the rest of the card's layout.
					if (delView.getVisibility() != View.INVISIBLE) {
						delView.setVisibility(View.INVISIBLE);
					}
				}
			}
		}
	}

	/**
	 * Matches by cardId and refreshes every child with that id, since the inner loop has no break;
	 * null entries in the list are skipped.
	 */
	public void updateCards(List<Card> update) {
		if (update == null || update.size() == 0) {
			return;
		}
		for (int i = 0, size = update.size(); i < size; i++) {
			Card card = update.get(i);
			if (card != null) {
				String cardId = card.getCardId();
				for (int j = 0; j < mCardLayout.getChildCount(); j++) {
					View cardView = mCardLayout.getChildAt(j);
					Object obj = cardView.getTag();
					if (obj == null || !(obj instanceof Card)) {
						continue;
					}
					Card c = (Card) obj;
					// The tile's name, icon, start page and tab URL are copied onto the card in the
					// view; its info (title, content, images) stays.
					if (cardId.equals(c.getCardId())) {
						c.setCardName(card.getCardName());
						c.setIcon(card.getIcon());
						c.setStartPage(card.getStartPage());
						c.setTabUrl(card.getTabUrl());
						ViewFactory.updateCardView(cardView, c);
					}
				}
			}
		}
	}

	/**
	 * 更新单个卡片内容
	 *
	 * @param cardId
	 *            卡片id
	 * @param msg
	 *            卡片信息，JSON格式
	 * @return 返回值为空时则表示更新失败
	 */
	public Card updateCardInfo(String cardId, String msg) {
		// The card found is the view's own tag object, so the JSON merge edits it in place;
		// updateCard then puts that same object into mCards under its id.
		View cardView = findCardViewByCardId(cardId);
		if (cardView != null) {
			Object obj = cardView.getTag();
			if (obj != null && obj instanceof Card) {
				Card card = (Card) obj;
				JsonParser.updateCardFromJson(card, msg);
				updateCard(card);
				ViewFactory.updateCardView(cardView, card);
				return card;
			}
		}
		return null;
	}

	/**
	 * Does nothing for null or for an id already in mCards, which keeps ids unique in the list.
	 */
	private void addCard(Card card) {
		if (card == null || contain(card)) {
			return;
		}
		mCards.add(card);
	}

	/**
	 * Replaces the first entry with the same cardId by the given object; if none matches, mCards
	 * is left unchanged and the card is not added.
	 */
	private void updateCard(Card card) {
		if (card == null) {
			return;
		}
		for (int i = 0, size = mCards.size(); i < size; i++) {
			Card c = mCards.get(i);
			if (c.getCardId().equals(card.getCardId())) {
				mCards.set(i, card);
				break;
			}
		}
	}

	/**
	 * Removes only the first entry with the same cardId; a card not in the list changes nothing.
	 */
	private void removeCard(Card card) {
		if (card == null) {
			return;
		}
		for (int i = 0, size = mCards.size(); i < size; i++) {
			Card c = mCards.get(i);
			if (c.getCardId().equals(card.getCardId())) {
				mCards.remove(i);
				break;
			}
		}
	}

	private boolean isSameCard(Card card, String id) {
		if (card == null || id == null) {
			return false;
		}
		return id.equals(card.getCardId());
	}

	/**
	 * Picks the tile size from the card's UI style and places the tile; an unknown style or a size
	 * of zero or less adds nothing. Middle tiles are as wide as large ones but only one small tile
	 * high.
	 */
	private void addCardToView(MyLayout cardView, Card card) {
		if (card == null || cardView == null) {
			return;
		}
		int uiStyle = card.getUiStyle();
		switch (uiStyle) {
		case CardType.UI_STYLE_SMALL:
			int width = getSmallWidth();
			int height = width;
			if (width > 0) {
				addSmallCard(card, cardView, width, height);
			}
			break;
		case CardType.UI_STYLE_MIDDLE:
			width = getMiddleWidth();
			height = getMiddleHeight();
			if (width <= 0 || height <= 0) {
				break;
			}
			addMiddleCard(card, cardView, width, height);
			break;
		case CardType.UI_STYLE_LARGE:
			width = getLargeWidth();
			height = width;
			if (width <= 0 || height <= 0) {
				break;
			}
			addLargeCard(card, cardView, width, height);
			break;
		case CardType.UI_STYLE_LARGE_WEB:
			width = getLargeWidth();
			height = width;
			if (width <= 0 || height <= 0) {
				break;
			}
			addLargeWebCard(card, cardView, width, height);
			break;
		default:
			break;
		}
	}

	/**
	 * Builds mCardLayout as this view's only child and makes this view its drag listener; the
	 * margin and the card list exist before any card can be added.
	 */
	private void init(Context context) {
		isDeleteState = false;
		mContext = context;
		EUExUtil.init(context);
		mResources = context.getResources();
		mDisplayMetrics = mResources.getDisplayMetrics();
		mLargeMargin = (int) (Constants.LARGE_MARGIN * mDisplayMetrics.density / 1.5);
		mCards = new ArrayList<Card>();
		mCardLayout = new MyLayout(context);
		mCardLayout.setLargeMargin(mLargeMargin);
		mCardLayout.setDragObjectListener(this);
		addView(mCardLayout);
	}

	/**
	 * Four small tiles and five gaps fill the width. Example: mWidth 1080 and mLargeMargin 20 give
	 * (1080 - 100) / 4 = 245.
	 */
	private int getSmallWidth() {
		return (mWidth - mLargeMargin * 5) / 4;
	}

	private int getMiddleHeight() {
		return getSmallWidth();
	}

	private int getMiddleWidth() {
		return getLargeWidth();
	}

	/**
	 * Two large tiles and three gaps fill the width. With the same numbers, (1080 - 60) / 2 = 510,
	 * which equals 245 + 20 + 245, so a large tile spans two small columns.
	 */
	private int getLargeWidth() {
		return (mWidth - mLargeMargin * 3) / 2;
	}

	private void addSmallCard(Card card, ViewGroup cardView, int width,
			int height) {
		// Only left and top of the slot are used; a saved CardRect overrides them, and it also
		// sets the size, since lp's width and height are copied from cardRect below.
		Rect smallRect = findTopSmallRect(cardView);
		int left = smallRect.left;
		int top = smallRect.top;
		CardRect cardRect = getViewCardRect(card, left, top, width, height);
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(width, height);
		lp.leftMargin = cardRect.getLeft();
		lp.topMargin = cardRect.getTop();
		lp.width = cardRect.getWidth();
		lp.height = cardRect.getHeight();
		int template = card.getTemplate();
		View v = ViewFactory.createSmallCardView(template, card,lp);
		if (v != null) {
			cardView.addView(v);
			setDeleteListener(card, v);
			// Records the child index the view was given when it was added.
			int index = cardView.indexOfChild(v);
			card.setCardIndex(index);
			// The layout's tag is set to the id of the first card placed into it and kept after
			// that.
			if(cardView.getTag()==null){
				cardView.setTag(card.getCardId());
			}
		}
	}

	private void addMiddleCard(Card card, ViewGroup cardView, int width,
			int height) {
		addMiddleCard(card, cardView, width, height, false);
	}

	private void addLargeCard(Card card, ViewGroup cardView, int width,
			int height) {
		addMiddleCard(card, cardView, width, height, true);
	}

	/**
	 * Shared by middle and large tiles, which both take the highest free half-width slot. Unlike
	 * addSmallCard, only the margins come from cardRect, so a saved position is used while lp
	 * keeps the width and height computed here.
	 */
	private void addMiddleCard(Card card, ViewGroup cardView, int width,
			int height, boolean isLargeView) {
		Rect midRect = findTopLargeRect(cardView);
		int left = midRect.left;
		int top = midRect.top;
		CardRect cardRect = getViewCardRect(card, left, top, width, height);
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(width, height);
		lp.leftMargin = cardRect.getLeft();
		lp.topMargin = cardRect.getTop();
		int template = card.getTemplate();
		View v = null;
		if (isLargeView) {
			v = ViewFactory
					.createLargeCardView(template, card,lp);
		} else {
			v = ViewFactory.createMiddleCardView(template, card,lp);
		}
		if (v != null) {
			v.setLayoutParams(lp);
			ViewFactory.addViewToParent(cardView, v);
			setDeleteListener(card, v);
			int index = cardView.indexOfChild(v);
			card.setCardIndex(index);
			if(cardView.getTag()==null){
				cardView.setTag(card.getCardId());
			}
		}
	}

	/**
	 * Web tiles take the same half-width slot as large tiles, found by findTopLargeRect.
	 */
	private void addLargeWebCard(Card card, MyLayout cardView, int width,
			int height) {
		if (cardView == null) {
			return;
		}
		Rect largeRect = findTopLargeRect(cardView);
		int left = largeRect.left;
		int top = largeRect.top;
		CardRect cardRect = getViewCardRect(card, left, top, width, height);
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(width, height);
		lp.leftMargin = cardRect.getLeft();
		lp.topMargin = cardRect.getTop();
		int template = card.getTemplate();
		View v = ViewFactory.createLargeWebView(template, card, lp);
		if (v != null) {
			cardView.addView(v);
			setDeleteListener(card, v);
			int index = cardView.indexOfChild(v);
			card.setCardIndex(index);
			if(cardView.getTag()==null){
				cardView.setTag(card.getCardId());
			}
		}
	}

	/**
	 * Tracks the next free top of each of the four small columns (t1 to t4, starting at the
	 * margin) and returns the slot at the top of the shortest column; on a tie the leftmost column
	 * wins.
	 */
	private Rect findTopSmallRect(ViewGroup cardView) {
		int t1 = mLargeMargin;
		int t2 = mLargeMargin;
		int t3 = mLargeMargin;
		int t4 = mLargeMargin;
		int childCount = cardView.getChildCount();
		Rect smallRect = new Rect();
		// An empty layout gives the first column at the top margin.
		if (childCount == 0) {
			smallRect.set(mLargeMargin, mLargeMargin, mLargeMargin
					+ getSmallWidth(), mLargeMargin + getSmallWidth());
			return smallRect;
		}
		int smallWidth = getSmallWidth();
		int middleLeft = mWidth / 2;
		for (int i = 0; i < childCount; i++) {
			View view = cardView.getChildAt(i);
			FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) view.getLayoutParams();
			if (lp == null) {
				continue;
			}
			int width = lp.width;
			int left = lp.leftMargin;
			int right = left + lp.width;
			// The gap below a child is included, so a tile placed at this top leaves one margin
			// under the tile above it.
			int bottom = lp.topMargin + lp.height + mLargeMargin;
			// A wider child (middle, large or web) blocks both columns of the half it sits in; the
			// half is chosen by whether its right edge lies left of the centre.
			if (width > smallWidth) {
				if (right < middleLeft) {
					t1 = Math.max(t1, bottom);
					t2 = Math.max(t2, bottom);
				} else {
					t3 = Math.max(t3, bottom);
					t4 = Math.max(t4, bottom);
				}
				continue;
			}
			// Small children are sorted into columns by their edges. Example with width 1080,
			// margin 20 and small width 245: a tile at 20 ends at 265, under 540 - 245 = 295, so
			// it is column one; one at 285 ends at 530, column two; one at 550 ends at 795, under
			// 835, column three; any other is column four.
			if (right < middleLeft - smallWidth) {
				t1 = Math.max(t1, bottom);
			} else if (left >= smallWidth + mLargeMargin && right < middleLeft) {
				t2 = Math.max(t2, bottom);
			} else if (left > middleLeft && right < mWidth - smallWidth) {
				t3 = Math.max(t3, bottom);
			} else {
				t4 = Math.max(t4, bottom);
			}
		}
		int[] tops = { t1, t2, t3, t4 };
		int column = -1;
		int minValue = Integer.MAX_VALUE;
		for (int i = 0; i < tops.length; i++) {
			if (minValue > tops[i]) {
				minValue = tops[i];
				column = i;
			}
		}
		if (minValue < mLargeMargin) {
			minValue = mLargeMargin;
		}
		int columnLeft = 0;
		if (column > -1) {
			// Converts the column index to x: with the numbers above, index 2 starts at 20 + 2 *
			// 265 = 550.
			columnLeft = mLargeMargin + column * (mLargeMargin + smallWidth);
		} else {
			columnLeft = mLargeMargin;
		}
		smallRect.set(columnLeft, minValue, columnLeft + smallWidth, minValue
				+ smallWidth);
		return smallRect;
	}

	/**
	 * Splits children into left and right halves by whether their right edge lies left of mWidth /
	 * 2, tracks each half's lowest bottom plus gap, and returns the slot at the top of the shorter
	 * half, the left one on a tie. Callers read only left and top of the result; its bottom stays
	 * 0.
	 */
	private Rect findTopLargeRect(ViewGroup cardView) {
		int childCount = cardView.getChildCount();
		int l1 = mLargeMargin;
		int l2 = mLargeMargin;
		Rect rect1 = null;
		if (childCount == 0) {
			rect1 = new Rect(l1, l2, 0, 0);
			return rect1;
		}
		for (int i = 0; i < childCount; i++) {
			View v = cardView.getChildAt(i);
			FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) v.getLayoutParams();
			if (lp == null) {
				continue;
			}
			int bottom = lp.topMargin + lp.height + mLargeMargin;
			int right = lp.leftMargin + lp.width;
			if (right < mWidth / 2) {
				if (l1 < bottom) {
					l1 = bottom;
				}
			} else {
				if (l2 < bottom) {
					l2 = bottom;
				}
			}
		}
		int left = mLargeMargin;
		int right = mLargeMargin;
		int top = 0;
		int bottom = 0;
		if (l1 <= l2) {
			left = mLargeMargin;
			top = l1;
		} else {
			// The right half starts one gap past the centre: (1080 + 20) / 2 = 550, the same x as
			// small column three.
			left = (mWidth + mLargeMargin) / 2;
			top = l2;
		}
		right = left + getMiddleWidth();
		rect1 = new Rect();
		rect1.set(left, top, right, bottom);
		return rect1;
	}

	/**
	 * Returns the card's own CardRect, creating and attaching one if missing. A rect marked saved
	 * keeps its stored geometry and the computed slot is not applied; otherwise the slot is
	 * written in, with right and bottom derived from it, e.g. left 20 and width 245 give right
	 * 265.
	 */
	private CardRect getViewCardRect(Card card, int left, int top, int width,
			int height) {
		CardRect cardRect = null;
		if (card == null) {
			cardRect = new CardRect();
		} else {
			cardRect = card.getCardRect();
			if (cardRect == null) {
				cardRect = new CardRect();
				card.setCardRect(cardRect);
			}
		}
		if (!cardRect.isSaved()) {
			cardRect.setLeft(left);
			cardRect.setTop(top);
			cardRect.setWidth(width);
			cardRect.setHeight(height);

			cardRect.setRight(cardRect.getLeft() + width);
			cardRect.setBottom(cardRect.getTop() + height);
		}
		return cardRect;
	}

	/**
	 * 为每个卡片里面的删除按钮注册相应点击事件，删除对应卡片。
	 */
	private void setDeleteListener(final Card card, View cardView) {
		if (card == null || cardView == null) {
			return;
		}
		// A card view may hold either or both delete buttons; both get the same listener, and a
		// button that is not found is skipped.
		int deleteBtnId = EUExUtil.getResIdID("plugin_app_center_delete");
		int leftTopDeleteId = EUExUtil.getResIdID("plugin_app_center_app_delete_button");
		View deleteBtn = cardView.findViewById(deleteBtnId);
		View leftTopDelete = cardView.findViewById(leftTopDeleteId);
		OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isDeleteState) {
					deleteCard(card.getCardId(), true);
				}
			}
		};
		if (deleteBtn != null) {
			deleteBtn.setOnClickListener(listener);
		}
		if (leftTopDelete != null) {
			leftTopDelete.setOnClickListener(listener);
		}
	}

	/**
	 * Removes each child whose Card tag has this id, hands the removed view to
	 * DragObject.deleteRelayout, drops the card from mCards and notifies the listener; the delete
	 * buttons call it with needAnim true.
	 */
	private void deleteCard(String cardId, boolean needAnim) {
		if (mCardLayout == null) {
			return;
		}
		DragObject dragObject = mCardLayout.getDragObject();
		for (int i = 0; i < mCardLayout.getChildCount(); i++) {
			View cardView = mCardLayout.getChildAt(i);
			Object obj = cardView.getTag();
			if (obj == null || !(obj instanceof Card)) {
				continue;
			}
			Card card = (Card) obj;
			String id = card.getCardId();
			if (id.equals(cardId)) {
				mCardLayout.removeView(cardView);
				if (mCardLayout.getChildCount() < 1) {
					View parent = (View) mCardLayout.getParent();
					removeView(parent);
				} else {
					Log.d(TAG, "deleteCard() : has more card");
				}
				dragObject.deleteRelayout(cardView, needAnim);
				removeCard(card);
				if (mMagnetListener != null) {
					mMagnetListener.onCardDelete(card);
				}
			}
		}
	}

	/**
	 * Collects only the top-left delete button of each card, the one setDeleteState shows and
	 * hides; returns null rather than an empty list when there are no children.
	 */
	private List<View> getDeleteViews() {
		if (mCardLayout == null || mCardLayout.getChildCount() < 1) {
			return null;
		}
		List<View> list = new ArrayList<View>();
		int cardCount = mCardLayout.getChildCount();
		int deleteViewId = EUExUtil.getResIdID("plugin_app_center_app_delete_button");
		for (int j = 0; j < cardCount; j++) {
			View cardView = mCardLayout.getChildAt(j);
			View delView = cardView.findViewById(deleteViewId);
			if (delView != null) {
				list.add(delView);
			}
		}
		return list;
	}

	/**
	 * Returns the first child whose Card tag has this id, or null; children with other tags are
	 * passed over.
	 */
	private View findCardViewByCardId(String cardId) {
		if (mCardLayout != null) {
			for (int i = 0, length = mCardLayout.getChildCount(); i < length; i++) {
				View child = mCardLayout.getChildAt(i);
				Object obj = child.getTag();
				if (obj != null && obj instanceof Card) {
					Card c = (Card) obj;
					if (c.getCardId().equals(cardId)) {
						return child;
					}
				}
			}
		}
		return null;
	}

	/**
	 * Sends the link of the image on the flipper's current page when that page is tagged with a
	 * CardImage, otherwise null; without a card or a listener nothing is sent.
	 */
	@Override
	public void onCardOpen(View cardView, Card card) {
		if (card == null || mMagnetListener == null) {
			return;
		}
		String imageLink = null;
		if (cardView != null) {
			ViewFlipper flipper = (ViewFlipper) cardView.findViewById(EUExUtil.getResIdID("plugin_app_center_viewflipper"));
			if (flipper != null) {
				View view = flipper.getCurrentView();
				if (view != null) {
					Object obj = view.getTag();
					if (obj != null && obj instanceof CardImage) {
						CardImage cim = (CardImage) obj;
						imageLink = cim.getImageLink();
					}
				}
			}
		}
		Utils.printInfo(TAG, "startWidget", "link=" + imageLink);
		mMagnetListener.onCardOpen(card, imageLink);
	}

	/**
	 * Forwarded unchanged; the state is logged even when no listener is set.
	 */
	@Override
	public void onDragStateChanged(boolean isDrag) {
		Utils.printInfo(TAG, "onDragStateChanged", "state=" + isDrag);
		if (mMagnetListener!=null) {
			mMagnetListener.onDragStateChanged(isDrag);
		}
		
	}

	/**
	 * A delete-mode change from the layout is applied here, to the flag and the buttons, before
	 * the host is told.
	 */
	@Override
	public void onDeleteStateChanged(boolean isDeleteState) {
		Utils.printInfo(TAG, "onDeleteStateChanged", "state=" + isDeleteState);
		setDeleteState(isDeleteState);
		if (mMagnetListener!= null) {
			mMagnetListener.onDeleteButtonStateChanged(isDeleteState);
		}
	}
	/**
	 * -1 means no listener was there to handle the drop.
	 */
	@Override
	public int addToShortcut(MotionEvent ev,Object obj) {
		if(mMagnetListener!=null){
			return mMagnetListener.addToShortcut(ev,obj);
		}else{
			return -1;
		}
			
	}
//将指定位置卡片的当前位置和大小保存到数据库
	@Override
	public void updateCardToDB(MyLayout parent,int position) {
		// Takes the view's current bounds from getLeft, getTop, getWidth and getHeight rather than
		// its LayoutParams, and derives right and bottom from them.
		if (parent != null) {
			int count = parent.getChildCount();
			// position must be a valid child index. Calls with an out-of-range index do nothing.
			if (count >= 1 && position < count) {
				View cardView = parent.getChildAt(position);
				Object obj = cardView.getTag();
				if (obj != null && obj instanceof Card) {
					Card card = (Card) obj;
					CardRect cardRect = card.getCardRect();
					if (cardRect == null) {
						cardRect = new CardRect();
						card.setCardRect(cardRect);
					}
					cardRect.setLeft(cardView.getLeft());
					cardRect.setTop(cardView.getTop());
					cardRect.setWidth(cardView.getWidth());
					cardRect.setHeight(cardView.getHeight());

					cardRect.setRight(cardRect.getLeft() + cardRect.getWidth());
					cardRect.setBottom(cardRect.getTop() + cardRect.getHeight());
					String opId = card.getOpId();
					String cardId = card.getCardId();
					// A DAO is opened and closed for each save; the row is found by the card's
					// opId and cardId.
					AppCenterDao dao = new AppCenterDao(mContext);
					dao.updateCardRect(opId, cardId, cardRect);
					dao.close();
				}
			}
		}			
		
	}
	

}
