/*
 * Coordinates an app-center screen. It keeps an in-memory map of app records keyed by app id,
 * loaded from the local database, and turns each app's tiles into Card objects that a
 * CardViewController displays. Most public methods forward to the controller. refreshApps fetches
 * the server app list, splits it against the map into delete, add and update sets, and applies
 * each set to the map, to the database and, through runOnUiThread on the Activity context, to the
 * controller. The controller calls back through CardControllerListener when cards or shortcuts are
 * opened, added or deleted; those callbacks flip tile visibility flags, start downloads, installs
 * or widget launches, and forward events to the InfoManagerListener. initData must run before any
 * method that reads mAppMap, and the Context must be an Activity.
 */
package org.sytavik.wbpalmstar.plugin.uexapplicationcenter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.alibaba.fastjson.JSON;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.sytavik.wbpalmstar.engine.universalex.EUExUtil;
import org.sytavik.wbpalmstar.plugin.uexapplicationcenter.db.AppCenterDao;
import org.sytavik.wbpalmstar.plugin.uexapplicationcenter.download.Downloader;
import org.sytavik.wbpalmstar.plugin.uexapplicationcenter.model.AppData;
import org.sytavik.wbpalmstar.plugin.uexapplicationcenter.model.Card;
import org.sytavik.wbpalmstar.plugin.uexapplicationcenter.model.TabCard;
import org.sytavik.wbpalmstar.plugin.uexapplicationcenter.model.Tile;
import org.sytavik.wbpalmstar.plugin.uexapplicationcenter.model.UpdateApp;
import org.sytavik.wbpalmstar.plugin.uexapplicationcenter.util.FileUtil;
import org.sytavik.wbpalmstar.plugin.uexapplicationcenter.util.JsonParser;
import org.sytavik.wbpalmstar.plugin.uexapplicationcenter.util.NetUtil;
import org.sytavik.wbpalmstar.plugin.uexapplicationcenter.util.Utils;

/**
 * Acts as the controller's listener, so user actions in the card view come back here before any of
 * them reach the InfoManagerListener.
 */
public class AppCenterManager implements CardViewController.CardControllerListener {
	private static final String TAG = AppCenterManager.class.getSimpleName();
	/**
	 * Operator id stored by initData; onCardAdd and onRefresh use it instead of a per-call id.
	 */
	private String mOpId;
	/**
	 * Server prefix that every request URL built here starts with.
	 */
	private String mBaseUrl;
	/**
	 * May stay null; every call to it is guarded.
	 */
	private InfoManagerListener mInfoManagerListener = null;
	private Context mContext = null;
	/**
	 * App id to AppData. It is null until initData runs, and its tiles carry the showCard and
	 * showShortcut flags that the controller callbacks toggle.
	 */
	private Map<String, AppData> mAppMap = null;
	private CardViewController mController;
	/**
	 * Progress dialog that sendmsg opens during downloads.
	 */
	private CustomLoadDialog dialog;

	/**
	 * Callbacks to the host for launches, downloads and view events that this class cannot handle
	 * itself.
	 */
	public interface InfoManagerListener {
		public abstract void onWidgetStart(String appId, String wgtPath, String appKey,
				String cardId, String startPage, String action);

		public abstract void onWidgetClose(String appId);

		public abstract void onNativeStart(String appId, String pkgName, String appKey,
				String cardId, String startPage);

		public abstract void onWapStart(String appId, String pkgUrl);

		/**
		 * The progress is 0 at start, then the downloader's values, -1 on error and 100 when the
		 * file has arrived.
		 */
		public abstract void onAppDownload(String appId, int curProgress);

		public abstract void onCardDelete(String cardId);

		public abstract void onCardAdd(String cardId);

		public abstract void onLoadingEnd();

		public abstract void onTabCardsOp(int opCode, List<TabCard> tabCards);

		public abstract void onDeleteStateChanged(boolean deleteStatus);

		public abstract void onWeatherHiddenStateChanged(boolean weatherStatus);

		public abstract void onRefresh();

		public abstract void onShortcutWaitAdd(String opId, String index);

		public abstract void onFlingEvent(int orientation);
	}

	/**
	 * EUExUtil is initialised before the dialog is built because the dialog's style id is looked
	 * up through it.
	 */
	public AppCenterManager(Context context) {
		mContext = context;
		EUExUtil.init(context);
		mController = new CardViewController(context);
		mController.setCardControllerListener(this);

		dialog = new CustomLoadDialog(mContext,
				EUExUtil.getResStyleID("plugin_appstore_dialog"));
	}

	public void setInfoManagerListener(InfoManagerListener listener) {
		mInfoManagerListener = listener;
	}

	/**
	 * Replaces the whole map with the rows the database holds for opId. Null rows are skipped, and
	 * if two rows share an app id the later one wins. The DAO is closed as soon as the read is
	 * done.
	 */
	public void initData(final String opId, final String baseUrl) {
		mOpId = opId;
		mBaseUrl = baseUrl;
		AppCenterDao appDao = new AppCenterDao(mContext);
		List<AppData> apps = appDao.findAppData(mOpId);
		appDao.close();
		mAppMap = new HashMap<String, AppData>();
		if (apps != null && apps.size() != 0) {
			int size = apps.size();
			for (int i = 0; i < size; i++) {
				AppData app = apps.get(i);
				if (app != null) {
					String appId = app.getAppId();
					mAppMap.put(appId, app);
				}
			}
		}
	}

