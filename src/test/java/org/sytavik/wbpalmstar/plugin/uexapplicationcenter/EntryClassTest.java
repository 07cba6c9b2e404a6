/*
 * Drives EUExApplicationCenter through its page-facing methods, each taking a string array, on a
 * Robolectric ActivityGroup with an EBrowserView whose widget has a set id and key. A second
 * AppCenterDao on the same activity seeds data before a call and inspects what was stored after
 * it. What the page receives is captured by wrapping System.out: every printed line starting
 * "[page] " goes into `page`, and tests look for callback strings there. Work posted to the main
 * looper is run with idle(), while `until` polls a condition for results that arrive later. One
 * test runs a local HttpServer to serve the store list and a package download, and records the
 * download's headers.
 */
package org.sytavik.wbpalmstar.plugin.uexapplicationcenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityGroup;
import android.os.Build;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.io.PrintStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.sytavik.wbpalmstar.engine.EBrowserView;
import org.sytavik.wbpalmstar.engine.universalex.EUExUtil;
import org.sytavik.wbpalmstar.plugin.uexapplicationcenter.db.AppCenterDao;
import org.sytavik.wbpalmstar.plugin.uexapplicationcenter.model.AppData;
import org.sytavik.wbpalmstar.plugin.uexapplicationcenter.model.Card;
import org.sytavik.wbpalmstar.plugin.uexapplicationcenter.model.CardRect;
import org.sytavik.wbpalmstar.plugin.uexapplicationcenter.model.Tile;
import org.sytavik.wbpalmstar.plugin.uexapplicationcenter.view.MagnetView;
import org.sytavik.wbpalmstar.plugin.uexapplicationcenter.view.ShortcutLayout;
import org.sytavik.wbpalmstar.widgetone.dataservice.WWidgetData;

