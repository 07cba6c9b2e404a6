/*
 * Connects a page's script to one AppCenterManager. The constructor records the widget's app id
 * and key in static fields and through GetAppIdAndAppKey, creates the manager and registers itself
 * as its listener. Each script call checks its argument count and parses numbers or JSON on the
 * calling thread. Most then hand the manager work on the UI thread; refresh runs on a new thread,
 * and clearDatabase and endRefresh call the manager directly. Listener events and the get* answers
 * both leave through sendToPage, which builds a javascript: URL and loads it into the page's web
 * view on the UI thread.
 */
package org.sytavik.wbpalmstar.plugin.uexapplicationcenter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.sytavik.wbpalmstar.engine.EBrowserView;
import org.sytavik.wbpalmstar.plugin.uexapplicationcenter.download.GetAppIdAndAppKey;
import org.sytavik.wbpalmstar.plugin.uexapplicationcenter.download.HttpHeader;
import org.sytavik.wbpalmstar.plugin.uexapplicationcenter.model.Card;
import org.sytavik.wbpalmstar.plugin.uexapplicationcenter.model.TabCard;
import org.sytavik.wbpalmstar.plugin.uexapplicationcenter.util.JsonParser;
import org.sytavik.wbpalmstar.plugin.uexapplicationcenter.util.SortUtil;
import org.sytavik.wbpalmstar.plugin.uexapplicationcenter.util.Utils;
import org.sytavik.wbpalmstar.widgetone.dataservice.WWidgetData;

/**
 * The entry class the host engine creates for a page. Each public method taking String[] is a
 * call of the page's script; the manager's events go back to the page as script lines
 * uexApplicationCenter.name(args), each argument written as JSON.
 */
public class EUExApplicationCenter implements AppCenterManager.InfoManagerListener {

	private static final String TAG = EUExApplicationCenter.class.getSimpleName();
	/**
	 * Prefix of every script sent; sendToPage("onCardAdd", "\"home\"") yields
	 * javascript:uexApplicationCenter.onCardAdd("home").
	 */
	private static final String SCRIPT_HEAD = "javascript:uexApplicationCenter.";

	/** The widget's app id and key, read by the download headers. */
	public static String appId;
	/**
	 * These are static, so every instance shares them and the most recently constructed one sets
	 * the values the download headers read.
	 */
	public static String key;

	private Activity mActivity;
	private EBrowserView mBrwView;
	private AppCenterManager mManager;

	public EUExApplicationCenter(Context context, EBrowserView view) {
		// The context must be an Activity; any other context fails this cast with a
		// ClassCastException.
		mActivity = (Activity) context;
		mBrwView = view;
		WWidgetData widgetData = HttpHeader.getWidgetData(view);
		appId = widgetData.m_appId;
		key = widgetData.m_appkey;
		GetAppIdAndAppKey.setIdOrKey(context, appId, GetAppIdAndAppKey.APPID);
		GetAppIdAndAppKey.setIdOrKey(context, key, GetAppIdAndAppKey.APPKEY);
		// The listener is set in the constructor, before any script call can start work that
		// reports events.
		mManager = new AppCenterManager(context);
		mManager.setInfoManagerListener(this);
	}

