/*
 * Controls a card home page made of a shortcut bar, a pull-to-refresh area, a magnet card area,
 * two fling containers and a weather area. open inflates the root layout through createView, keeps
 * each child view in a field and registers this controller as the listener of each. Host calls
 * push card and shortcut changes into those views, and reads prefer the lists the views hold,
 * falling back to AppCenterDao when a view is absent or empty. Events from the views come back
 * through the implemented listener methods. Most of them write to the database on a new thread and
 * then forward the event to the CardControllerListener. The view-sync calls do nothing until open
 * has run and again after close.
 */
package org.sytavik.wbpalmstar.plugin.uexapplicationcenter;

import android.annotation.SuppressLint;
import android.app.ActivityGroup;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.sytavik.wbpalmstar.engine.universalex.EUExUtil;
import org.sytavik.wbpalmstar.plugin.uexapplicationcenter.db.AppCenterDao;
import org.sytavik.wbpalmstar.plugin.uexapplicationcenter.model.Card;
import org.sytavik.wbpalmstar.plugin.uexapplicationcenter.model.TabCard;
import org.sytavik.wbpalmstar.plugin.uexapplicationcenter.util.Utils;
import org.sytavik.wbpalmstar.plugin.uexapplicationcenter.view.CardFillLayout;
import org.sytavik.wbpalmstar.plugin.uexapplicationcenter.view.MagnetView;
import org.sytavik.wbpalmstar.plugin.uexapplicationcenter.view.MyRootView;
import org.sytavik.wbpalmstar.plugin.uexapplicationcenter.view.RefreshableView;
import org.sytavik.wbpalmstar.plugin.uexapplicationcenter.view.ShortcutLayout;

/**
 * app卡片布局的控制器，是卡片主页面的主要控制类。
 * 此类的作用有：卡片容器视图的初始化；卡片列表同步到容器视图；卡片的增删；快捷的增删。
 */
