/*
 * Robolectric tests that drive the card page end to end. Each test builds an ActivityGroup and a
 * new AppCenterManager with a listener proxy that records every call. It opens the page, adds
 * cards and sends JSON updates, then inspects the views by their resource names. The tests cover
 * titles, notices, icons and the calendar layout across templates; updated lines, flights and web
 * content; pictures from a local HTTP server and from a file; and the pixels the charts draw.
 * Native graphics mode is needed because the chart test counts real pixel colours.
 */
package org.sytavik.wbpalmstar.plugin.uexapplicationcenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityGroup;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.sytavik.wbpalmstar.engine.universalex.EUExUtil;
import org.sytavik.wbpalmstar.plugin.uexapplicationcenter.db.AppCenterDao;
import org.sytavik.wbpalmstar.plugin.uexapplicationcenter.model.AppData;
import org.sytavik.wbpalmstar.plugin.uexapplicationcenter.model.Card;
import org.sytavik.wbpalmstar.plugin.uexapplicationcenter.view.MagnetView;

/**
 * Cards of every template, built and updated through AppCenterManager as the page does.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CardTemplatesTest {
	private static final String OP = "op1";
	private ActivityGroup act;
	private AppCenterManager m;
	private View root;
	/**
	 * Synchronized so that calls recorded off the main thread are still seen by the waiting test
	 * thread.
	 */
	private final List<String> calls = Collections.synchronizedList(new ArrayList<String>());

	@Before
	public void setUp() throws Exception {
		// ViewFactory keeps its inflater and image fetcher in statics; each test has a new app.
		ViewFactory.mInflater = null;
		// The image fetcher is private, so it is cleared through reflection.
		Field fetcher = ViewFactory.class.getDeclaredField("mImageFetcher");
		fetcher.setAccessible(true);
		fetcher.set(null, null);
		act = Robolectric.buildActivity(ActivityGroup.class).setup().get();
		m = new AppCenterManager(act);
		// A dynamic proxy records each listener call as its name plus its arguments, for example
		// onWidgetStart[app1, ...], and returns null.
		m.setInfoManagerListener((AppCenterManager.InfoManagerListener) Proxy.newProxyInstance(
				getClass().getClassLoader(), new Class<?>[] { AppCenterManager.InfoManagerListener.class },
				new InvocationHandler() {
					public Object invoke(Object p, Method method, Object[] args) {
						calls.add(method.getName() + Arrays.toString(args));
						return null;
					}
				}));
	}

	private void open(Card... cards) {
		// An address where nothing answers; the icon URLs below use the same one so they never
		// load.
		m.initData(OP, "http://127.0.0.1:1");
		root = m.open(OP, 0, 0, 720, 1200, true, 5);
		m.addCardList(OP, Arrays.asList(cards));
	}

	private static Card card(String id, int uiStyle, int template) {
		Card c = new Card();
		c.setOpId(OP);
		c.setAppId("app1");
		c.setCardId(id);
		c.setCardName("name " + id);
		c.setUiStyle(uiStyle);
		c.setTemplate(template);
		return c;
	}

	/** The card view (tagged with its Card) of that id, or null. */
	private static View cardView(View v, String id) {
		// A depth-first search in which the first view tagged with a Card of that id wins.
		if (v.getTag() instanceof Card && id.equals(((Card) v.getTag()).getCardId())) {
			return v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View found = cardView(((ViewGroup) v).getChildAt(i), id);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/**
	 * An unchecked cast, so a wrong view type shows up as a ClassCastException where the caller
	 * assigns the result.
	 */
	private static <T extends View> T find(View v, String name) {
		return (T) v.findViewById(EUExUtil.getResIdID(name));
	}

	/** The top of v in the card. */
	private static int top(View v, View card) {
		// Adds up getTop along the parent chain until it reaches the card, so v must lie inside
		// card.
		return v == card ? 0 : v.getTop() + top((View) v.getParent(), card);
	}

	private static String text(View v, String name) {
		return ((TextView) find(v, name)).getText().toString();
	}

	private void waitFor(Object what, java.util.concurrent.Callable<Boolean> done) throws Exception {
		// Up to 500 rounds of 20 ms, about 10 s. Each round runs the main looper's pending tasks
		// so that posted results can land.
		for (int i = 0; i < 500 && !done.call(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue("waited for " + what, done.call());
	}

	@Test
	@Config(qualifiers = "xhdpi")
	public void everyTemplateShowsTitleIconNoticeAndContent() {
		// Pairs of uiStyle and template, 26 in all. The index i drives the title, notice and icon
		// choices below.
		int[][] kinds = { { 0, 0 }, { 0, 1 }, { 0, 2 }, { 0, 3 }, { 1, 0 }, { 1, 1 }, { 1, 2 }, { 1, 3 }, { 1, 4 },
				{ 1, 5 }, { 1, 6 }, { 1, 7 }, { 1, 8 }, { 2, 0 }, { 2, 1 }, { 2, 2 }, { 2, 3 }, { 2, 7 }, { 2, 8 },
				{ 2, 10 }, { 2, 11 }, { 2, 12 }, { 2, 13 }, { 2, 14 }, { 2, 15 }, { 3, 0 } };
		List<Card> cards = new ArrayList<Card>();
		for (int i = 0; i < kinds.length; i++) {
			Card c = card(kinds[i][0] + "_" + kinds[i][1], kinds[i][0], kinds[i][1]);
			// Even cards get a title and odd ones get none, so an odd card must show its name
			// instead.
			c.setTitle(i % 2 == 0 ? "title " + i : null);
			// Card 0 has a notice of 0 and is expected to hide it; the other cards show their
			// number.
			c.setNotice(i);
			c.setContent("content " + i);
			// Odd cards have an icon that never loads, even ones none: both show the default.
			c.setIcon(i % 2 == 1 ? "http://127.0.0.1:1/icon" + i + ".png" : "");
			cards.add(c);
		}
		// These four style 2 templates are expected to produce no card view at all, which the end
		// of the test checks.
		for (int template : new int[] { 4, 5, 6, 9 }) {
			cards.add(card("2_" + template, 2, template));
		}
		open(cards.toArray(new Card[0]));
		// Comparing constant states compares the drawable's source, since each getDrawable call
		// returns a new instance.
		Drawable.ConstantState defaultBg = act.getDrawable(EUExUtil.getResDrawableID("plugin_app_center_default_bg"))
				.getConstantState();

		for (int i = 0; i < kinds.length; i++) {
			Card c = cards.get(i);
			View v = cardView(root, c.getCardId());
			assertNotNull(c.getCardId(), v);
			// Every card has a delete button, whatever its template.
			assertNotNull(c.getCardId(), find(v, "plugin_app_center_app_delete_button"));
			// Web cards and pie or line charts are checked only for their main view.
			if (c.getUiStyle() == 3) {
				assertNotNull(find(v, "plugin_uex_info_center_webview"));
				continue;
			}
			if (c.getUiStyle() == 2 && (c.getTemplate() == 2 || c.getTemplate() == 3)) {
				assertNotNull(find(v, c.getTemplate() == 2 ? "plugin_app_center_chart_pie" : "plugin_app_center_chart_line"));
				continue;
			}
			// For i = 1, card 0_1 has no title, so the expected text is "name 0_1".
			String title = i % 2 == 0 ? "title " + i : "name " + c.getCardId();
			assertEquals(c.getCardId(), title, text(v, "plugin_app_center_title"));
			TextView notice = find(v, "plugin_app_center_notice");
			assertEquals(c.getCardId(), i == 0 ? View.GONE : View.VISIBLE, notice.getVisibility());
			if (i > 0) {
				assertEquals(String.valueOf(i), notice.getText().toString());
			}
			TextView content = find(v, "plugin_app_center_content");
			if (content != null) {
				assertEquals("content " + i, content.getText().toString());
			}
			ImageView icon = find(v, "plugin_app_center_icon");
			if (icon == null) {
				icon = find(v, "plugin_app_center_image");
			}
			// Templates 0/1, 0/3 and 1/8 have no icon view. Every other card shows the default
			// background as its icon, because no icon loads.
			boolean iconless = (c.getUiStyle() == 0 && (c.getTemplate() == 1 || c.getTemplate() == 3))
					|| (c.getUiStyle() == 1 && c.getTemplate() == 8);
			assertEquals(c.getCardId(), iconless, icon == null);
			if (icon != null) {
				assertEquals(c.getCardId(), defaultBg, icon.getDrawable().getConstantState());
			}
		}
		// Card 0_1 shows today's date in four parts, compared with the default locale's
		// formatting.
		View calendar = cardView(root, "0_1");
		Date now = new Date();
		assertEquals(new SimpleDateFormat("dd").format(now), text(calendar, "plugin_app_center_day"));
		assertEquals(new SimpleDateFormat("MM").format(now), text(calendar, "plugin_app_center_month"));
		assertEquals(new SimpleDateFormat("yyyy").format(now), text(calendar, "plugin_app_center_year"));
		assertEquals(new SimpleDateFormat("EEEE").format(now), text(calendar, "plugin_app_center_week"));
		// 720 px at xhdpi: a 163 px card, whose four date texts show above its title
		root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(1200, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 720, 1200);
		assertEquals(163, calendar.getHeight());
		int title = top(find(calendar, "plugin_app_center_title"), calendar);
		for (String name : new String[] { "week", "day", "year", "month" }) {
			View date = find(calendar, "plugin_app_center_" + name);
			// Each date text must have a height and must end at or above the top of the title.
			assertTrue(name, date.getHeight() > 0 && top(date, calendar) + date.getHeight() <= title);
		}
		for (int template : new int[] { 4, 5, 6, 9 }) {
			assertNull(cardView(root, "2_" + template));
		}
	}

	@Test
	public void updatedContentFlightsAndHtmlShowAndAreStored() {
		// One small-text card, one flight card and one web card.
		open(card("s", 0, 3), card("f", 2, 10), card("w", 3, 0));
		// count sets the notice, and content fills the flipper's lines.
		m.updateCard(OP, "s", "{\"title\":\"News\",\"count\":3,\"icon\":\"http://127.0.0.1:1/n.png\","
				+ "\"content\":[\"one\",\"two\"]}");
		View s = cardView(root, "s");
		assertEquals("News", text(s, "plugin_app_center_title"));
		assertEquals("3", text(s, "plugin_app_center_notice"));
		ViewFlipper lines = find(s, "plugin_app_center_viewflipper");
		assertEquals(2, lines.getChildCount());
		int lineColor = act.getResources().getColor(
				EUExUtil.getResColorID("plugin_app_center_small_text_scroll_text_color"));
		for (int i = 0; i < 2; i++) {
			TextView line = (TextView) lines.getChildAt(i);
			assertEquals(i == 0 ? "one" : "two", line.getText().toString());
			assertEquals(lineColor, line.getCurrentTextColor());
		}
		// each update shows the card's current lines, once
		m.updateCard(OP, "s", "{\"content\":[\"three\",\"four\"],\"imgs\":[{\"src\":\"i1\"},{\"src\":\"i2\"}]}");
		m.updateCard(OP, "s", "{\"title\":\"x\"}");
		// There are still 2 lines after two more updates. The second update replaced the lines,
		// and the title-only update kept them.
		assertEquals(2, lines.getChildCount());
		assertEquals("four", ((TextView) lines.getChildAt(1)).getText().toString());
		// A new DAO reads back what the updates stored: notice 3, the icon URL, the second
		// update's lines and its images.
		AppCenterDao dao = new AppCenterDao(act);
		Card stored = dao.findCard(OP, "s");
		dao.close();
		assertEquals(3, stored.getNotice());
		assertEquals("http://127.0.0.1:1/n.png", stored.getIcon());
		assertEquals("2 three four i1 i2", stored.getContentList().size() + " "
				+ stored.getContentList().get(0).getContent() + " " + stored.getContentList().get(1).getContent()
				+ " " + stored.getCardImageList().get(0).getImageSrc() + " "
				+ stored.getCardImageList().get(1).getImageSrc());

		// Each field maps to a view id by position: flightNo goes to plugin_app_center_flight_no
		// and planStart to plugin_app_center_flight_plan_start.
		String[] fields = { "flightNo", "status", "start", "arrive", "planStart", "planArrive", "actualStart",
				"actualArrive", "predictStart", "predictArrive" };
		String[] ids = { "no", "status", "start", "arrive", "plan_start", "plan_arrive", "actual_start",
				"actual_arrive", "predict_start", "predict_arrive" };
		StringBuilder flight = new StringBuilder();
		for (String field : fields) {
			// Builds {"flightNo":"v-flightNo",...}, so every view must show "v-" plus its own
			// field name.
			flight.append(flight.length() == 0 ? "{" : ",").append('"').append(field).append("\":\"v-")
					.append(field).append('"');
		}
		m.updateCard(OP, "f", "{\"infoList\":[" + flight + "}]}");
		View item = ((ViewFlipper) find(cardView(root, "f"), "plugin_app_center_viewflipper")).getChildAt(0);
		for (int i = 0; i < fields.length; i++) {
			assertEquals("v-" + fields[i], text(item, "plugin_app_center_flight_" + ids[i]));
		}

		// A URL is loaded as a page, and markup is then loaded as data into the same WebView.
		m.updateCard(OP, "w", "{\"html\":\"http://127.0.0.1:1/card.html\"}");
		WebView web = find(cardView(root, "w"), "plugin_uex_info_center_webview");
		assertEquals("http://127.0.0.1:1/card.html", shadowOf(web).getLastLoadedUrl());
		m.updateCard(OP, "w", "{\"html\":\"<p>hi</p>\"}");
		assertEquals("<p>hi</p>", shadowOf(web).getLastLoadDataWithBaseURL().data);
	}

	/**
	 * An 8x8 PNG of one colour, so the pixel at 4,4 tells which picture is shown.
	 */
	private static byte[] png(int color) {
		Bitmap b = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
		b.eraseColor(color);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		b.compress(Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}

	private static int shown(ImageView v) {
		Drawable d = v.getDrawable();
		// Gives 0 when the drawable isn't a bitmap.
		return d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap().getPixel(4, 4) : 0;
	}

	@Test
	public void picturesFromUrlAndFileLoadAndTheShownImageLinkOpens() throws Exception {
		final byte[] red = png(0xFFFF0000);
		// Port 0 takes any free port, and every path answers with the red PNG.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				ex.sendResponseHeaders(200, red.length);
				ex.getResponseBody().write(red);
				ex.close();
			}
		});
		server.start();
		File local = new File(act.getFilesDir(), "blue.png");
		FileOutputStream out = new FileOutputStream(local);
		out.write(png(0xFF0000FF));
		out.close();
		// The card's app is stored first, so the open below can pass its key and path.
		AppData app = new AppData();
		app.setOpId(OP);
		app.setAppId("app1");
		app.setAppKey("key1");
		app.setCurVersion("1.0");
		app.setAppCategory("AppCanWgt");
		app.setDownlad(true);
		app.setAppPath("/widgets/app1");
		AppCenterDao dao = new AppCenterDao(act);
		dao.addAppData(app);
		dao.close();
		try {
			open(card("i", 2, 0));
			String url = "http://127.0.0.1:" + server.getAddress().getPort();
			// The first flipper picture comes from the file and the second from the server.
			m.updateCard(OP, "i", "{\"icon\":\"" + url + "/icon.png\",\"imgs\":[{\"src\":\"" + local.getPath()
					+ "\",\"title\":\"A\",\"link\":\"L1\"},{\"src\":\"" + url + "/b.png\",\"title\":\"B\",\"link\":\"L2\"}]}");
			final View v = cardView(root, "i");
			final ImageView icon = find(v, "plugin_app_center_icon");
			final ViewFlipper flipper = find(v, "plugin_app_center_viewflipper");
			waitFor("pictures", new java.util.concurrent.Callable<Boolean>() {
				public Boolean call() {
					// The loading picture shows until each one arrives: red from the URL, blue from the file.
					return shown(icon) == 0xFFFF0000
							&& shown((ImageView) find(flipper.getChildAt(0), "plugin_app_center_flipper_image")) == 0xFF0000FF;
				}
			});
			assertEquals("A", text(flipper.getChildAt(0), "plugin_app_center_flipper_title"));
			assertEquals("B", text(flipper.getChildAt(1), "plugin_app_center_flipper_title"));
			// The downloads leave at least two files in the cache folder InfoCenter.
			assertTrue(new File(act.getCacheDir(), "InfoCenter").list().length >= 2);

			// Showing picture 1 makes the open carry link L2 instead of L1.
			flipper.setDisplayedChild(1);
			MagnetView magnet = find(root, "plugin_app_center_card_magnet");
			magnet.onCardOpen(v, (Card) v.getTag());
			waitFor("onWidgetStart", new java.util.concurrent.Callable<Boolean>() {
				public Boolean call() {
					return calls.toString().contains("onWidgetStart");
				}
			});
			// The expected arguments are appId, path, key, card id, null, and then the shown
			// picture's link.
			assertTrue(calls.toString(), calls.toString().contains("onWidgetStart[app1, /widgets/app1, key1, i, null, L2]"));
		} finally {
			server.stop(0);
		}
	}

	/** Draws the laid-out card's view of that id and counts its pixels by colour. */
	private Map<Integer, int[]> draw(String cardId, String viewName, List<Bitmap> keep) {
		View card = cardView(root, cardId);
		// The card is measured at exactly its layout params, since the page doesn't lay it out
		// here.
		ViewGroup.LayoutParams lp = card.getLayoutParams();
		card.measure(View.MeasureSpec.makeMeasureSpec(lp.width, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(lp.height, View.MeasureSpec.EXACTLY));
		card.layout(0, 0, lp.width, lp.height);
		View chart = find(card, viewName);
		// A bitmap of the chart's size, stored in keep so the caller can scan it again.
		Bitmap b = Bitmap.createBitmap(chart.getWidth(), chart.getHeight(), Bitmap.Config.ARGB_8888);
		chart.draw(new Canvas(b));
		keep.add(b);
		Map<Integer, int[]> counts = new HashMap<Integer, int[]>();
		for (int x = 0; x < b.getWidth(); x++) {
			for (int y = 0; y < b.getHeight(); y++) {
				int c = b.getPixel(x, y);
				if (!counts.containsKey(c)) {
					counts.put(c, new int[1]);
				}
				counts.get(c)[0]++;
			}
		}
		return counts;
	}

	@Test
	public void pieLineAndColumnChartsAreDrawnFromTheData() {
		// A pie, a line and a column chart. The column card is template 12, and its chart view is
		// plugin_app_center_chart_11.
		open(card("p", 2, 2), card("l", 2, 3), card("c", 2, 12));
		m.updateCard(OP, "p", "{\"pie\":{\"title\":\"Share\",\"data\":[{\"name\":\"a\",\"y\":3},{\"name\":\"b\",\"y\":1}]}}");
		m.updateCard(OP, "l", "{\"line\":{\"title\":\"T\",\"data\":[2,10,6],\"categories\":[\"x\",\"y\",\"z\"]}}");
		m.updateCard(OP, "c", "{\"column\":{\"data\":[5,10],\"categories\":[\"x\",\"y\"]}}");
		List<Bitmap> bitmaps = new ArrayList<Bitmap>();

		// The two slices are the two largest areas of one colour, in the values' ratio 3:1.
		List<Integer> areas = new ArrayList<Integer>();
		for (Map.Entry<Integer, int[]> e : draw("p", "plugin_app_center_chart_pie", bitmaps).entrySet()) {
			// White and transparent are the background; every other colour belongs to a slice, an
			// edge or text.
			if (e.getKey() != 0xFFFFFFFF && e.getKey() != 0) {
				areas.add(e.getValue()[0]);
			}
		}
		Collections.sort(areas, Collections.reverseOrder());
		double share = areas.get(0) / (double) areas.get(1);
		// Data 3 and 1 give a ratio of 3.0; the range 2.6 to 3.4 allows for smoothed edges.
		assertTrue("pie ratio " + share, share > 2.6 && share < 3.4);

		// Line 2, 10, 6: the peak is in the middle, and the rises to it are 8 and 4.
		draw("l", "plugin_app_center_chart_line", bitmaps);
		Bitmap line = bitmaps.get(1);
		int lineColor = act.getResources().getColor(EUExUtil.getResColorID("plugin_app_center_chart_line_color"));
		int left = -1, right = -1, top = -1, topX = -1;
		float leftY = 0, rightY = 0;
		// For each pixel column, finds the line's mean y, the first and last columns the line
		// reaches, and the line's highest point.
		for (int x = 0; x < line.getWidth(); x++) {
			int n = 0, sum = 0;
			for (int y = 0; y < line.getHeight(); y++) {
				if (line.getPixel(x, y) == lineColor) {
					n++;
					sum += y;
					if (top < 0 || y < top) {
						top = y;
						topX = x;
					}
				}
			}
			if (n > 0) {
				if (left < 0) {
					left = x;
					leftY = sum / (float) n;
				}
				right = x;
				rightY = sum / (float) n;
			}
		}
		// For 2, 10, 6 the peak is the middle point, within 10 px of halfway between the line's
		// ends.
		assertTrue(Math.abs(topX - (left + right) / 2) < 10);
		// The rise from the left end is 10 - 2 = 8 and from the right end 10 - 6 = 4, so the ratio
		// should be near 2.
		float rises = (leftY - top) / (rightY - top);
		assertTrue("rises " + rises, rises > 1.8 && rises < 2.2);

		// Columns 5 and 10: the left one is half as high as the right one.
		draw("c", "plugin_app_center_chart_11", bitmaps);
		Bitmap columns = bitmaps.get(2);
		int columnColor = act.getResources().getColor(EUExUtil.getResColorID("plugin_app_center_chart_column_color"));
		int[] high = new int[2];
		for (int x = 0; x < columns.getWidth(); x++) {
			int n = 0;
			for (int y = 0; y < columns.getHeight(); y++) {
				n += columns.getPixel(x, y) == columnColor ? 1 : 0;
			}
			// The left half holds the first column and the right half the second. Each half keeps
			// its largest count of column-colour pixels in one x.
			int half = x < columns.getWidth() / 2 ? 0 : 1;
			high[half] = Math.max(high[half], n);
		}
		// 5 over 10 gives 0.5.
		double ratio = high[0] / (double) high[1];
		assertTrue("columns " + Arrays.toString(high), ratio > 0.45 && ratio < 0.55);
	}
}