	/**
	 * Forwards to the controller with opId moved after the geometry arguments. Returns null when
	 * there is no controller.
	 */
	public View open(String opId, int x, int y, int width, int height,
			boolean isShowShortcut, int shortcutCount) {
		Utils.printInfo(TAG, "open", "opId=" + opId + ", x=" + x + ", y=" + y
				+ ", width=" + width + ", height=" + height + ", count="
				+ shortcutCount);
		return mController == null ? null : mController.open(x, y, width,
				height, opId, isShowShortcut, shortcutCount);
	}

	public void addCardList(String opId, List<Card> cardList) {
		if (mController != null) {
			mController.addCardList(opId, cardList);
		}
	}

	public void deleteCard(String opId, List<String> ids) {
		if (mController != null) {
			mController.deleteCardList(opId, ids, false);
		}
	}

	/**
	 * A null id, opId or info is dropped silently, before anything is logged or forwarded.
	 */
	public void updateCard(String opId, String id, String info) {
		if (opId == null || id == null || info == null) {
			return;
		}
		Utils.printInfo(TAG, "updateCard", id + ", info=" + info);
		if (mController != null) {
			mController.updateCardInfo(opId, id, info);
		}
	}

	public void updateShortcutNum(String opId, int count) {
		if (mController != null) {
			mController.setShortcutCount(opId, count);
		}
	}

	/**
	 * Builds the Card from the cached app's tile whose id equals cardId. Nothing is added if pos
	 * is negative, the app is not in the map or no tile matches. mAppMap must already be filled by
	 * initData.
	 */
	public void addShortcut(String opId, String appId, String cardId, int pos) {
		if (opId == null || appId == null || cardId == null || pos < 0) {
			return;
		}
		Card card = null;
		AppData app = mAppMap.get(appId);
		if (app != null) {
			List<Tile> tileList = app.getTileList();
			if (tileList != null && tileList.size() != 0) {
				int size = tileList.size();
				for (int i = 0; i < size; i++) {
					Tile tile = tileList.get(i);
					if (tile != null) {
						if (cardId.equals(tile.getId())) {
							card = createCard(app, tile);
							break;
						}
					}
				}
			}
		}
		if (card != null && mController != null) {
			mController.addShortcut(opId, card, pos);
		}
	}

	public void addShortcutList(String opId, List<Card> shortcutCards) {
		if (mController != null) {
			mController.addShortcutList(opId, shortcutCards);
		}
	}

	public void clearShortcut(String opId) {
		if (mController != null) {
			mController.clearShortcut(opId);
		}
	}

	public void setDeleteStatus(boolean deleteStatus) {
		Utils.printInfo(TAG, "setDeleteStatus", "deleteStatus=" + deleteStatus);
		if (mController != null) {
			mController.setDeleteButonStatus(deleteStatus);
		}
	}

	/**
	 * Returns null, not an empty list, when there is no controller.
	 */
	public List<Card> getCardList(String opId) {
		return mController != null ? mController.getCardList(opId) : null;
	}

	public List<Card> getShortcutList(String opId) {
		return mController != null ? mController.getShortcutList(opId) : null;
	}

