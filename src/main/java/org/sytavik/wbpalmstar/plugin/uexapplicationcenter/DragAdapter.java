/*
 * Backs a grid of fixed shortcut slots, where each list index is a slot and holds one Card. A slot
 * shows its card only when the card's shortcut index equals that position; otherwise it shows a
 * placeholder image. The caller sets the cell width and height before views are built, because
 * icon size and title text size come from them when a view is inflated. exchangeShortcut swaps two
 * slots, saves the new indices through AppCenterDao and refreshes the grid; the add, update and
 * delete methods also replace list entries in place.
 */
package org.sytavik.wbpalmstar.plugin.uexapplicationcenter;

import android.content.Context;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

import org.sytavik.wbpalmstar.engine.universalex.EUExUtil;
import org.sytavik.wbpalmstar.plugin.uexapplicationcenter.db.AppCenterDao;
import org.sytavik.wbpalmstar.plugin.uexapplicationcenter.model.Card;

public class DragAdapter extends BaseAdapter {
    /**
     * Screen density, read once in the constructor and used only to scale the title text.
     */
    private float mDensity = 1.0f;

    private Context mContext;

    private List<Card> mCardList;

    /**
     * A single params instance shared by every cell inflated without params, so setWidth and
     * setHeight change all of those cells at once.
     */
    private AbsListView.LayoutParams mChildLayoutParams;
    /**
     * Both sizes stay 0 until setWidth and setHeight are called; views inflated earlier get 0-size
     * icons, since 0 / 2 = 0.
     */
    private int mHeight;
    private int mWidth;

    public DragAdapter(Context context,List<Card> cardList) {
        super();
        mContext=context;
        mCardList=cardList;
        mChildLayoutParams=new AbsListView.LayoutParams(
                AbsListView.LayoutParams.WRAP_CONTENT,
                AbsListView.LayoutParams.WRAP_CONTENT);
        DisplayMetrics displayMetrics = context.getResources()
                .getDisplayMetrics();
        mDensity = displayMetrics.density;
    }

    public int getCount() {
        return mCardList == null ? 0 : mCardList.size();
    }

    public Card getItem(int position) {
        // Out-of-range positions return null instead of throwing; getCount already returns 0 for a
        // null list.
        if (position < 0 || position >= getCount() || mCardList == null || mCardList.size() == 0) {
            return null;
        }
        return mCardList.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(EUExUtil.getResLayoutID("plugin_app_center_card_shortcut_item"), null);
            viewHolder = new ViewHolder();
            viewHolder.defaultView = (ImageView)convertView.findViewById(EUExUtil.getResIdID("plugin_app_center_default"));
            viewHolder.content = (RelativeLayout)convertView.findViewById(EUExUtil.getResIdID("plugin_app_center_content"));
            viewHolder.icon = (ImageView)convertView.findViewById(EUExUtil.getResIdID("plugin_app_center_icon"));
            viewHolder.title = (TextView)convertView.findViewById(EUExUtil.getResIdID("plugin_app_center_title"));
            viewHolder.notice = (TextView)convertView.findViewById(EUExUtil.getResIdID("plugin_app_center_notice"));
            // The view is inflated with no parent, so its params are normally null and it takes
            // the shared params object.
            AbsListView.LayoutParams layoutParams = (AbsListView.LayoutParams) convertView.getLayoutParams();
            if (layoutParams == null) {
                convertView.setLayoutParams(mChildLayoutParams);
            } else {
                layoutParams.width = mWidth;
                layoutParams.height = mHeight;
            }
            // The icon is a square half the cell width, for example a 180-pixel cell gives a 90 by
            // 90 icon.
            int iconSize = mWidth / 2;
            ViewGroup.LayoutParams params = viewHolder.icon.getLayoutParams();
            if (params == null) {
                params = new ViewGroup.LayoutParams(iconSize, iconSize);
                viewHolder.icon.setLayoutParams(params);
            } else {
                params.width = iconSize;
                params.height = iconSize;
            }
            params = viewHolder.defaultView.getLayoutParams();
            if (params == null) {
                params = new ViewGroup.LayoutParams(iconSize, iconSize);
                viewHolder.defaultView.setLayoutParams(params);
            } else {
                params.width = iconSize;
                params.height = iconSize;
            }
            // Text size is set only when a view is first inflated; recycled views keep the size
            // they were created with.
            viewHolder.title.setTextSize(getTitleSize(mHeight));
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        Card item = getValidCard(position);
        // A missing card or a card whose index points to another slot shows the placeholder, and
        // the content is hidden.
        if (item == null || item.getShortcutIndex() != position) {
            viewHolder.defaultView.setVisibility(View.VISIBLE);
            viewHolder.content.setVisibility(View.INVISIBLE);
        } else {
            viewHolder.defaultView.setVisibility(View.INVISIBLE);
            viewHolder.content.setVisibility(View.VISIBLE);
            String iconPath = item.getIcon();
            if (!TextUtils.isEmpty(iconPath)) {
                ViewFactory.setImageViewData(viewHolder.icon, iconPath);
            }else {
                int bgResId =EUExUtil.getResDrawableID("plugin_app_center_default_bg");
                viewHolder.icon.setImageResource(bgResId);
            }
            String title = item.getTitle();
            // An empty title falls back to the card name.
            if (TextUtils.isEmpty(title)) {
                title = item.getCardName();
            }
            ViewFactory.setText(viewHolder.title, title);
            int notice = item.getNotice();
            // The badge appears only for positive counts; zero or a negative count removes it from
            // layout.
            if (notice > 0) {
                viewHolder.notice.setText(notice + "");
                viewHolder.notice.setVisibility(View.VISIBLE);
            } else {
                viewHolder.notice.setVisibility(View.GONE);
            }
        }
        return convertView;
    }