@SuppressLint("HandlerLeak")
public class CardViewController implements RefreshableView.RefreshListener,
        ShortcutLayout.ShortcutListener, CardFillLayout.OnFlingEventListener,
        MagnetView.MagnetListener, MyRootView.RootViewListener {

    /**
     * 卡片列表的成员操作—删除
     */
    public static final int OP_DEL = 0;
    /**
     * 卡片列表的成员操作—添加
     */
    public static final int OP_ADD = 1;
    /**
     * 卡片列表的成员操作—更新
     */
    public static final int OP_UPDATE = 2;

    /**
     * Log tag passed to Utils.printInfo by the methods below.
     */
    private static final String TAG = CardViewController.class
            .getSimpleName();

    /**
     * 卡片首页的事件监听器
     *
     * 卡片页面事件监听器,卡片首页的点击，刷新，增加，删除，tab的添加和删除，
     * 应用首页滑动，快捷栏中快捷item的添加和删除，删除状态的更改，
     * 天气显示隐藏状态的更改事件
     */
    public interface CardControllerListener {
        /**
         * 卡片被点击
         *
         * @param card
         *            卡片实例
         * @param link
         *            打开的链接
         */
        void onCardOpen(Card card, String link);

        /**
         * 卡片刷新动作监听
         */
        void onRefresh();

        /**
         * tab请求监听
         *
         * @param op
         *            tab变更类型：OP_ADD-新增；OP_DEL 删除
         * @param tabCardList
         *            卡片列表
         */
        void onCardTab(int op, List<TabCard> tabCardList);

        /**
         * 卡片添加回调
         *
         * @param cardList
         *            卡片列表
         */
        void onCardAdd(List<Card> cardList);

        /**
         * 卡片删除回调
         *
         * @param card
         *            卡片实例
         */
        void onCardDelete(Card card);

        /**
         * 快捷项添加回调
         *
         * @param card
         *            快捷项关联卡片实例
         */
        void onShortcutAdd(Card card);

        /**
         * 快捷项删除回调
         *
         * @param card
         *            快捷项关联卡片实例
         */
        void onShortcutDelete(Card card);

        /**
         * 删除按钮状态变更回调
         *
         * @param enable
         *            删除状态
         */
        void onDeleteStateChanged(boolean enable);

        /**
         * 天气布局隐藏状态更改回调
         *
         * @param state
         *            隐藏状态
         */
        void onWeatherHiddenStateChanged(boolean state);

        /**
         * 滑动事件回调
         *
         * @param direct
         *            方向
         */
        void onFlingEvent(int direct);

        /**
         * 快捷栏添加请求
         *
         * @param opId
         *            操作id
         * @param index
         *            快捷栏中待添加的位置
         */
        void onShortcutWaitAdd(String opId, String index);
    }

    /**
     * Stays null until setCardControllerListener is called, and every forward checks it, so events
     * raised before then are dropped. Most forwards run on a new background thread, so the
     * listener must accept calls off the UI thread.
     */
    private CardControllerListener mCardControllerListener = null;

    /**
     * Used to build each AppCenterDao and cast to ActivityGroup in updateCards, so it must be an
     * ActivityGroup when updateCards runs with a magnet view present.
     */
    private Context mContext;
    private LayoutInflater mInflater;

    /**
     * These view fields are assigned in createView and nulled by close, so every method that uses
     * one checks it for null first.
     */
    private MyRootView mRootView;
    private RefreshableView mRefreshableView;
    private ShortcutLayout mShortcutLayout;
    private MagnetView mMagnetView;
    private CardFillLayout mCardContainer;
    private CardFillLayout mEmptyContainer;

    /**
     * Width given to open, kept so addWeatherView can size the weather area to the card page.
     */
    private int mWidth;
    /**
     * Operation id given to open, used where a view callback carries no id of its own (shortcut
     * add request, shortcut delete).
     */
    private String mOpId;

    /**
     * 构造函数
     *
     * @param context
     *            上下文对象
     */
    public CardViewController(Context context) {
        // createView looks up its layout and ids by resource name through EUExUtil, so the context
        // is handed to it before any view is built.
        mContext = context;
        EUExUtil.init(context);
        ViewFactory.init(context);
        if (mInflater == null) {
            mInflater = LayoutInflater.from(context);
        }
    }

    /**
     * 设置卡片的响应监听器
     *
     * @param cardControllerListener
     *            CardControllerListener卡片响应监听器
     */
    public void setCardControllerListener(
            CardControllerListener cardControllerListener) {
        this.mCardControllerListener = cardControllerListener;
    }

    /**
     * 判断卡片cardId 是否存在
     *
     * @param opId
     *            请求的操作id
     * @param cardId
     *            卡片id
     * @return 卡片是否存在
     */
    public boolean isCardExist(String opId, String cardId) {
        // An empty operation id or card id answers false without touching the views or the
        // database.
        if (TextUtils.isEmpty(opId) || TextUtils.isEmpty(cardId)) {
            return false;
        }
        // getCardList reads the magnet view first and the database only when that list is missing
        // or empty, so after close this answer comes from stored rows.
        List<Card> list = getCardList(opId);
        if (list != null && list.size() > 0) {
            int length = list.size();
            for (int i = 0; i < length; i++) {
                Card c = list.get(i);
                if (c != null && (cardId.equals(c.getCardId()))) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * 打开卡片主页面
     *
     * @param x
     *            卡片显示区域的左x坐标
     * @param y
     *            卡片显示区域的上y坐标
     * @param width
     *            宽
     * @param height
     *            高
     * @param opId
     *            显示的操作id
     * @param showShortcut
     *            是否需要快捷显示, true:需要，false：不需要
     * @param gridCount
     *            快捷栏item的数目
     * @return 卡片主页面View
     */
    public View open(int x, int y, int width, int height, String opId,
            boolean showShortcut, int gridCount) {
        // mOpId is set before createView because createView passes it to the shortcut bar.
        mOpId = opId;
        mWidth = width;
        // The returned view is also kept in mRootView, which getRootView and the weather methods
        // read.
        mRootView = createView(x, y, width, height, showShortcut, gridCount);
        return mRootView;
    }

    /**
     * 将需要增加的卡片列表同步到主页面的容器
     *
     * @param opId
     *            操作id
     * @param cards
     *            卡片列表
     */
    public void addCardList(String opId, List<Card> cards) {
        // Passes the list straight to the magnet view; if open has not run there is nothing to add
        // to and the call does nothing.
        if (mMagnetView != null) {
            mMagnetView.addCards(cards);
        }
    }

    /**
     * 将需要删除的卡片列表同步到主页面的容器
     *
     * @param opId
     *            操作id
     * @param cardIds
     *            需要删除的卡片id列表
     * @param needAnim
     *            是否需要动画
     */
    public void deleteCardList(String opId, List<String> cardIds,
            boolean needAnim) {
        if (mMagnetView != null) {
            mMagnetView.deleteCards(cardIds, needAnim);
        }
    }

    /**
     * 将需要更新的卡片列表同步到主页面的容器
     *
     * @param opId
     *            操作id
     * @param cards
     *            需更新的卡片
     */
    public void updateCardList(String opId, List<Card> cards) {
        // 沿用本地卡片的位置和快捷信息，并更新数据库中的卡片
        List<Card> localCards = getCardList(opId);
        // Both local lists are read once before the loop; each may come from a view or from the
        // database, as getCardList and getShortcutList decide.
        List<Card> localShortcuts = getShortcutList(opId);
        AppCenterDao dao = new AppCenterDao(mContext);
        // Each incoming card takes over the local card's index and rect, matched by card id. For
        // example, an incoming card "c1" placed at index 5 locally is written with index 5
        // whatever index it arrived with. A card with no local match keeps its own values.
        int count = cards.size();
        for (int i = 0; i < count; i++) {
            Card cardTemp = cards.get(i);
            if (localCards != null) {
                int lenth = localCards.size();
                for (int j = 0; j < lenth; j++) {
                    Card localCard = localCards.get(j);
                    if (localCard.getCardId().equals(cardTemp.getCardId())) {
                        cardTemp.setCardIndex(localCard.getCardIndex());
                        cardTemp.setCardRect(localCard.getCardRect());
                        break;
                    }
                }
            }
            // The database row is written here, before the shortcut index and fixed flag are
            // copied, so only the card list's position fields reach the stored row. The shortcut
            // fields reach the views below.
            dao.updateCard(cardTemp);
            if (localShortcuts != null) {
                int lenth = localShortcuts.size();
                for (int j = 0; j < lenth; j++) {
                    Card localShortcut = localShortcuts.get(j);
                    if (localShortcut.getCardId().equals(cardTemp.getCardId())) {
                        cardTemp.setShortcutIndex(localShortcut.getShortcutIndex());
                        cardTemp.setShortcutFixed(localShortcut.isShortcutFixed());
                        break;
                    }
                }
            }
        }

        // The DAO is closed before the views are touched; the views receive the same card objects
        // that were just changed.
        dao.close();
        if (mMagnetView != null) {
            mMagnetView.updateCards(cards);
        }

        if (mShortcutLayout != null) {
            mShortcutLayout.updateShortcutList(cards);
        }
    }

    /**
     * 将需要更新的卡片信息同步到主页面的容器，并且修改数据库中的相关信息
     *
     * @param opId
     *            操作id
     * @param cardId
     *            卡片id
     * @param cardJsonData
     *            卡片json字符串
     */
    public void updateCardInfo(String opId, String cardId, String cardJsonData) {
        // The magnet view parses the JSON and returns the changed card, or null. On null neither
        // the shortcut bar nor the database is touched.
        if (mMagnetView != null) {
            Card newCard = mMagnetView.updateCardInfo(cardId, cardJsonData);
            if (newCard != null) {
                // 主动刷新快捷列表
                if (mShortcutLayout != null) {
                    mShortcutLayout.updateShortcutCard(newCard);
                }
                // 修改数据库
                AppCenterDao dao = new AppCenterDao(mContext);
                // The card row and the shortcut row are both updated so the shortcut bar and the
                // card list agree after reload.
                dao.updateCard(newCard);
                dao.updateShortcut(newCard);
                dao.close();
            }
        }
    }

    /**
     * 从快捷栏和主页面的容器中删除指定应用的卡片
     *
     * @param opId
     *            操作id
     * @param appIdList
     *            应用id列表
     */
    public void deleteAppCard(String opId, List<String> appIdList) {

        // 主动刷新快捷栏
        if (mShortcutLayout != null) {
            // Shortcuts are removed by app id before the cards, without animation. This method
            // does not write the database itself.
            mShortcutLayout.deleteShortcutByAppId(appIdList);
        }
        if (mMagnetView != null) {
            mMagnetView.deleteCardsByAppId(appIdList, false);
        }
    }

    /**
     * 设置删除按钮的状态
     *
     * @param state
     *            状态 true-删除模式；false-非删除模式
     */
    public void setDeleteButonStatus(boolean state) {
        // Sets the magnet view's state and reports it to the listener on the calling thread.
        Utils.printInfo(TAG, "setDeleteButonStatus", "state=" + state);
        if (mMagnetView != null) {
            mMagnetView.setDeleteState(state);
        }
        if (mCardControllerListener != null) {
            mCardControllerListener.onDeleteStateChanged(state);
        }
    }

    /**
     * 更新快捷栏显示item数目
     *
     * @param opId
     *            操作id
     * @param gridCount
     *            显示item数目
     */
    public void setShortcutCount(String opId, int gridCount) {
        if (mShortcutLayout != null) {
            mShortcutLayout.setShortcutCount(gridCount);
        }
    }

    /**
     * 添加到快捷栏
     *
     * @param opId
     *            操作id
     * @param card
     *            需要添加的卡片
     * @param position
     *            需要添加到快捷栏的位置
     */
    public void addShortcut(String opId, Card card, int position) {
        // An empty operation id or a negative slot is ignored. Otherwise the slot is stored on the
        // card even when the shortcut bar is absent.
        if (TextUtils.isEmpty(opId) || position < 0) {
            return;
        }
        card.setShortcutIndex(position);
        if (mShortcutLayout != null) {
            mShortcutLayout.addShortcutCard(position, card);
        }
    }

    /**
     * 添加到快捷栏<br>这里不对数据库进行修改，只是更新显示
     *
     * @param opId
     *            操作id
     * @param shortcutList
     *            需要添加到快捷栏的列表
     */
    public void addShortcutList(String opId, List<Card> shortcutList) {
        // Replaces what the bar shows with this list.
        if (mShortcutLayout != null) {
            mShortcutLayout.updateShortcutList(shortcutList);
        }
    }

    /**
     * 清空快捷栏
     *
     * @param opId
     *            操作id
     */
    public void clearShortcut(String opId) {
        if (mShortcutLayout != null) {
            mShortcutLayout.clearShortcutCards();
        }
    }

    /**
     * 从卡片主页面和数据库中获取卡片列表
     *
     * @param opId
     *            获取卡片的操作id
     * @return 卡片列表
     */
    public List<Card> getCardList(String opId) {
        // A non-empty card list held by the magnet view wins. An empty or missing one falls
        // through to the rows stored under opId, which may be null or empty.
        List<Card> list = null;
        if (mMagnetView != null) {
            list = mMagnetView.getCardList();
            if (list != null && list.size() > 0) {
                return list;
            }
        }
        AppCenterDao dao = new AppCenterDao(mContext);
        list = dao.findCard(opId);
        dao.close();
        return list;
    }

    /**
     * 从快捷栏和数据库中获取快捷列表<br>
     * 快捷栏中有数据时优先使用快捷栏中的列表
     *
     * @param opId
     *            获取快捷op的id
     * @return 快捷列表
     */
    public List<Card> getShortcutList(String opId) {
        // Same precedence as getCardList, using the shortcut bar and the stored shortcut rows.
        List<Card> list = null;
        if (mShortcutLayout != null) {
            list = mShortcutLayout.getShortcutList();
            if (list != null && list.size() > 0) {
                return list;
            }
        }
        AppCenterDao dao = new AppCenterDao(mContext);
        list = dao.findShortcut(opId);
        dao.close();
        return list;
    }

    /**
     * 结束刷新
     */
    public void endRefresh() {
        // Ends the refresh started through onRefresh; without this call the refresh view stays in
        // its refreshing state.
        if (mRefreshableView != null) {
            mRefreshableView.finishRefresh();
        }
    }

    /**
     * 关闭卡片主页面<br>
     * 将当前所有子view释放
     */
    public void close() {
        // Only view references are dropped; the listener, mOpId and mWidth are kept, and later
        // list reads fall back to the database.
        mRootView = null;
        mShortcutLayout = null;
        mRefreshableView = null;
        mMagnetView = null;
        mCardContainer = null;
        mEmptyContainer = null;
    }

    /**
     * 获取卡片主页面
     *
     * @return 卡片主页面
     */
    public View getRootView() {
        return mRootView;
    }

    /**
     * 根据卡片列表更新主页面卡片列表
     *
     * @param opId
     *            操作id
     * @param cards
     *            卡片列表
     */
    public void updateCards(final String opId, final List<Card> cards) {
        // A null id or an empty incoming list returns at once, so this method cannot remove every
        // card.
        if (opId == null) {
            return;
        }
        if (cards == null || cards.size() == 0) {
            return;
        }

        // Diffs the incoming cards against the current ids. For example, current A, B, C and
        // incoming B, D give update B, add D, delete A and C.
        if (mMagnetView != null) {
            List<String> idList = getCardIdList(opId);
            if (idList == null) {
                idList = new ArrayList<String>();
            }

            final List<Card> addCardsList = new ArrayList<Card>();
            // This is the same list as idList. Ids found in the loop are removed from it, so what
            // is left afterwards is exactly the set of current cards missing from the input.
            final List<String> deleteCardIds = idList;
            final List<Card> updateCardsList = new ArrayList<Card>();

            int size = cards.size();
            for (int i = 0; i < size; i++) {
                Card card = cards.get(i);
                // Null cards and cards with a null or empty id are skipped, so they are neither
                // added nor updated.
                if (card == null) {
                    continue;
                }
                String cardId = card.getCardId();
                if (cardId == null) {
                    continue;
                }
                if (TextUtils.isEmpty(cardId)) {
                    continue;
                }
                if (Utils.contain(idList, cardId)) {
                    updateCardsList.add(card);
                    idList.remove(cardId);
                } else {
                    addCardsList.add(card);
                }
            }
            ((ActivityGroup) mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The diff is computed on the calling thread and applied on the UI thread.
                    // Deletes run first, without animation, then adds, then updates.
                    deleteCardList(opId, deleteCardIds, false);
                    addCardList(opId, addCardsList);

                    updateCardList(opId, updateCardsList);
                }
            });
        }
    }

    /**
     * 添加天气显示
     *
     * @param opId
     *            操作id
     * @param cityJsonData
     *            天气json字符串
     * @throws JSONException
     *             JSONException
     */
    public void addWeatherView(String opId, String cityJsonData)
            throws JSONException {
        // Needs the root view from open. This controller is registered first so hide events from
        // the weather area reach onWeatherHiddenStateChanged.
        if (mRootView == null) {
            return;
        }
        mRootView.setRootViewListener(this);
        mRootView.addWeatherView(opId, cityJsonData, mWidth);
    }

    /**
     * 设置天气显示状态
     *
     * @param status
     *            天气状态
     */
    public void setWeatherStatus(boolean status) {
        if (mRootView == null) {
            return;
        }
        mRootView.setWeatherStatus(status);
    }

    // 区域初始化
    private MyRootView createView(int x, int y, int width, int height, boolean showShortcut, int gridCount) {
        // Inflated with no parent; the root layout must be a MyRootView, and a null inflation
        // result is returned as null.
        View view = mInflater.inflate(EUExUtil.getResLayoutID("plugin_app_center_card_root"), null);
        if (view != null) {
            // Each child is looked up by resource name and may be missing; every use below checks
            // it for null.
            mShortcutLayout = (ShortcutLayout) view.findViewById(EUExUtil.getResIdID("plugin_app_center_card_shortcut_container"));
            mRefreshableView = (RefreshableView) view.findViewById(EUExUtil.getResIdID("plugin_app_center_card_refresh_root"));
            mMagnetView = (MagnetView) view.findViewById(EUExUtil.getResIdID("plugin_app_center_card_magnet"));

            mCardContainer = (CardFillLayout) view.findViewById(EUExUtil.getResIdID("plugin_app_center_card_area_container"));
            mEmptyContainer = (CardFillLayout) view.findViewById(EUExUtil.getResIdID("plugin_app_center_card_empty_container"));

            if (mShortcutLayout != null) {
                // The shortcut listener is only registered when the bar is shown, so a hidden bar
                // sends no shortcut events here.
                if (showShortcut) {
                    mShortcutLayout.setVisibility(View.VISIBLE);
                    mShortcutLayout.initShortcutView(mOpId, width, height, gridCount);
                    mShortcutLayout.setShortcutListener(this);
                } else {
                    mShortcutLayout.setVisibility(View.GONE);
                }
            }

            if (mRefreshableView != null) {
                mRefreshableView.setRefreshListener(this);
            }

            if (mMagnetView != null) {
                // The magnet view receives the page position and size, so its placement matches
                // the area given to open.
                mMagnetView.initMagnetView(x, y, width, height);
                mMagnetView.setMagnetListener(this);
            }

            if (mCardContainer != null) {
                // Both containers send fling events here; the card and empty areas are also kept
                // in step by onDragStateChanged.
                mCardContainer.setOnFlingEventListener(this);
            }
            if (mEmptyContainer != null) {
                mEmptyContainer.setOnFlingEventListener(this);
            }
        }
        return (MyRootView) view;
    }

    /**
     * 获取所有卡片的cardid列表
     *
     * @param opId
     *            获取列表的操作id
     * @return CardId列表
     */
    private List<String> getCardIdList(String opId) {
        // Returns null rather than an empty list when there are no cards; updateCards replaces
        // that null with an empty list. Null cards are skipped, but their ids are taken as they
        // are, null included.
        List<String> idList = null;
        List<Card> list = getCardList(opId);
        if (list != null && list.size() != 0) {
            idList = new ArrayList<String>();
            int length = list.size();
            for (int i = 0; i < length; i++) {
                Card c = list.get(i);
                if (c != null) {
                    idList.add(c.getCardId());
                }
            }
        }
        return idList;
    }

    /*
     * 自定义刷新事件
     */
    @Override
    public void onRefresh(RefreshableView view) {
        // The listener runs on a new thread. The refresh stays open until the host calls
        // endRefresh.
        new Thread() {
            public void run() {
                if (mCardControllerListener != null) {
                    mCardControllerListener.onRefresh();
                }
            }
        }.start();
    }

    /*
     * 自定义快捷图标点击栏事件
     */
    @Override
    public void onShortcutOpen(final Card card) {
        Utils.printInfo(TAG, "onShortcutOpen");
        // A tapped shortcut is reported as a card open with a null link.
        new Thread() {
            public void run() {
                if (mCardControllerListener != null && card != null) {
                    mCardControllerListener.onCardOpen(card, null);
                }
            }
        }.start();
    }
    @Override
    public void onAddShortcutCard(final int shortcutIndex) {
        Utils.printInfo(TAG, "onAddShortcutCard", "index=" + shortcutIndex);
        // The slot index is sent as a string together with the operation id from open; the host is
        // expected to answer with addShortcut.
        new Thread() {
            public void run() {
                if (mCardControllerListener != null) {
                    mCardControllerListener.onShortcutWaitAdd(
                            mOpId,
                            String.valueOf(shortcutIndex));
                }
            }
        }.start();
    }

    @Override
    public void onFlingEvent(final int direct) {
        Utils.printInfo(TAG, "onFlingEvent", "direction=" + direct);
        // The direction value from the fling container is forwarded unchanged.
        new Thread() {
            public void run() {
                if (mCardControllerListener != null) {
                    mCardControllerListener.onFlingEvent(direct);
                }
            }
        }.start();
    }

    @Override
    public void onCardOpen(final Card card, final String link) {
        // The card is read on the calling thread for logging, so it must not be null here.
        Utils.printInfo(TAG, "onCardOpen", "id=" + card.getCardId());
        new Thread() {
            public void run() {
                if (mCardControllerListener != null) {
                    mCardControllerListener.onCardOpen(card, link);
                }
            }
        }.start();
    }

    @Override
    public void onCardAdd(final List<Card> cards) {
        Utils.printInfo(TAG, "onCardAdd");
        // A null or empty list does no database work and sends no callback.
        if (cards == null || cards.size() == 0) {
            return;
        }
        // Each non-null card is stored and marked shown. Cards with a tab URL are collected as
        // TabCard entries. The DAO is closed before the listener gets the cards and then, only if
        // any were collected, one OP_ADD tab call.
        new Thread() {
            public void run() {
                List<TabCard> list = new ArrayList<TabCard>();
                AppCenterDao dao = new AppCenterDao(mContext);
                int size = cards.size();
                for (int i = 0; i < size; i++) {
                    Card card = cards.get(i);
                    if (card == null) {
                        continue;
                    }
                    dao.addCard(card);
                    dao.updateShowCard(card.getOpId(), card.getCardId(), true);
                    String tabUrl = card.getTabUrl();
                    if (!TextUtils.isEmpty(tabUrl)) {
                        TabCard tab = new TabCard(card.getOpId(),
                                card.getCardId(), tabUrl);
                        list.add(tab);
                    }
                }
                dao.close();
                if (mCardControllerListener != null) {
                    mCardControllerListener.onCardAdd(cards);
                }
                if (mCardControllerListener != null && list.size() > 0) {
                    mCardControllerListener.onCardTab(OP_ADD, list);
                }
            }
        }.start();
    }

    @Override
    public void onCardDelete(final Card card) {
        // The shortcut view is updated on the calling thread. The database delete and the listener
        // calls run on the new thread.
        if (card != null) {
            if (mShortcutLayout != null && mShortcutLayout.isCardExist(card)) {
                // 删除快捷栏数据
                mShortcutLayout.deleteShortcutCard(card);
            }
            new Thread() {
                public void run() {
                    AppCenterDao dao = new AppCenterDao(mContext);
                    // The card row is removed and the card marked not shown before the listener
                    // hears of the delete.
                    dao.deleteCard(card);
                    dao.updateShowCard(card.getOpId(), card.getCardId(), false);
                    dao.close();
                    if (mCardControllerListener != null) {
                        mCardControllerListener.onCardDelete(card);
                    }
                    // 关于tab的删除
                    String tabUrl = card.getTabUrl();
                    if (!TextUtils.isEmpty(tabUrl)) {

                        // A deleted card with a tab URL leads to one OP_DEL call holding a single
                        // TabCard.
                        List<TabCard> list = new ArrayList<TabCard>();
                        TabCard tab = new TabCard(card.getOpId(),
                                card.getCardId(), tabUrl);
                        list.add(tab);
                        if (mCardControllerListener != null) {
                            mCardControllerListener.onCardTab(OP_DEL, list);
                        }
                    }
                }
            }.start();
        }
    }

    @Override
    public void onShortcutAdd(final Card card) {
        if (card != null) {
            Utils.printInfo(TAG, "onShortcutAdd",
                    "index=" + card.getCardId());
            // The shortcut row is stored and marked shown on a new thread, then the listener
            // receives the card.
            new Thread() {
                public void run() {
                    AppCenterDao dao = new AppCenterDao(mContext);
                    dao.addShortcut(card);
                    dao.updateShowShortcut(card.getOpId(), card.getCardId(), true);
                    dao.close();
                    if (mCardControllerListener != null) {
                        mCardControllerListener.onShortcutAdd(card);
                    }
                }
            }.start();
        }
    }

    @Override
    public void onShortcutDelete(final int shortcutIndex) {
        Utils.printInfo(TAG, "onShortcutDelete", "index=" + shortcutIndex);
        new Thread() {
            public void run() {

                AppCenterDao dao = new AppCenterDao(mContext);
                // The card is read by its slot index before the row is removed, because the index
                // is the only key the callback supplies. The later calls need its card id. A slot
                // with no stored row (its add not written yet) has nothing to remove or report.
                Card card = dao.findShortcut(mOpId, shortcutIndex);
                if (card != null) {
                    // Marked not shown, then its row is removed, both keyed by the card id found
                    // above.
                    dao.updateShowShortcut(mOpId, card.getCardId(), false);
                    dao.deleteShortcut(mOpId, card.getCardId());
                }
                dao.close();
                // The listener is told only when a stored shortcut was found, after the DAO is
                // closed.
                if (card != null && mCardControllerListener != null) {
                    mCardControllerListener.onShortcutDelete(card);
                }
            }
        }.start();
    }

    @Override
    public int addToShortcut(MotionEvent event, Object data) {

        // Each rejected case returns -1: no event, no data, no shortcut bar, or data that is not a
        // Card.
        if (event == null) {
            return -1;
        }
        if (data == null) {
            return -1;
        }
        if (mShortcutLayout == null) {
            return -1;
        }
        if (!(data instanceof Card)) {
            return -1;
        }
        Card card = (Card) data;
        Utils.printInfo(TAG, "addToShortcut", "id=" + card.getCardId());

        // Raw coordinates are relative to the screen, so the bar's bounds are compared in screen
        // coordinates too.
        final float x = event.getRawX();
        final float y = event.getRawY();
        // Return a coordinate in the window.
        int[] location = new int[2];
        mShortcutLayout.getLocationInWindow(location);
        // Return a coordinate in the screen, rooted at the top-left of the
        // screen.
        mShortcutLayout.getLocationOnScreen(location);
        int width = mShortcutLayout.getWidth();
        int height = mShortcutLayout.getHeight();

        // Strict comparisons leave the edges out. For example, with the bar at (0, 1700) and 200
        // high, rawY 1800 is inside but rawY 1700 is not. Inside, the bar's own result is
        // returned.
        if (x > location[0] && x < location[0] + width && y > location[1]
                && y < location[1] + height) {

            // 添加到快捷栏中
            return mShortcutLayout.addToShortcut(event, card);
        }
        return -1;
    }

    /**
     * 磁力区拖拽状态监听事件
     * 将拖拽状态同步到卡片容器和空白容器
     */
    @Override
    public void onDragStateChanged(boolean state) {
        // Runs on the calling thread so both containers change drag state together with the magnet
        // view.
        Utils.printInfo(TAG, "onDragStateChanged", "state=" + state);
        if (mCardContainer != null) {
            mCardContainer.setDragState(state);
        }
        if (mEmptyContainer != null) {
            mEmptyContainer.setDragState(state);
        }
    }

    /**
     * 删除状态监听事件
     * 将删除状态通知卡片首页的事件监听器
     */
    @Override
    public void onDeleteButtonStateChanged(boolean state) {
        Utils.printInfo(TAG, "onDeleteButtonStateChanged",
                "state=" + state);
        // Forwarded on the calling thread.
        if (mCardControllerListener != null) {
            mCardControllerListener.onDeleteStateChanged(state);
        }
    }

    /**
     * 天气隐藏状态监听事件
     * 将天气隐藏状态通知卡片首页的事件监听器
     */
    @Override
    public void onWeatherHiddenStateChanged(boolean state) {
        Utils.printInfo(TAG, "onWeatherHiddenStateChanged",
                "state=" + state);
        // Forwarded on the calling thread; only raised once addWeatherView has registered this
        // controller with the root view.
        if (mCardControllerListener != null) {
            mCardControllerListener.onWeatherHiddenStateChanged(state);
        }
    }
}