/** The page's calls through EUExApplicationCenter as the host makes it, and what the page gets. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w720dp-h1280dp")
public class EntryClassTest {
	private static final String OP = "op";
	/**
	 * A Web app with two tiles. storeApp turns the single quotes into double quotes.
	 */
	private static final String APP = "{'appId':'a1','appKey':'k1','appCategory':'Web','pkgUrl':'http://127.0.0.1:1/',"
			+ "'tileList':[{'id':'t1','tilesname':'One'},{'id':'t2','tilesname':'Two'}]}";

	/**
	 * Synchronized because println may run on other threads while a test reads the list. `last`
	 * also locks it while iterating, because iteration is not covered by the wrapper.
	 */
	private final List<String> page = Collections.synchronizedList(new ArrayList<String>());
	private PrintStream console;
	private ActivityGroup activity;
	private EUExApplicationCenter center;
	private AppCenterDao dao;
	private HttpServer server;

	@Before
	public void setUp() {
		console = System.out;
		// Autoflush wrapper around the real console. Captured lines are still echoed there.
		System.setOut(new PrintStream(console, true) {
			@Override
			public void println(String line) {
				if (line != null && line.startsWith("[page] ")) {
					// Strips the seven-character "[page] " prefix.
					page.add(line.substring(7));
				}
				super.println(line);
			}
		});
		activity = Robolectric.buildActivity(ActivityGroup.class).setup().get();
		WWidgetData widget = new WWidgetData();
		widget.m_appId = "wid-9";
		widget.m_appkey = "key-9";
		// The widget id and key set above reappear in the download headers checked in the refresh
		// test.
		center = new EUExApplicationCenter(activity, new EBrowserView(activity, widget));
		dao = new AppCenterDao(activity);
	}

	@After
	public void tearDown() {
		// Restores the console first, so later tests print normally even if closing fails.
		System.setOut(console);
		dao.close();
		if (server != null) {
			server.stop(0);
		}
	}

	@Test
	public void openPlacesPageAndPutsBackSavedCardsAndShortcuts() throws Exception {
		// Seeds t1 at (187,10) sized 167×167, t2 at (10,187) with width 345, and t2 again as the
		// shortcut in slot 3.
		storeApp(APP);
		dao.addCard(card("t1", 0, 187, 10, 167, 167));
		dao.addCard(card("t2", 1, 10, 187, 345, 167));
		Card shortcut = card("t2", 1, 0, 0, 0, 0);
		shortcut.setShortcutIndex(3);
		dao.addShortcut(shortcut);

		open("http://127.0.0.1:1");
		View root = root();
		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) root.getLayoutParams();
		// The size and margins come straight from the open arguments: width 720, height 1000, left
		// 10, top 20.
		assertEquals("720x1000+10+20", lp.width + "x" + lp.height + "+" + lp.leftMargin + "+" + lp.topMargin);
		Map<String, FrameLayout.LayoutParams> cards = cardViews();
		assertEquals(2, cards.size());
		assertEquals("187,10,167", cards.get("t1").leftMargin + "," + cards.get("t1").topMargin + "," + cards.get("t1").width);
		assertEquals("10,187", cards.get("t2").leftMargin + "," + cards.get("t2").topMargin);
		assertEquals("t2", bar().getShortcutCard(3).getCardId());

		// close removes the plugin's root view from the content frame once the looper has run.
		center.close(new String[] { OP });
		idle();
		assertEquals(0, ((ViewGroup) activity.findViewById(android.R.id.content)).getChildCount());
	}

	@Test
	public void cardCallsAddUpdateDeleteAndAnswerTheList() throws Exception {
		storeApp(APP);
		open("http://127.0.0.1:1");
		// An app the page doesn't know adds nothing.
		center.addCard(new String[] { OP, "[{'appId':'a1','cards':[{'id':'t1'},{'id':'t2'}]},"
				+ "{'appId':'zz','cards':[{'id':'t9'}]}]" });
		// Waits for both the callback and the stored count, because the database write may land
		// after the page is told.
		until(() -> page.contains("uexApplicationCenter.onCardAdd(\"op\")") && count(dao.findCard(OP)) == 2);
		assertEquals(2, cardViews().size());

		center.updateCard(new String[] { OP, "t1", "{'title':'Hello','count':4}" });
		center.deleteCard(new String[] { OP, "['t2']" });
		// An empty id list must not remove anything or disturb the pending delete of t2.
		center.deleteCard(new String[] { OP, "[]" });
		until(() -> page.contains("uexApplicationCenter.onCardDelete(\"t2\")") && count(dao.findCard(OP)) == 1);
		// The "count" of the update is stored as the card's notice.
		assertEquals(4, dao.findCard(OP, "t1").getNotice());
		assertTrue(texts(root()).contains("Hello"));

		center.getCardList(new String[] { OP });
		JSONArray cards = new JSONArray(answer("cbGetCardList"));
		assertEquals(1, cards.length());
		JSONObject t1 = cards.getJSONObject(0);
		assertEquals("t1 Hello 4", t1.getString("cardId") + " " + t1.getString("title") + " " + t1.getInt("notice"));
	}

	@Test
	public void shortcutCallsFillCountAndClearTheBar() throws Exception {
		storeApp(APP);
		open("http://127.0.0.1:1");
		ShortcutLayout bar = bar();
		// Adding t1 again at slot 3 is expected to leave it only in slot 1. A slot of -1 adds
		// nothing, and 6 becomes the slot count.
		center.addShortcut(new String[] { OP, "a1", "t1", "1" });
		center.addShortcut(new String[] { OP, "a1", "t1", "3" });
		center.addShortcut(new String[] { OP, "a1", "t2", "-1" });
		center.updateShortcutNum(new String[] { OP, "6" });
		idle();
		assertEquals(6, bar.getShortcutCount());
		assertEquals("t1", bar.getShortcutCard(1).getCardId());
		assertFalse(bar.isCardExist("t2"));
		// An empty slot still returns a Card, one whose cardId is null.
		assertNull(bar.getShortcutCard(3).getCardId());
		until(() -> dao.findShortcut(OP, "t1") != null);
		assertEquals(1, dao.findShortcut(OP, "t1").getShortcutIndex());

		// Entries without an index fill slots 0 and 1 in list order. The result of two entries
		// shows the list replaces the earlier bar, since t1 is gone.
		center.addShortcutList(new String[] { OP, "[{'id':'t2','wgtAppId':'a1','tabName':'Two'},"
				+ "{'id':'s1','wgtAppId':'b','fixed':1}]" });
		center.getShortcutList(new String[] { OP });
		JSONArray shortcuts = new JSONArray(answer("cbGetShortcutList"));
		assertEquals(2, shortcuts.length());
		assertEquals("t2 0 op", shortcuts.getJSONObject(0).getString("cardId") + " "
				+ shortcuts.getJSONObject(0).getInt("shortcutIndex") + " " + shortcuts.getJSONObject(0).getString("opId"));
		assertEquals("s1 1 true", shortcuts.getJSONObject(1).getString("cardId") + " "
				+ shortcuts.getJSONObject(1).getInt("shortcutIndex") + " " + shortcuts.getJSONObject(1).getBoolean("shortcutFixed"));
		until(() -> dao.findShortcut(OP, "s1") != null);

		// Empties the bar at once; the stored shortcuts are removed later, hence the wait.
		center.clearShortcut(new String[] { OP });
		idle();
		assertEquals(0, bar.getShortcutList().size());
		until(() -> dao.findShortcut(OP, "t2") == null);
	}

	@Test
	public void deleteModeWeatherAppsAndClearDatabase() throws Exception {
		storeApp(APP);
		dao.addCard(card("t1", 0, 10, 10, 167, 167));
		open("http://127.0.0.1:1");
		View delete = root().findViewById(EUExUtil.getResIdID("plugin_app_center_app_delete_button"));
		// "true" shows the delete button and "false" hides it as INVISIBLE. The page is told of
		// the change to true.
		center.setDeleteStatus(new String[] { "true" });
		idle();
		assertEquals(View.VISIBLE, delete.getVisibility());
		center.setDeleteStatus(new String[] { "false" });
		idle();
		assertTrue(page.contains("uexApplicationCenter.onDeleteStateChanged(true)"));
		assertEquals(View.INVISIBLE, delete.getVisibility());

		center.updateWeather(new String[] { OP, WEATHER });
		idle();
		assertTrue(texts(root()).contains(CITY));
		// Setting the weather status to "true" hides the city view as GONE.
		center.setWeatherStatus(new String[] { "true" });
		idle();
		assertEquals(View.GONE, root().findViewById(EUExUtil.getResIdID("plugin_app_center_city")).getVisibility());

		// Stored apps come back with the opId added to each app and to each tile.
		center.getAllApps(new String[] { OP });
		JSONObject app = new JSONArray(answer("cbGetAllApps")).getJSONObject(0);
		assertEquals("op a1 Web", app.getString("opId") + " " + app.getString("appId") + " " + app.getString("appCategory"));
		assertEquals("op t1", app.getJSONArray("tileList").getJSONObject(0).getString("opId") + " "
				+ app.getJSONArray("tileList").getJSONObject(0).getString("id"));

		// The three assertions follow at once, with no wait, so the DAO must see the database
		// cleared.
		center.clearDatabase(new String[] { OP });
		assertNull(dao.findAppData(OP));
		assertNull(dao.findCard(OP));
		assertNull(dao.findShortcut(OP));
	}

	@Test
	public void refreshShowsStoreAppsAndDownloadsCarryTheWidgetsVerifyHeaders() throws Exception {
		final Map<String, String> headers = new HashMap<String, String>();
		// Port 0 lets the system pick a free port, and the base URL is built from the one actually
		// bound.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		final String base = "http://127.0.0.1:" + server.getAddress().getPort();
		// The store answers with one widget app whose default-tab tile becomes a card, and whose
		// package URL points back at this server.
		server.createContext("/storeIn/store/searchAppList", exchange -> reply(exchange, ("{'appList':[{'appId':'w1',"
				+ "'appKey':'wk','appCategory':'AppCanWgt','curVersion':'1','pkgUrl':'" + base + "/w1.zip','tileList':"
				+ "[{'appId':'w1','id':'w1c','tilesname':'Wid','defaultTab':true}]}]}").replace('\'', '"')));
		// Records the three request headers of the download, then replies with a body of five
		// bytes; the test then waits for the page callback with -1.
		server.createContext("/w1.zip", exchange -> {
			synchronized (headers) {
				for (String name : new String[] { "appverify", "x-mas-app-id", "varifyApp" }) {
					headers.put(name, exchange.getRequestHeaders().getFirst(name));
				}
			}
			reply(exchange, "short");
		});
		server.start();
		open(base);
		// where world-readable preferences are refused, the token still reads
		activity.getApplicationInfo().targetSdkVersion = Build.VERSION_CODES.N;
		center.refresh(new String[] { OP });
		// A refresh fetches the store list and stores the app, and the page is told loading ended
		// once the card is shown.
		until(() -> page.contains("uexApplicationCenter.onLoadingEnd()") && cardViews().size() == 1);
		assertEquals("w1", dao.findAppData(OP, "w1").getAppId());
		// endRefresh sends a second onLoadingEnd, so the occurrences are counted rather than just
		// found.
		center.endRefresh(new String[0]);
		until(() -> Collections.frequency(page, "uexApplicationCenter.onLoadingEnd()") == 2);

		// Tapping the card of the not-yet-downloaded widget starts the download.
		tap(cardView("w1c"));
		until(() -> page.contains("uexApplicationCenter.onAppDownload(\"w1\",-1)"));
		synchronized (headers) {
			assertEquals("wid-9", headers.get("x-mas-app-id"));
			String verify = headers.get("varifyApp");
			// For a value like "h;123;", split gives ["h","123"], so index 1 is the timestamp the
			// hash was built with.
			String ts = verify.split(";")[1];
			// Both headers carry md5("appId:appKey:ts") of the widget, with and without the "md5="
			// and "ts=" labels.
			assertEquals(md5("wid-9:key-9:" + ts) + ";" + ts + ";", verify);
			assertEquals("md5=" + md5("wid-9:key-9:" + ts) + ";ts=" + ts + ";", headers.get("appverify"));
		}
	}

	private static final String CITY = "Harbourtown";
	private static final String WEATHER = "{'city':'" + CITY + "','temperature':'21','icon':''}";

	private void open(String base) {
		// Arguments: opId, base URL, left 10, top 20, width 720 and height 1000, then two more
		// flags.
		center.open(new String[] { OP, base, "10", "20", "720", "1000", "true", "5" });
		idle();
	}

	/**
	 * The test JSON leaves out the opId and each tile's appId, so they are filled in before
	 * storing.
	 */
	private void storeApp(String json) {
		AppData app = JSON.parseObject(json.replace('\'', '"'), AppData.class);
		app.setOpId(OP);
		for (Tile tile : app.getTileList()) {
			tile.setOpId(OP);
			tile.setAppId(app.getAppId());
		}
		dao.addAppData(app);
	}

	/**
	 * Right and bottom are derived, so card("t1",0,187,10,167,167) gets right 354 and bottom 177.
	 */
	private static Card card(String id, int uiStyle, int left, int top, int width, int height) {
		Card card = new Card();
		card.setOpId(OP);
		card.setAppId("a1");
		card.setCardId(id);
		card.setCardName(id);
		card.setUiStyle(uiStyle);
		CardRect rect = new CardRect();
		rect.setLeft(left);
		rect.setTop(top);
		rect.setWidth(width);
		rect.setHeight(height);
		rect.setRight(left + width);
		rect.setBottom(top + height);
		card.setCardRect(rect);
		return card;
	}

	private View root() {
		// The plugin's root is taken to be the first child of the activity's content frame.
		return ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
	}

	private ShortcutLayout bar() {
		return (ShortcutLayout) root().findViewById(EUExUtil.getResIdID("plugin_app_center_card_shortcut_container"));
	}

	private ViewGroup grid() {
		MagnetView magnet = (MagnetView) root().findViewById(EUExUtil.getResIdID("plugin_app_center_card_magnet"));
		// Card views sit in the first child of the MagnetView.
		return (ViewGroup) magnet.getChildAt(0);
	}

	private View cardView(String id) {
		for (int i = 0; i < grid().getChildCount(); i++) {
			View child = grid().getChildAt(i);
			// Card views are found by the Card held in their tag, since they have no ids of their
			// own.
			if (child.getTag() instanceof Card && id.equals(((Card) child.getTag()).getCardId())) {
				return child;
			}
		}
		return null;
	}

	private Map<String, FrameLayout.LayoutParams> cardViews() {
		Map<String, FrameLayout.LayoutParams> cards = new HashMap<String, FrameLayout.LayoutParams>();
		for (int i = 0; i < grid().getChildCount(); i++) {
			View child = grid().getChildAt(i);
			// Views whose tag is not a Card are skipped; the map is keyed by cardId.
			if (child.getTag() instanceof Card) {
				cards.put(((Card) child.getTag()).getCardId(), (FrameLayout.LayoutParams) child.getLayoutParams());
			}
		}
		return cards;
	}

	/**
	 * Collects the text of every TextView depth-first, each followed by "|", so tests can search
	 * for a string anywhere under the view.
	 */
	private static String texts(View view) {
		if (view instanceof TextView) {
			return ((TextView) view).getText() + "|";
		}
		StringBuilder all = new StringBuilder();
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				all.append(texts(((ViewGroup) view).getChildAt(i)));
			}
		}
		return all.toString();
	}

	/** The argument of the last answer of that name the page got. */
	private String answer(String name) throws Exception {
		String head = "uexApplicationCenter." + name + "(";
		until(() -> last(head) != null);
		String line = last(head);
		// Cuts off the prefix and the closing parenthesis, so
		// "uexApplicationCenter.cbGetCardList([…])" gives "[…]".
		return line.substring(head.length(), line.length() - 1);
	}

	private String last(String head) {
		synchronized (page) {
			// Searches from the end, so the newest answer of that name wins.
			for (int i = page.size() - 1; i >= 0; i--) {
				if (page.get(i).startsWith(head)) {
					return page.get(i);
				}
			}
		}
		return null;
	}

	private void tap(View view) {
		int[] at = new int[2];
		// Taps the centre of the view in window coordinates. Sending down and up through the decor
		// view goes through normal touch dispatch.
		view.getLocationInWindow(at);
		float x = at[0] + view.getWidth() / 2f;
		float y = at[1] + view.getHeight() / 2f;
		long now = SystemClock.uptimeMillis();
		View window = activity.getWindow().getDecorView();
		window.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		window.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
		idle();
	}

	private static int count(List<?> list) {
		// The DAO returns null when nothing is found, and this counts that as 0.
		return list == null ? 0 : list.size();
	}

	private static String md5(String text) throws Exception {
		byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
		// Zero-padded to 32 lower-case hex digits, matching the hash format expected in the
		// headers.
		return String.format("%032x", new BigInteger(1, digest));
	}

	private static void reply(HttpExchange exchange, String body) throws java.io.IOException {
		byte[] bytes = body.getBytes("UTF-8");
		// Sends the exact length first; closing the body then ends the exchange.
		exchange.sendResponseHeaders(200, bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}

	private static void idle() {
		// Runs every task queued on the paused main looper.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void until(Callable<Boolean> condition) throws Exception {
		// Gives up after 10 s with a failed assertion. Between checks it sleeps 20 ms and idles
		// the looper so that results posted from background threads can arrive.
		long end = System.currentTimeMillis() + 10000;
		while (!condition.call()) {
			assertTrue("waited 10 s", System.currentTimeMillis() < end);
			Thread.sleep(20);
			idle();
		}
	}
}