    class ViewHolder {
        ImageView defaultView;
        RelativeLayout content;
        ImageView icon;
        TextView title;
        TextView notice;
    }

    /**
     * The integer division runs before the density multiply. For example, height 200 at density
     * 2.0 gives 200 / 20 = 10, then 10 × 2 = 20; height 95 at density 1.0 gives 9. The branches
     * cover every density, so the starting value of 3 × density is always replaced.
     */
    private float getTitleSize(int height) {
        float size = 3 * mDensity;
        if (mDensity <= 1.5) {
            size = (height / 10) * mDensity;
        } else if (mDensity <= 2.0) {
            size = (height / 20) * mDensity;
        } else if (mDensity <= 3.0) {
            size = (height / 60) * mDensity;
        } else if (mDensity <= 4.0) {
            size = (height / 86) * mDensity;
        } else {
            size = (height / 85) * mDensity;
        }
        return size;
    }

    /**
     * A card counts as valid only when its stored shortcut index matches the slot it sits in.
     */
    public Card getValidCard(int position) {
        Card card = getItem(position);
        if (card != null && card.getShortcutIndex() == position) {
            return card;
        }
        return null;
    }

    public void setWidth(int width) {
        this.mWidth = width;
        mChildLayoutParams.width = width;
    }

    public int getWidth() {
        return mWidth;
    }

    public void setHeight(int height) {
        mHeight = height;
        mChildLayoutParams.height = height;
    }

    public int getHeight() {
        return mHeight;
    }

    public List<Card> getCardList() {
        return mCardList;
    }

    public void setCardList(List<Card> cards) {
        mCardList = cards;
    }

    /**
     * A null card is ignored; other cards are appended without setting an index and without
     * refreshing the grid.
     */
    public void addItem(Card card) {
        if (card != null) {
            mCardList.add(card);
        }
    }

    public void updateShortcut(Card card) {
        if (card != null) {
            // The card replaces whatever sits at its own shortcut index, so that index must
            // already be a valid list position.
            mCardList.set(card.getShortcutIndex(), card);
            notifyDataSetChanged();
        }
    }

    public void addShortcut(int position, Card card) {
        // A position outside the list is silently ignored. Otherwise the card's index is set to
        // the slot first, so getValidCard accepts it.
        if (position >= 0 && position < getCount()) {
            card.setShortcutIndex(position);
            mCardList.set(position, card);
            notifyDataSetChanged();
        }
    }

    public void deleteShortcut(int position) {
        if (position >= 0 && position < getCount()) {
            // The slot is overwritten with a blank Card rather than removed, so the list size and
            // every other slot's position stay the same.
            Card card = new Card();
            mCardList.set(position, card);
            notifyDataSetChanged();
        }
    }

    public boolean contain(Card card) {
        if (card != null) {
            int size = getCount();
            for (int i = 0; i < size; i++) {
                // Cards match by card ID through equals, not by object identity.
                if (card.getCardId().equals(getItem(i).getCardId())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Both cards are read before anything changes. The dragged card always takes dropPostion and
     * is saved. The target card is re-indexed and saved only when its index is not -1, so an empty
     * slot keeps -1. For example, dragging slot 2 onto an empty slot 5 saves the dragged card at
     * 5, and slot 2 then shows the placeholder.
     */
    public void exchangeShortcut(int dragPostion, int dropPostion) {
        Card srcCard = getItem(dragPostion);
        Card dropCard = getItem(dropPostion);
        AppCenterDao dao = new AppCenterDao(mContext);
        srcCard.setShortcutIndex(dropPostion);
        dao.updateShortcut(srcCard);
        if (-1 != dropCard.getShortcutIndex()) {
            dropCard.setShortcutIndex(dragPostion);
            dao.updateShortcut(dropCard);
        }
        dao.close();
        // The list entries are swapped after saving, so each card's list position matches its new
        // stored index before the grid redraws.
        mCardList.set(dragPostion, dropCard);
        mCardList.set(dropPostion, srcCard);
        notifyDataSetChanged();
    }
}