	/**
	 * params: opId, baseUrl, x, y, width, height, showShortcut, shortcutCount
	 */
	public void open(String[] params) {
		// Calls with fewer than eight arguments are dropped silently.
		if (params == null || params.length < 8) {
			return;
		}
		final String opId = params[0];
		final String baseUrl = params[1];
		final int x, y, width, height, count;
		try {
			x = Integer.parseInt(params[2]);
			y = Integer.parseInt(params[3]);
			width = Integer.parseInt(params[4]);
			height = Integer.parseInt(params[5]);
			// params[6] is skipped here because it is a flag, not a number; any one bad number
			// drops the whole call after printing its stack trace.
			count = Integer.parseInt(params[7]);
		} catch (NumberFormatException e) {
			e.printStackTrace();
			return;
		}
		final boolean showShortcut = toBoolean(params[6]);
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The order inside the runnable matters: the manager's data for the opId is
				// initialised, the view is built, the view is attached, and only then are the
				// lists filled.
				mManager.initData(opId, baseUrl);
				View view = mManager.open(opId, x, y, width, height,
						showShortcut, count);
				// A null view means nothing is attached and neither list is filled.
				if (view == null) {
					return;
				}
				// The margins place the view at (x, y) inside the content frame; open with 0, 0,
				// 720, 1280 on a 720x1280 screen covers it fully.
				FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(width, height);
				lp.leftMargin = x;
				lp.topMargin = y;
				mActivity.addContentView(view, lp);
				// The view is still empty here, so both lists come from the database.
				mManager.addCardList(opId, SortUtil.sortCards(mManager.getCardList(opId)));
				mManager.addShortcutList(opId,
						SortUtil.sortShortcut(mManager.getShortcutList(opId)));
			}
		});
	}

	/**
	 * params: opId
	 */
	public void close(String[] params) {
		if (params == null || params.length < 1) {
			return;
		}
		final String opId = params[0];
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The root view is detached from its parent before the manager closes the opId, so
				// the window no longer shows it.
				View view = mManager.getRootView(opId);
				if (view != null && view.getParent() instanceof ViewGroup) {
					((ViewGroup) view.getParent()).removeView(view);
				}
				mManager.close(opId);
			}
		});
	}

	/**
	 * params: opId. The store is asked off the main thread; onLoadingEnd follows.
	 */
	public void refresh(String[] params) {
		if (params == null || params.length < 1) {
			return;
		}
		final String opId = params[0];
		// Each call starts its own thread, so two refreshes of one opId run concurrently.
		new Thread() {
			public void run() {
				mManager.refreshApps(opId);
			}
		}.start();
	}

	public void endRefresh(String[] params) {
		// This call ignores params and needs none.
		mManager.endRefresh();
	}

	/**
	 * params: opId, json: [{"appId":..., "cards":[{"id":...}, ...]}, ...]
	 */
	public void addCard(String[] params) {
		if (params == null || params.length < 2) {
			return;
		}
		final String opId = params[0];
		// The JSON is parsed on the calling thread; only the add is posted to the UI thread.
		final List<Card> cards = mManager.parserCardList(opId, params[1]);
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mManager.addCardList(opId, cards);
			}
		});
	}

	/**
	 * params: opId, json array of card ids
	 */
	public void deleteCard(String[] params) {
		if (params == null || params.length < 2) {
			return;
		}
		final String opId = params[0];
		// The card ids are parsed before posting, so the runnable gets a finished list.
		final List<String> ids = JsonParser.getCardIds(params[1]);
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mManager.deleteCard(opId, ids);
			}
		});
	}

	/**
	 * params: opId, cardId, json of the card's info
	 */
	public void updateCard(final String[] params) {
		if (params == null || params.length < 3) {
			return;
		}
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The three strings are passed on unchanged, in the order opId, cardId, info JSON.
				mManager.updateCard(params[0], params[1], params[2]);
			}
		});
	}

	/**
	 * params: opId, count
	 */
	public void updateShortcutNum(String[] params) {
		if (params == null || params.length < 2) {
			return;
		}
		final String opId = params[0];
		final int count;
		try {
			// A count that isn't a number drops the call before anything is posted.
			count = Integer.parseInt(params[1]);
		} catch (NumberFormatException e) {
			e.printStackTrace();
			return;
		}
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mManager.updateShortcutNum(opId, count);
			}
		});
	}

	/**
	 * params: opId, appId, cardId, slot
	 */
	public void addShortcut(final String[] params) {
		if (params == null || params.length < 4) {
			return;
		}
		final int pos;
		try {
			// The slot is parsed up front; a bad slot drops the call and nothing is posted.
			pos = Integer.parseInt(params[3]);
		} catch (NumberFormatException e) {
			e.printStackTrace();
			return;
		}
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mManager.addShortcut(params[0], params[1], params[2], pos);
			}
		});
	}

	/**
	 * params: opId, json array of shortcut objects; the i-th goes to slot i.
	 */
	public void addShortcutList(String[] params) {
		if (params == null || params.length < 2) {
			return;
		}
		final String opId = params[0];
		final List<Card> shortcuts = new ArrayList<Card>();
		try {
			JSONArray array = new JSONArray(params[1]);
			// The slot is the array index, and null entries are skipped without renumbering, so
			// [obj, 5, obj] fills slots 0 and 2.
			for (int i = 0; i < array.length(); i++) {
				JSONObject obj = array.optJSONObject(i);
				if (obj == null) {
					continue;
				}
				Card card = JsonParser.parserShortcut(obj.toString());
				if (card != null) {
					card.setOpId(opId);
					card.setShortcutIndex(i);
					shortcuts.add(card);
				}
			}
		} catch (JSONException e) {
			// One malformed array drops the whole call; no partial list is posted.
			e.printStackTrace();
			return;
		}
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mManager.addShortcutList(opId, shortcuts);
			}
		});
	}

	/**
	 * params: opId
	 */
	public void clearShortcut(String[] params) {
		if (params == null || params.length < 1) {
			return;
		}
		final String opId = params[0];
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mManager.clearShortcut(opId);
			}
		});
	}

	/**
	 * params: true or false
	 */
	public void setDeleteStatus(String[] params) {
		if (params == null || params.length < 1) {
			return;
		}
		final boolean status = toBoolean(params[0]);
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mManager.setDeleteStatus(status);
			}
		});
	}

	/**
	 * params: opId, weather json
	 */
	public void updateWeather(final String[] params) {
		if (params == null || params.length < 2) {
			return;
		}
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The script sends opId then JSON, but they are handed to the manager with the
				// JSON first and the opId second.
				mManager.updateWeather(params[1], params[0]);
			}
		});
	}

	/**
	 * params: true or false
	 */
	public void setWeatherStatus(String[] params) {
		if (params == null || params.length < 1) {
			return;
		}
		final boolean status = toBoolean(params[0]);
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mManager.setWeatherStatus(status);
			}
		});
	}

	/**
	 * params: opId
	 */
	public void clearDatabase(String[] params) {
		if (params == null || params.length < 1) {
			return;
		}
		// This call is not posted; it runs on whatever thread the script call arrives on.
		mManager.clearDatabase(params[0]);
	}

	/**
	 * params: opId; answered with cbGetCardList(cards)
	 */
	public void getCardList(String[] params) {
		if (params == null || params.length < 1) {
			return;
		}
		final String opId = params[0];
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// fastjson serialises the card list exactly as the manager returns it.
				sendToPage("cbGetCardList", JSON.toJSONString(mManager.getCardList(opId)));
			}
		});
	}

	/**
	 * params: opId; answered with cbGetShortcutList(cards)
	 */
	public void getShortcutList(String[] params) {
		if (params == null || params.length < 1) {
			return;
		}
		final String opId = params[0];
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				sendToPage("cbGetShortcutList",
						JSON.toJSONString(mManager.getShortcutList(opId)));
			}
		});
	}

	/**
	 * params: opId; answered with cbGetAllApps(apps), each app object carrying the opId
	 */
	public void getAllApps(String[] params) {
		if (params == null || params.length < 1) {
			return;
		}
		final String opId = params[0];
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// No apps give null rather than an empty array.
				JSONArray apps = JsonParser.appList2JsonArray(mManager.getAllApps(opId));
				// A null array from the parser becomes "[]", so the page always receives an array.
				String json = apps != null ? apps.toString() : "[]";
				sendToPage("cbGetAllApps", JsonParser.makeJsonByOpId(opId, json));
			}
		});
	}

	@Override
	public void onWidgetStart(String appId, String wgtPath, String appKey,
			String cardId, String startPage, String action) {
		// Strings are quoted and escaped as JSON literals, so quotes or backslashes in ids or
		// paths can't break the script.
		sendToPage("onWidgetStart", quote(appId), quote(wgtPath), quote(appKey),
				quote(cardId), quote(startPage), quote(action));
	}

	@Override
	public void onWidgetClose(String appId) {
		sendToPage("onWidgetClose", quote(appId));
	}

	@Override
	public void onNativeStart(String appId, String pkgName, String appKey,
			String cardId, String startPage) {
		sendToPage("onNativeStart", quote(appId), quote(pkgName), quote(appKey),
				quote(cardId), quote(startPage));
	}

	@Override
	public void onWapStart(String appId, String pkgUrl) {
		sendToPage("onWapStart", quote(appId), quote(pkgUrl));
	}

	@Override
	public void onAppDownload(String appId, int curProgress) {
		// Numbers and booleans go out unquoted, so the page receives them as JSON numbers and
		// booleans.
		sendToPage("onAppDownload", quote(appId), String.valueOf(curProgress));
	}

	@Override
	public void onCardDelete(String cardId) {
		sendToPage("onCardDelete", quote(cardId));
	}

	@Override
	public void onCardAdd(String opId) {
		sendToPage("onCardAdd", quote(opId));
	}

	@Override
	public void onLoadingEnd() {
		sendToPage("onLoadingEnd");
	}

	@Override
	public void onTabCardsOp(int opCode, List<TabCard> tabCards) {
		// The op code goes out as a bare number and the tab cards as a fastjson array.
		sendToPage("onTabCardsOp", String.valueOf(opCode), JSON.toJSONString(tabCards));
	}

	@Override
	public void onDeleteStateChanged(boolean deleteStatus) {
		sendToPage("onDeleteStateChanged", String.valueOf(deleteStatus));
	}

	@Override
	public void onWeatherHiddenStateChanged(boolean weatherStatus) {
		sendToPage("onWeatherHiddenStateChanged", String.valueOf(weatherStatus));
	}

	@Override
	public void onRefresh() {
		sendToPage("onRefresh");
	}

	@Override
	public void onShortcutWaitAdd(String opId, String index) {
		sendToPage("onShortcutWaitAdd", quote(opId), quote(index));
	}

	@Override
	public void onFlingEvent(int orientation) {
		sendToPage("onFlingEvent", String.valueOf(orientation));
	}

	/**
	 * Listener calls come from worker threads, so the script is run on the UI thread.
	 */
	private void sendToPage(String method, String... jsonArgs) {
		// onAppDownload("app1", 40) yields
		// javascript:uexApplicationCenter.onAppDownload("app1",40), and a call with no arguments
		// yields name().
		final String script = SCRIPT_HEAD + method + "(" + TextUtils.join(",", jsonArgs) + ")";
		Utils.printInfo(TAG, "sendToPage", script);
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mBrwView.loadUrl(script);
			}
		});
	}

	private static String quote(String value) {
		// A null value becomes the bare literal null rather than the string "null".
		return value == null ? "null" : JSONObject.quote(value);
	}

	private static boolean toBoolean(String value) {
		// Anything else, including null, "yes" or "0", is false.
		return "true".equalsIgnoreCase(value) || "1".equals(value);
	}
}