	/**
	 * Posted to the UI thread because refreshApps, which calls this, does its network work on the
	 * calling thread. The controller stops its refresh state first, then the host hears
	 * onLoadingEnd.
	 */
	public void endRefresh() {
		((Activity) mContext).runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (mController != null) {
					mController.endRefresh();
				}
				if (mInfoManagerListener != null) {
					mInfoManagerListener.onLoadingEnd();
				}
			}
		});

	}

	/**
	 * Clears the stored app data, cards and shortcuts for opId. mAppMap is left as it is, so the
	 * in-memory view keeps the old apps until initData reloads.
	 */
	public void clearDatabase(String opId) {
		AppCenterDao dao = new AppCenterDao(mContext);
		dao.deleteAppData(opId);
		dao.deleteCard(opId);
		dao.deleteShortcut(opId);
		dao.close();
	}

	public void close(String opId) {
		if (mController != null) {
			mController.close();
		}
	}

	public View getRootView(String opId) {
		return mController != null ? mController.getRootView() : null;
	}

	/**
	 * Collects the map's values, skipping null entries, in HashMap order, which is unspecified.
	 * opId is not used. Returns null when the map is null or empty.
	 */
	public List<AppData> getAllApps(String opId) {
		List<AppData> apps = null;
		if (mAppMap != null && mAppMap.size() > 0) {
			apps = new ArrayList<AppData>();
			Iterator<Map.Entry<String, AppData>> iterator = mAppMap.entrySet()
					.iterator();
			while (iterator.hasNext()) {
				Map.Entry<String, AppData> entry = iterator.next();
				AppData appData = entry.getValue();
				if (appData != null) {
					apps.add(appData);
				}
			}
		}
		return apps;
	}

	/**
	 * Expects a JSON array of objects with an appId and a cards array of objects with an id. Each
	 * id is resolved against the cached app's tiles. Entries with an unknown app, no cards or no
	 * id are skipped. Example: [{"appId":"a","cards":[{"id":"t1"},{"id":"x"}]}], where app a has
	 * tile t1, yields one Card for t1.
	 */
	public List<Card> parserCardList(String opId, String json) {
		if (opId == null || TextUtils.isEmpty(json)) {
			return null;
		}
		List<Card> list = null;
		try {
			// The list is created before parsing, so a JSONException returns the cards collected
			// up to that point instead of null.
			list = new ArrayList<Card>();
			JSONArray array = new JSONArray(json);
			for (int i = 0; i < array.length(); i++) {
				JSONObject obj = array.optJSONObject(i);
				String appId = obj.optString("appId", null);
				if (appId == null) {
					continue;
				}
				AppData app = mAppMap.get(appId);
				if (app == null) {
					continue;
				}
				List<Tile> tileList = app.getTileList();
				JSONArray cards = obj.optJSONArray("cards");
				if (cards == null || tileList == null || tileList.size() == 0) {
					continue;
				}
				for (int j = 0; j < cards.length(); j++) {
					JSONObject cardJson = cards.optJSONObject(j);
					String cardId = cardJson.optString("id", null);
					Log.d("TAG", "cardId: " + cardId);
					if (cardId == null) {
						continue;
					}
					int size = tileList.size();
					for (int k = 0; k < size; k++) {
						Tile tile = tileList.get(k);
						if (cardId.equals(tile.getId())) {
							Card card = createCard(app, tile);
							list.add(card);
							break;
						}
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * Builds the list URL with the stored soft token appended and fetches it synchronously. A
	 * non-empty result is parsed and merged through updateApps.
	 */
	public void refreshApps(String opId) {
		String softToken = getSoftToken();
		String appUrl = "/storeIn/store/searchAppList?iswantTiles=001"
				+ "&softToken=";
		String requestUrl = mBaseUrl + appUrl + softToken;
		// the token is left out of the log
		Log.i("requestUrl", "requestUrl======>>>>>" + mBaseUrl + appUrl);
		String appListData = NetUtil.requestAppListData(requestUrl);

		Log.e(TAG, appListData);

		if (TextUtils.isEmpty(appListData)) {
			Utils.printInfo(TAG, "refreshApps", "error");
		} else {
			Utils.printInfo(TAG, "refreshApps", "appListData=" + appListData);
			List<AppData> appList = JsonParser.parserAppData(appListData);
			if (appList != null && appList.size() > 0) {
				updateApps(opId, appList);
			}
		}
		// Runs on every path, including an empty response or an empty parsed list, so the refresh
		// indicator always ends.
		endRefresh();
	}

	/**
	 * 解析并显示天气组件
	 */
	public void updateWeather(String weatherJsonData, String opId) {
		// A JSONException raised while the controller parses the weather data is logged and
		// swallowed, so no weather view is added and the caller is not told.
		Utils.printInfo(TAG, "updateWeather", "opId=" + opId + ", weather="
				+ weatherJsonData);
		try {
			if (mController != null) {
				mController.addWeatherView(opId, weatherJsonData);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void setWeatherStatus(boolean weatherStatus) {
		Utils.printInfo(TAG, "setWeatherStatus", "weatherStatus="
				+ weatherStatus);
		if (mController != null) {
			mController.setWeatherStatus(weatherStatus);
		}
	}

	/**
	 * Reads softToken from the private "app" preferences. When no token is stored it returns an
	 * empty string, and the URLs built from it then carry no token.
	 */
	public String getSoftToken() {
		SharedPreferences share = mContext.getSharedPreferences("app",
				Context.MODE_PRIVATE);
		String softToken = share.getString("softToken", "");
		return softToken;
	}

	/**
	 * Splits the server list against the cached ids. Example: the map holds a and b and the server
	 * returns b and c. Then c goes to addApps, b goes to updateApps and is removed from appIds,
	 * and the leftover a is deleted. Deletes run first, then adds, then updates.
	 */
	private void updateApps(String opId, List<AppData> apps) {
		if (apps == null || apps.size() == 0) {
			return;
		}
		// getAppListIds returns null for an empty map, so an empty list stands in and every server
		// app counts as new.
		List<String> appIds = getAppListIds(opId);
		if (appIds == null) {
			appIds = new ArrayList<String>();
		}
		List<AppData> addApps = new ArrayList<AppData>();
		List<AppData> updateApps = new ArrayList<AppData>();
		int size = apps.size();
		for (int i = 0; i < size; i++) {
			AppData appData = apps.get(i);
			if (appData != null) {
				// Each server record is given the current opId because the tiles, the cards and
				// the DAO rows built later are all keyed by it.
				appData.setOpId(opId);
				String appId = appData.getAppId();
				if (appId != null) {
					if (!Utils.contain(appIds, appId)) {
						addApps.add(appData);
					} else {
						updateApps.add(appData);
						appIds.remove(appId);
					}
				}
			}
		}
		deleteApps(opId, appIds);
		addApps(opId, addApps);
		updateAppList(opId, updateApps);
	}

	/**
	 * The soft token sits in the URL path here, not in the query. A non-empty reply is mapped onto
	 * UpdateApp with fastjson. An empty reply returns null.
	 */
	private UpdateApp checkUpdate(String appId, String curVersion) {
		String softToken = getSoftToken();
		String requestUrl = mBaseUrl + "/storeIn/store/" + softToken
				+ "/checkUpdate";
		String updateInfo = NetUtil.checkUpdate(requestUrl, appId, curVersion);
		if (!TextUtils.isEmpty(updateInfo)) {
			UpdateApp app = JSON.parseObject(updateInfo, UpdateApp.class);
			return app;
		}
		return null;
	}

	/**
	 * The ids leave the map at once. Card removal is posted to the UI thread, and the database
	 * rows are deleted on the calling thread, which may happen before the posted removal runs.
	 */
	private void deleteApps(final String opId, final List<String> appIds) {
		if (opId == null || appIds == null || appIds.size() == 0
				|| mAppMap == null) {
			return;
		}
		int size = appIds.size();
		for (int i = 0; i < size; i++) {
			String appId = appIds.get(i);
			mAppMap.remove(appId);
		}
		((Activity) mContext).runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (mController != null) {
					mController.deleteAppCard(opId, appIds);
				}
			}
		});
		AppCenterDao appDao = new AppCenterDao(mContext);
		appDao.deleteAppList(opId, appIds);
		appDao.close();

	}

	/**
	 * Stamps opId on every tile and marks default-tab tiles as shown before the apps go into the
	 * map. This is why createCards below builds cards only for those tiles.
	 */
	private void addApps(final String opId, List<AppData> addApps) {
		if (opId == null || addApps == null || addApps.size() == 0) {
			return;
		}
		if (mAppMap == null) {
			mAppMap = new HashMap<String, AppData>();
		}
		int size = addApps.size();
		for (int i = 0; i < size; i++) {
			AppData appData = addApps.get(i);
			if (appData == null) {
				continue;
			}
			String appId = appData.getAppId();
			List<Tile> tileList = appData.getTileList();
			if (tileList != null && tileList.size() != 0) {
				int count = tileList.size();
				for (int j = 0; j < count; j++) {
					Tile tile = tileList.get(j);
					if (tile != null) {
						tile.setOpId(opId);
						if (tile.isDefaultTab()) {
							tile.setShowCard(true);
						}
					}
				}
			}
			mAppMap.put(appId, appData);
		}
		// The result cannot be null here because addApps was checked to be non-empty.
		final List<Card> cardList = createCards(addApps);
		if (cardList.size() != 0) {
			((Activity) mContext).runOnUiThread(new Runnable() {

				@Override
				public void run() {
					mController.addCardList(opId, cardList);
				}
			});
		}
		// The apps are persisted with the tile flags already set above, so a later initData
		// restores the same visible cards.
		AppCenterDao appDao = new AppCenterDao(mContext);
		appDao.addAppDataList(addApps);
		appDao.close();
	}

	/**
	 * Only apps already in the map are merged; ids that are empty or unknown to the map are
	 * skipped.
	 */
	private void updateAppList(String opId, List<AppData> apps) {
		if (opId == null || apps == null || apps.size() == 0
				|| mAppMap == null) {
			return;
		}
		int size = apps.size();
		for (int i = 0; i < size; i++) {
			AppData newApp = apps.get(i);
			if (newApp != null) {
				String appId = newApp.getAppId();
				if (!TextUtils.isEmpty(appId)) {
					AppData oldApp = mAppMap.get(appId);
					if (oldApp != null) {
						updateApp(newApp, oldApp);
					}
				}
			}
		}
	}

	/**
	 * Merges a server record into a cached one. Local download state (version, path, downloaded
	 * flag) carries over so an installed widget stays installed. Tiles are matched by id. Example:
	 * old tiles t1 and t2, new tiles t2 and t3. Then t2 keeps its old show flags and is updated,
	 * t3 is added (shown if it is a default tab), and t1 is deleted.
	 */
	private void updateApp(AppData newApp, AppData oldApp) {
		if (newApp == null || oldApp == null) {
			return;
		}
		if (!newApp.getAppId().equals(oldApp.getAppId())) {
			return;
		}
		final String opId = newApp.getOpId();
		final String appId = newApp.getAppId();
		boolean isDownload = oldApp.isDownlad();
		if (isDownload) {
			String oldVersion = oldApp.getCurVersion();
			String appPath = oldApp.getAppPath();
			newApp.setCurVersion(oldVersion);
			newApp.setDownlad(true);
			newApp.setAppPath(appPath);
		}
		List<Tile> newTileList = newApp.getTileList();
		List<Tile> oldTileList = oldApp.getTileList();
		List<Tile> addTile = new ArrayList<Tile>();
		List<Tile> updateTile = new ArrayList<Tile>();
		if (newTileList != null && newTileList.size() != 0) {
			int count = newTileList.size();
			for (int i = 0; i < count; i++) {
				Tile newTile = newTileList.get(i);
				if (newTile != null) {
					if (newTile.getId() == null) {
						continue;
					}
					newTile.setOpId(opId);
					boolean isOld = false;
					if (oldTileList != null && oldTileList.size() != 0) {
						int size = oldTileList.size();
						for (int j = 0; j < size; j++) {
							Tile oldTile = oldTileList.get(j);
							if (oldTile != null) {
								if (newTile.getId().equals(oldTile.getId())) {
									boolean isShowCard = oldTile.isShowCard();
									boolean isShowShortcut = oldTile
											.isShowShortcut();
									newTile.setShowCard(isShowCard);
									newTile.setShowShortcut(isShowShortcut);
									updateTile.add(newTile);
									// Removing the matched tile from the old list leaves only the
									// tiles the server dropped, which become the delete set. The
									// break is required because the list was just changed.
									oldTileList.remove(oldTile);
									isOld = true;
									break;
								}
							}
						}
					}
					if (!isOld) {
						boolean defaultShow = newTile.isDefaultTab();
						if (defaultShow) {
							newTile.setShowCard(true);
						}
						addTile.add(newTile);
					}
				}
			}
		}
		final List<String> deleteTile = new ArrayList<String>();
		if (oldTileList != null) {
			int size = oldTileList.size();
			for (int i = 0; i < size; i++) {
				Tile tile = oldTileList.get(i);
				if (tile != null) {
					deleteTile.add(tile.getId());
				}
			}
		}
		// The new record replaces the old one in the map before the database and the UI are
		// updated.
		mAppMap.remove(appId);
		mAppMap.put(appId, newApp);
		AppCenterDao appDao = new AppCenterDao(mContext);
		appDao.updateAppData(newApp);
		appDao.addTileList(addTile);
		if (deleteTile != null) {
			int size = deleteTile.size();
			for (int i = 0; i < size; i++) {
				String tileId = deleteTile.get(i);
				appDao.deleteTile(opId, appId, tileId);
			}
		}
		appDao.close();
		// Both lists are built after the database writes, and each is null when its tile list is
		// empty; the posted runnable checks for that.
		final List<Card> addCards = createCardList(newApp, addTile);
		final List<Card> updateCards = createCardList(newApp, updateTile);
		((Activity) mContext).runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (deleteTile != null && deleteTile.size() != 0) {
					mController.deleteCardList(opId, deleteTile, false);
				}
				if (addCards != null && addCards.size() != 0) {
					mController.addCardList(opId, addCards);
				}
				if (updateCards != null && updateCards.size() != 0) {
					mController.updateCardList(opId, updateCards);
				}
			}
		});
	}

	/**
	 * Only tiles whose showCard flag is set become cards. Returns null for a null or empty app
	 * list.
	 */
	private List<Card> createCards(List<AppData> apps) {
		if (apps == null || apps.size() == 0) {
			return null;
		}
		List<Card> cards = new ArrayList<Card>();
		int size = apps.size();
		for (int i = 0; i < size; i++) {
			AppData app = apps.get(i);
			if (app != null) {
				List<Tile> tileList = app.getTileList();
				if (tileList != null && tileList.size() > 0) {
					int count = tileList.size();
					for (int j = 0; j < count; j++) {
						Tile tile = tileList.get(j);
						if (tile != null && tile.isShowCard()) {
							Card card = createCard(app, tile);
							cards.add(card);
						}
					}
				}
			}
		}
		return cards;
	}

	/**
	 * Unlike createCards, this ignores the showCard flag. A null tile adds a null entry, because
	 * createCard returns null for it.
	 */
	private List<Card> createCardList(AppData app, List<Tile> tileList) {
		if (app == null || tileList == null || tileList.size() == 0) {
			return null;
		}
		List<Card> cards = new ArrayList<Card>();
		int size = tileList.size();
		for (int i = 0; i < size; i++) {
			Tile tile = tileList.get(i);
			Card card = createCard(app, tile);
			cards.add(card);
		}
		return cards;
	}

	/**
	 * Tile fields give the card's identity and look; the app key, package URL and current version
	 * come from the app record.
	 */
	private Card createCard(AppData appData, Tile tile) {
		Card card = null;
		if (appData != null && tile != null) {
			card = new Card();
			card.setOpId(tile.getOpId());
			card.setAppId(tile.getAppId());
			card.setCardId(tile.getId());
			card.setCardName(tile.getTilesname());
			card.setIcon(tile.getIcon());
			card.setTemplate(tile.getTemplate());
			card.setUiStyle(tile.getUiStyle());
			card.setStartPage(tile.getStartPage());
			card.setTabUrl(tile.getTabUrl());
			card.setWgtAppKey(appData.getAppKey());
			card.setPkgUrl(appData.getPkgUrl());
			card.setWgtVersion(appData.getCurVersion());
		}
		return card;
	}

	/**
	 * The ids are read from the values, not the keys, and null values are skipped. Returns null
	 * when the map is empty.
	 */
	private List<String> getAppListIds(String opId) {
		List<String> ids = null;
		if (mAppMap != null && mAppMap.size() > 0) {
			ids = new ArrayList<String>();
			Iterator<Map.Entry<String, AppData>> iterator = mAppMap.entrySet()
					.iterator();
			while (iterator.hasNext()) {
				Map.Entry<String, AppData> entry = iterator.next();
				AppData appData = entry.getValue();
				if (appData != null) {
					ids.add(appData.getAppId());
				}
			}
		}
		return ids;
	}

	/**
	 * The save path depends on the category. A widget goes to <downloadDir>/<appId>.zip, the
	 * native categories to <appId>.apk, and any other category keeps the bare directory path.
	 * Example: a widget with id 42 is saved as <downloadDir>/42.zip.
	 */
	private void downloadApp(final AppData app) {
		final String appId = app.getAppId();
		String pkgUrl = app.getPkgUrl();
		final String appCategory = app.getAppCategory();
		String savePath = FileUtil.getDownloadDir() + File.separator;
		if ("AppCanWgt".equals(appCategory)) {
			savePath += (appId + ".zip");
		} else if ("AppCanNative".equals(appCategory)
				|| "Native".equals(appCategory)) {
			savePath += (appId + ".apk");
		}
		Downloader downloader = Downloader.getInstance();
		downloader.download(appId, pkgUrl, savePath,
				new Downloader.DownloaderCallback() {

					@Override
					public void onDownloadStart(String appId) {
						Utils.printInfo(TAG, "downloadApp.onDownloadStart",
								appId);
						if (mInfoManagerListener != null) {
							mInfoManagerListener.onAppDownload(appId, 0);
						}
					}

					@Override
					public void onDownloadProgress(String appId, int progress) {
						if (mInfoManagerListener != null) {
							mInfoManagerListener.onAppDownload(appId, progress);
							// The progress broadcast is sent only when a host listener is set.
							sendmsg(progress);
						}
					}

					@Override
					public void onDownloadError(String appId) {
						Utils.printInfo(TAG, "downloadApp.onDownloadError",
								appId);
						if (mInfoManagerListener != null) {
							mInfoManagerListener.onAppDownload(appId, -1);
						}
					}

					@Override
					public void onDownloadEnd(String appId, String file) {
						if (file != null) {
							Utils.printInfo(TAG, "downloadApp.onDownloadEnd",
									appId + " = " + file);
							if (mInfoManagerListener != null) {
								mInfoManagerListener.onAppDownload(appId, 100);
							}
							// A widget archive is unpacked into the download directory and then
							// removed. The recorded path is <downloadDir>/<appId>, so the widget
							// is found only if the archive unpacks into a folder of that name. The
							// downloaded flag and the path are saved to both the map entry and the
							// database.
							if ("AppCanWgt".equals(appCategory)) {
								FileUtil.getAppDataDir(mContext);
								String outputDirectory = FileUtil
										.getDownloadDir();
								FileUtil.unzip(file, outputDirectory);
								FileUtil.delete(file);
								String appPath = outputDirectory
										+ File.separator + appId;
								app.setDownlad(true);
								app.setAppPath(appPath);
								AppCenterDao appDao = new AppCenterDao(mContext);
								appDao.updateAppDownloadStatus(app.getOpId(),
										appId, true);
								appDao.updateAppPath(app.getOpId(), appId,
										appPath);
								appDao.close();
							} else if ("AppCanNative".equals(appCategory)
									|| "Native".equals(appCategory)) {
								// A native package is handed to the system installer. Its
								// downloaded state is not recorded here; onCardOpen checks whether
								// it is installed.
								FileUtil.installApk(mContext, file);
							}
						}
					}
				});
	}

	/**
	 * Asks the server for an update and acts only when the returned version differs from
	 * curVersion. A patch that needs no confirmation downloads quietly with prompt false. Every
	 * other case builds a dialog whose confirm button closes the running widget and then downloads
	 * with prompt true. A cancel button is added only when confirmation is required.
	 */
	private void updateWidget(final AppData app) {
		final String opId = app.getOpId();
		final String appId = app.getAppId();
		String curVersion = app.getCurVersion();
		final UpdateApp update = checkUpdate(appId, "00.00.0001");
		if (update != null) {
			String newVersion = update.getVersion();
			if (!curVersion.equals(newVersion)) {
				update.setOpId(opId);
				AlertDialog.Builder builder = null;
				if (update.isPatchFile()) {
					if (update.isNeedConfirm()) {
						builder = new AlertDialog.Builder(mContext);
						builder.setMessage(update.getWidgetUpdateHints());
						builder.setTitle("更新提示");
						builder.setPositiveButton("确认",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										if (mInfoManagerListener != null) {
											mInfoManagerListener
													.onWidgetClose(appId);
										}
										updateWidget(update, true);
									}
								});
						if (update.isNeedConfirm()) {
							builder.setNegativeButton("取消",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
										}
									});
						}
					} else {
						updateWidget(update, false);
					}
				} else {
					builder = new AlertDialog.Builder(mContext);
					builder.setMessage(update.getWidgetUpdateHints());
					builder.setTitle("更新提示");
					builder.setPositiveButton("确认",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									if (mInfoManagerListener != null) {
										mInfoManagerListener.onWidgetClose(
												appId);
									}
									updateWidget(update, true);
								}
							});
					if (update.isNeedConfirm()) {
						builder.setNegativeButton("取消",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
									}
								});
					}
				}
				// The builder stays null on the quiet-patch path, so no dialog is shown there. The
				// dialog itself is created and shown on the UI thread.
				if(builder != null){
					final AlertDialog.Builder dialogBuilder = builder;
					((Activity) mContext).runOnUiThread(new Runnable() {
						@Override
						public void run() {
							dialogBuilder.create().show();
						}
					});
				}
				
			}
		}
	}

	/**
	 * prompt decides whether the host receives progress events and whether the progress dialog
	 * appears. The archive is always saved as <appId>.zip.
	 */
	private void updateWidget(UpdateApp update, final boolean prompt) {
		final String version = update.getVersion();
		final String appId = update.getAppId();
		final String pkgUrl = update.getPkgUrl();
		String savePath = FileUtil.getDownloadDir() + File.separator + appId
				+ ".zip";
		Downloader downloader = Downloader.getInstance();
		downloader.download(appId, pkgUrl, savePath,
				new Downloader.DownloaderCallback() {

					@Override
					public void onDownloadStart(String appId) {
						Utils.printInfo(TAG, "updateWidget.onDownloadStart",
								appId);
						if (prompt && mInfoManagerListener != null) {
							mInfoManagerListener.onAppDownload(appId, 0);
						}
					}

					@Override
					public void onDownloadProgress(String appId, int progress) {
						if (prompt && mInfoManagerListener != null) {
							mInfoManagerListener.onAppDownload(appId, progress);
							sendmsg(progress);
						}
					}

					@Override
					public void onDownloadError(String appId) {
						Utils.printInfo(TAG, "updateWidget.onDownloadError",
								appId);
						if (prompt && mInfoManagerListener != null) {
							mInfoManagerListener.onAppDownload(appId, -1);
						}
					}

					@Override
					public void onDownloadEnd(String appId, String file) {
						if (file != null) {
							Utils.printInfo(TAG, "updateWidget.onDownloadEnd",
									appId);
							if (prompt && mInfoManagerListener != null) {
								mInfoManagerListener.onAppDownload(appId, 100);
							}
							FileUtil.getAppDataDir(mContext);
							String outputDirectory = FileUtil.getDownloadDir();
							FileUtil.unzip(file, outputDirectory);
							FileUtil.delete(file);
							// The app must still be in the map when the download ends. Its package
							// URL, version and downloaded flag are updated and the whole record is
							// saved.
							AppData app = mAppMap.get(appId);
							app.setPkgUrl(pkgUrl);
							app.setCurVersion(version);
							app.setDownlad(true);
							AppCenterDao appDao = new AppCenterDao(mContext);
							appDao.updateAppData(app);
							appDao.close();
						}
					}
				});
	}

	/**
	 * Changes only the in-memory tile flag, matched by app id and card id. Nothing is written to
	 * the database here.
	 */
	private void setCardShow(Card card, boolean isShow) {
		if (card != null) {
			String appId = card.getAppId();
			final String cardId = card.getCardId();
			AppData app = mAppMap.get(appId);
			if (app != null) {
				List<Tile> tileList = app.getTileList();
				if (tileList != null && tileList.size() != 0) {
					int count = tileList.size();
					for (int j = 0; j < count; j++) {
						Tile tile = tileList.get(j);
						if (cardId.equals(tile.getId())) {
							tile.setShowCard(isShow);
							break;
						}
					}
				}
			}
		}
	}

	/**
	 * The shortcut counterpart of setCardShow. It toggles showShortcut in memory only.
	 */
	private void setShortcutShow(Card shortcut, boolean isShow) {
		if (shortcut != null) {
			String appId = shortcut.getAppId();
			final String cardId = shortcut.getCardId();
			AppData app = mAppMap.get(appId);
			if (app != null) {
				List<Tile> tileList = app.getTileList();
				if (tileList != null && tileList.size() != 0) {
					int count = tileList.size();
					for (int j = 0; j < count; j++) {
						Tile tile = tileList.get(j);
						if (cardId.equals(tile.getId())) {
							tile.setShowShortcut(isShow);
							break;
						}
					}
				}
			}
		}
	}

	/**
	 * The host is told with the stored mOpId, not the opId carried by the cards.
	 */
	@Override
	public void onCardAdd(List<Card> cards) {
		Utils.printInfo(TAG, "onCardAdd");
		if (cards == null || cards.size() == 0) {
			return;
		}
		int size = cards.size();
		for (int i = 0; i < size; i++) {
			Card card = cards.get(i);
			if (card != null) {
				setCardShow(card, true);
			}
		}
		if (mInfoManagerListener != null) {
			mInfoManagerListener.onCardAdd(mOpId);
		}
	}

	/**
	 * Hides the card's tile. When the DAO reports that the app no longer exists for this opId, the
	 * local copy is removed: a widget's files are deleted and its download state is reset in the
	 * map and the database, while a native app is uninstalled by package name. The host hears
	 * onCardDelete after the DAO is closed.
	 */
	@Override
	public void onCardDelete(Card card) {
		if (card != null) {
			String opId = card.getOpId();
			String appId = card.getAppId();
			final String cardId = card.getCardId();
			Utils.printInfo(TAG, "onCardDelete", "id=" + cardId);
			setCardShow(card, false);
			AppCenterDao dao = new AppCenterDao(mContext);
			if (!dao.hasAppExist(opId, appId)) {
				AppData app = mAppMap.get(appId);
				if (app != null) {
					String appCategory = app.getAppCategory();
					if ("AppCanWgt".equals(appCategory)) {
						String appPath = app.getAppPath();
						app.setDownlad(false);
						app.setAppPath(null);
						dao.updateAppDownloadStatus(opId, appId, false);
						dao.updateAppPath(opId, appId, "");
						FileUtil.delete(appPath);
					} else if ("AppCanNative".equals(appCategory)
							|| "Native".equals(appCategory)) {
						String pkgName = app.getPkgName();
						FileUtil.uninstallApk(mContext, pkgName);
					}
				}
			}
			dao.close();
			if (mInfoManagerListener != null) {
				mInfoManagerListener.onCardDelete(cardId);
			}
		}
	}

	/**
	 * Dispatches on the app's category. A downloaded widget is launched from its stored path and
	 * then checked for updates. A native app is launched if its package is installed. A missing
	 * widget or native app is downloaded instead. Web apps open their package URL, and any other
	 * category is only logged.
	 */
	@Override
	public void onCardOpen(Card card, String action) {
		Utils.printInfo(TAG, "onCardOpen", "id=" + card.getCardId());
		if (card != null) {
			String appId = card.getAppId();
			if (appId == null) {
				return;
			}
			AppData app = mAppMap.get(appId);
			if (app != null) {
				String appCategory = app.getAppCategory();
				if ("AppCanWgt".equals(appCategory)) {
					if (app.isDownlad()) {
						String wgtPath = app.getAppPath();
						String appKey = app.getAppKey();
						String cardId = card.getCardId();
						String startPage = card.getStartPage();
						if (wgtPath != null) {
							if (mInfoManagerListener != null) {
								mInfoManagerListener.onWidgetStart(appId,
										wgtPath, appKey, cardId, startPage,
										action);
							}
						}
						updateWidget(app);
					} else {
						downloadApp(app);
					}
				} else if ("AppCanNative".equals(appCategory)
						|| "Native".equals(appCategory)) {
					String pkgName = app.getPkgName();
					if (FileUtil.isAppInstalled(mContext, pkgName)) {
						String appKey = app.getAppKey();
						String cardId = card.getCardId();
						String startPage = card.getStartPage();
						if (pkgName != null) {
							if (mInfoManagerListener != null) {
								mInfoManagerListener.onNativeStart(appId,
										pkgName, appKey, cardId, startPage);
							}
						}
					} else {
						downloadApp(app);
					}
				} else if ("Web".equals(appCategory)) {
					String pkgUrl = app.getPkgUrl();
					if (mInfoManagerListener != null) {
						mInfoManagerListener.onWapStart(appId, pkgUrl);
					}
				} else {
					Utils.printInfo(TAG, "onCardOpen", "unknown category");
				}
			}
		}
	}

	@Override
	public void onCardTab(int opCode, List<TabCard> cards) {
		Utils.printInfo(TAG, "onCardTab", "opCode=" + opCode);
		if (mInfoManagerListener != null) {
			mInfoManagerListener.onTabCardsOp(opCode, cards);
		}
	}

	@Override
	public void onDeleteStateChanged(boolean status) {
		Utils.printInfo(TAG, "onDeleteStateChanged", "status=" + status);
		if (mInfoManagerListener != null) {
			mInfoManagerListener.onDeleteStateChanged(status);
		}
	}

	@Override
	public void onWeatherHiddenStateChanged(boolean status) {
		Utils.printInfo(TAG, "onWeatherHidde nStateChanged", "status=" + status);
		if (mInfoManagerListener != null) {
			mInfoManagerListener.onWeatherHiddenStateChanged(status);
		}
	}

	/**
	 * refreshApps runs synchronously, so the host's onRefresh fires only after the network call
	 * and the merge have finished.
	 */
	@Override
	public void onRefresh() {
		Utils.printInfo(TAG, "onRefresh");
		refreshApps(mOpId);
		if (mInfoManagerListener != null) {
			mInfoManagerListener.onRefresh();
		}
	}

	@Override
	public void onShortcutWaitAdd(String opId, String index) {
		Utils.printInfo(TAG, "onShortcutWaitAdd", "opId=" + opId + ", index="
				+ index);
		if (mInfoManagerListener != null) {
			mInfoManagerListener.onShortcutWaitAdd(opId, index);
		}
	}

	@Override
	public void onShortcutAdd(Card shortcut) {
		Utils.printInfo(TAG, "onShortcutAdd");
		setShortcutShow(shortcut, true);
	}

	@Override
	public void onShortcutDelete(Card shortcut) {
		Utils.printInfo(TAG, "onShortcutDelete");
		setShortcutShow(shortcut, false);
	}

	@Override
	public void onFlingEvent(int orientation) {
		if (mInfoManagerListener != null) {
			mInfoManagerListener.onFlingEvent(orientation);
		}
	}

	/**
	 * Opens the progress dialog if it is hidden, then sends the value as a broadcast with
	 * CustomLoadDialog.ACTION and the PROGRESS extra.
	 */
	public void sendmsg(int progress) {
		if (dialog != null && !dialog.isShowing()) {
			dialog.show();
		}
		Intent it = new Intent();

		it.setAction(CustomLoadDialog.ACTION);

		it.putExtra(CustomLoadDialog.PROGRESS, progress);

		mContext.sendBroadcast(it);
	}
}
