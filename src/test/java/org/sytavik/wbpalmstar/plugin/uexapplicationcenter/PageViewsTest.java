/*
 * Robolectric tests drive the card page that CardViewController builds with real touch events sent
 * to the activity window's decor view. They then check view positions, rows read back through
 * AppCenterDao, and the listener calls recorded by a dynamic proxy. Every finder searches `page`,
 * which only open sets, so each test opens a page before looking anything up. `calls` and
 * `crashes` are synchronized lists because the controller reports from background threads. Because
 * of that, waitFor polls while idling the paused main looper so that work posted back to it runs.
 */
package org.sytavik.wbpalmstar.plugin.uexapplicationcenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityGroup;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.sytavik.wbpalmstar.engine.universalex.EUExUtil;
import org.sytavik.wbpalmstar.plugin.uexapplicationcenter.db.AppCenterDao;
import org.sytavik.wbpalmstar.plugin.uexapplicationcenter.model.Card;
import org.sytavik.wbpalmstar.plugin.uexapplicationcenter.view.MagnetView;
import org.sytavik.wbpalmstar.plugin.uexapplicationcenter.view.MyGifView;
import org.sytavik.wbpalmstar.plugin.uexapplicationcenter.view.ShortcutLayout;

/**
 * The card page as a person uses it: touches go in at the window, the page's calls reach the
 * controller's listener (recorded as "name:args", a card given by its id).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w720dp-h1280dp-mdpi")
public class PageViewsTest {
	private static final String OP = "op1";
	/**
	 * Each listener call as "name:args". Background threads append while the test thread reads it
	 * through toString, hence the synchronized wrapper.
	 */
	private final List<String> calls = Collections.synchronizedList(new ArrayList<String>());
	/**
	 * Filled by the default uncaught-exception handler and checked after every test.
	 */
	private final List<Throwable> crashes = Collections.synchronizedList(new ArrayList<Throwable>());
	private ActivityGroup act;
	private CardViewController controller;
	private View page;

	@Before
	public void setUp() {
		// Installed before the controller exists so that a thread dying inside any background job
		// is recorded instead of lost; noThreadDied then fails the test.
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> crashes.add(e));
		act = Robolectric.buildActivity(ActivityGroup.class).setup().get();
		controller = new CardViewController(act);
		// Every listener method is answered by the same handler, which records the name and
		// arguments and returns null; a method with a primitive return type would throw on that
		// null.
		controller.setCardControllerListener((CardViewController.CardControllerListener) Proxy.newProxyInstance(
				getClass().getClassLoader(), new Class<?>[] { CardViewController.CardControllerListener.class },
				(proxy, m, args) -> {
					StringBuilder sb = new StringBuilder(m.getName()).append(':');
					// args is null for a method without parameters, so such calls are recorded as
					// just "name:", e.g. "onRefresh:".
					for (int i = 0; args != null && i < args.length; i++) {
						// Cards are reduced to their id, so onCardOpen with card c0 and a null
						// link becomes "onCardOpen:c0,null".
						sb.append(i > 0 ? "," : "").append(args[i] instanceof Card ? ((Card) args[i]).getCardId() : args[i]);
					}
					calls.add(sb.toString());
					return null;
				}));
	}

	@After
	public void noThreadDied() {
		// Runs after each test, so a crash on any controller thread fails the test that caused it.
		assertTrue("background thread died: " + crashes, crashes.isEmpty());
	}

	@Test
	public void openShowsCardsInFourColumnsAndClampedShortcutBar() {
		open(true, 3);
		addCards(5);
		// margin 6 at this density, cells (720 - 5 * 6) / 4 = 172 wide
		int[][] expected = { { 6, 6 }, { 184, 6 }, { 362, 6 }, { 540, 6 }, { 6, 184 } };
		for (int i = 0; i < 5; i++) {
			View v = card("c" + i);
			assertEquals(expected[i][0], v.getLeft());
			assertEquals(expected[i][1], v.getTop());
			assertEquals(172, v.getWidth());
		}
		assertEquals(5, grid().getChildCount());
		// 40 slots are asked for and the adapter holds 30, so the slot count is capped there.
		open(true, 40);
		assertEquals(30, grid().getAdapter().getCount());
		// Without the shortcut option the bar is still in the layout but not shown.
		open(false, 5);
		assertFalse(find(ShortcutLayout.class, "plugin_app_center_card_shortcut_container").isShown());
	}

	@Test
	public void tapOpensLongPressDeletes() {
		open(true, 5);
		addCards(3);
		tap(card("c0"), 80, 80);
		waitFor("onCardOpen:c0,null");
		assertFalse(deleteButton("c1").isShown());

		// Same point down and up with a 700 ms hold between: a long press, no movement.
		gesture(card("c0"), 80, 80, 80, 80, true);
		waitFor("onDeleteStateChanged:true");
		assertTrue(deleteButton("c1").isShown());
		View del = deleteButton("c1");
		// Tapping the centre of c1's delete button removes c1 from the page, the controller list
		// and the listener's view.
		tap(del, del.getWidth() / 2f, del.getHeight() / 2f);
		waitFor("onCardDelete:c1");
		assertNull(card("c1"));
		assertEquals(2, controller.getCardList(OP).size());
		// right after the delete, c2 dropped on c0: they trade places
		gesture(card("c2"), 80, 80, 80 + 6 - 362, 80, true);
		settle();
		assertEquals("6 362", card("c2").getLeft() + " " + card("c0").getLeft());

		// a page opened anew, left in delete mode before: a long press enters it again
		controller.close();
		open(true, 5);
		addCards(1);
		calls.clear();
		gesture(card("c0"), 80, 80, 80, 80, true);
		waitFor("onDeleteStateChanged:true");
		// Takes effect at once, without settling, which the following assertion relies on.
		controller.setDeleteButonStatus(false);
		assertFalse(deleteButton("c0").isShown());
	}

	@Test
	public void dragMovesToFreePlaceSwapsAndDropsOnShortcutSlot() {
		open(true, 5);
		addCards(3);
		View c0 = card("c0");
		// to the free fourth column
		gesture(c0, 80, 80, 80 + 540 - 6, 80, true);
		settle();
		assertEquals(540, c0.getLeft());
		assertEquals(540, stored("c0").getCardRect().getLeft());
		// onto c1: they trade places
		View c1 = card("c1");
		// c1 moves from 184 by 178 onto c2 at 362; c2 takes c1's old column 184 both on screen and
		// in the store.
		gesture(c1, 80, 80, 80 + 362 - 184, 80, true);
		settle();
		assertEquals(362, c1.getLeft());
		assertEquals(184, card("c2").getLeft());
		assertEquals(362, stored("c1").getCardRect().getLeft());
		assertEquals(184, stored("c2").getCardRect().getLeft());
		// onto the third, empty shortcut slot
		View slot = grid().getChildAt(2);
		int[] s = at(slot);
		int[] c = at(c0);
		// The end point is the slot's window origin minus c0's, plus half the slot, so the finger
		// lifts on the slot's centre.
		gesture(c0, 80, 80, s[0] - c[0] + slot.getWidth() / 2f, s[1] - c[1] + slot.getHeight() / 2f, true);
		waitFor("onShortcutAdd:c0");
		assertEquals("c0", shortcuts().getShortcutCard(2).getCardId());
		// The row is written after the listener call, so it is polled for separately.
		waitFor(() -> shortcutStored(2) != null);
	}

	@Test
	public void shortcutBarTapsDragsFixedAndClear() {
		open(true, 6);
		// Index 2 holds a fixed shortcut, which the later drags and the clear treat differently.
		Card fixed = card("f", 2);
		fixed.setShortcutFixed(true);
		List<Card> list = new ArrayList<Card>();
		list.add(card("a", 0));
		list.add(card("b", 1));
		list.add(fixed);
		controller.addShortcutList(OP, list);
		waitFor(() -> shortcutStored(2) != null);
		settle();
		tap(slot(0), 20, 20);
		waitFor("onCardOpen:a,null");
		// Tapping the empty slot 4 reports the op id and the slot index.
		tap(slot(4), 20, 20);
		waitFor("onShortcutWaitAdd:" + OP + ",4");

		// Dragging a to the empty slot 3 moves it there, in the view and in the store.
		dragSlot(0, 3, 0);
		assertEquals("a", shortcuts().getShortcutCard(3).getCardId());
		assertEquals("a", shortcutStored(3).getCardId());
		// Dragging b at slot 1 onto a at slot 3 swaps them.
		dragSlot(3, 1, 0);
		assertEquals("b", shortcuts().getShortcutCard(3).getCardId());
		assertEquals("a", shortcuts().getShortcutCard(1).getCardId());
		// Dropping a onto the fixed card leaves f in slot 2.
		dragSlot(1, 2, 0);
		assertEquals("f", shortcuts().getShortcutCard(2).getCardId());
		// A dy of -300 releases above the bar; the fixed card survives that.
		dragSlot(2, 2, -300);
		assertEquals("f", shortcuts().getShortcutCard(2).getCardId());
		// The same move on slot 1 empties it: the slot keeps a card whose id is null, and its
		// stored row goes away.
		dragSlot(1, 1, -300);
		assertNull(shortcuts().getShortcutCard(1).getCardId());
		waitFor(() -> shortcutStored(1) == null);

		// a slot whose row is not stored (yet) has nothing to remove, and no thread dies
		controller.onShortcutDelete(5);
		// Clearing also removes the fixed card, so both stored rows and the whole list end up
		// empty.
		controller.clearShortcut(OP);
		waitFor(() -> shortcutStored(2) == null && shortcutStored(3) == null);
		assertTrue(shortcuts().getShortcutList().isEmpty());
	}

	@Test
	public void horizontalFlingReportedButNotWhileDragging() throws Exception {
		open(true, 5);
		addCards(3);
		View area = find(View.class, "plugin_app_center_card_empty_container");
		// A 500 px leftward sweep with only 10 px of vertical drift on the empty area is reported
		// with argument 0.
		gesture(area, 600, 20, 100, 30, false);
		waitFor("onFlingEvent:0");
		calls.clear();
		// A long press and then a sideways move is a card drag, which must not count as a fling.
		gesture(card("c0"), 20, 80, 120, 85, true);
		settle();
		// Gives any background thread time to report a fling before absence is asserted.
		Thread.sleep(200);
		assertFalse(calls.toString(), calls.toString().contains("onFlingEvent"));
	}

	@Test
	public void pullDownRefreshesAndEndRefreshClosesHeader() {
		open(true, 5);
		addCards(2);
		// The first MyGifView in the tree is the refresh header, hidden until a pull.
		View gif = find(MyGifView.class, 0);
		assertFalse(gif.isShown());
		// A 390 px downward pull from near the top of the empty area.
		gesture(find(View.class, "plugin_app_center_card_empty_container"), 300, 10, 300, 400, false);
		waitFor("onRefresh:");
		assertTrue(gif.isShown());
		controller.endRefresh();
		settle();
		assertFalse(gif.isShown());
	}

	@Test
	public void weatherStripShowsAndTapTogglesHiddenState() throws Exception {
		open(true, 5);
		// A real 8x8 PNG is written so the icon path in the weather JSON can be decoded.
		File icon = new File(act.getCacheDir(), "sun.png");
		FileOutputStream out = new FileOutputStream(icon);
		Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		controller.addWeatherView(OP, "{\"icon\":\"" + icon.getPath() + "\",\"temperature\":\"21\",\"city\":\"Oslo\"}");
		settle();
		assertEquals("Oslo", text("plugin_app_center_city").getText().toString());
		// Only the leading "21" is checked.
		assertTrue(text("plugin_app_center_temperature").getText().toString().startsWith("21"));
		final ImageView iconView = find(ImageView.class, "plugin_app_center_icon");
		// The icon is set later than the texts, so the test polls until a bitmap drawable arrives.
		waitFor(() -> iconView.getDrawable() instanceof BitmapDrawable);
		assertTrue(iconView.isShown());
		View strip = text("plugin_app_center_city");
		// The tap hides the first strip and shows the view holding city_2, reporting the hidden
		// state as true.
		tap(strip, 2, 2);
		waitFor("onWeatherHiddenStateChanged:true");
		assertFalse(text("plugin_app_center_city").isShown());
		assertTrue(text("plugin_app_center_city_2").isShown());
		// Restores the first strip directly, without waiting.
		controller.setWeatherStatus(false);
		assertTrue(text("plugin_app_center_city").isShown());
	}

	// ---- helpers

	private void open(boolean shortcut, int count) {
		// The page fills 720x1200 from the origin; at mdpi one dp is one pixel, so the 720dp
		// screen width equals the 720 px the layout math above uses.
		page = controller.open(0, 0, 720, 1200, OP, shortcut, count);
		act.setContentView(page, new ViewGroup.LayoutParams(720, 1200));
		settle();
	}

	private Card card(String id, int shortcutIndex) {
		Card k = new Card();
		k.setOpId(OP);
		k.setAppId("app-" + id);
		k.setCardId(id);
		k.setCardName("Card " + id);
		// -1 is what addCards passes for grid cards; shortcut tests pass the slot index.
		k.setShortcutIndex(shortcutIndex);
		return k;
	}

	private void addCards(int n) {
		List<Card> list = new ArrayList<Card>();
		for (int i = 0; i < n; i++) {
			list.add(card("c" + i, -1));
		}
		controller.addCardList(OP, list);
		// Waits for the add report and then lets the cards' placement animations finish.
		waitFor("onCardAdd:");
		settle();
	}

	private View card(String id) {
		// Card views are the children of the magnet view's first child, each tagged with its Card;
		// null is returned once a card is gone, as after a delete.
		ViewGroup layer = (ViewGroup) find(MagnetView.class, "plugin_app_center_card_magnet").getChildAt(0);
		for (int i = 0; i < layer.getChildCount(); i++) {
			if (id.equals(((Card) layer.getChildAt(i).getTag()).getCardId())) {
				return layer.getChildAt(i);
			}
		}
		return null;
	}

	private View deleteButton(String id) {
		return card(id).findViewById(EUExUtil.getResIdID("plugin_app_center_app_delete_button"));
	}

	private ShortcutLayout shortcuts() {
		return find(ShortcutLayout.class, "plugin_app_center_card_shortcut_container");
	}

	private GridView grid() {
		return find(GridView.class, "plugin_app_center_card_shortcut_gridview");
	}

	private View slot(int i) {
		return grid().getChildAt(i);
	}

	private TextView text(String idName) {
		return find(TextView.class, idName);
	}

	private <T> T find(Class<T> type, String idName) {
		// Looks the id up by resource name; Class.cast throws if the view has another type.
		return type.cast(page.findViewById(EUExUtil.getResIdID(idName)));
	}

	/**
	 * Collects matches depth-first with parents before children and returns the nth; an index past
	 * the matches throws.
	 */
	private <T extends View> T find(Class<T> type, int nth) {
		List<View> all = new ArrayList<View>();
		collect(page, type, all);
		return type.cast(all.get(nth));
	}

	private void collect(View v, Class<?> type, List<View> out) {
		if (type.isInstance(v)) {
			out.add(v);
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			collect(((ViewGroup) v).getChildAt(i), type, out);
		}
	}

	private Card stored(String id) {
		// A fresh DAO per read, closed at once, so each check reads what is stored at that moment.
		AppCenterDao dao = new AppCenterDao(act);
		Card k = dao.findCard(OP, id);
		dao.close();
		return k;
	}

	private Card shortcutStored(int index) {
		AppCenterDao dao = new AppCenterDao(act);
		Card k = dao.findShortcut(OP, index);
		dao.close();
		return k;
	}

	/** Long-presses slot from, carries it to slot to (dy above the bar when negative) and lets go. */
	private void dragSlot(int from, int to, float dy) {
		View a = slot(from);
		View b = slot(to);
		// The finger starts 20,20 inside slot from and moves by the difference of the two slots'
		// left edges, so it stays 20 px inside the target.
		gesture(a, 20, 20, b.getLeft() - a.getLeft() + 20, 20 + dy, true);
		settle();
	}

	private int[] at(View v) {
		int[] loc = new int[2];
		// Window coordinates, the same space in which send dispatches events.
		v.getLocationInWindow(loc);
		return loc;
	}

	private void tap(View v, float x, float y) {
		gesture(v, x, y, x, y, false);
	}

	/** Down at (x0, y0) of v, a hold past the long press when asked, four steps to (x1, y1), up. */
	private void gesture(View v, float x0, float y0, float x1, float y1, boolean longPress) {
		// Points are relative to v's window origin, so touches land on v wherever it sits; all
		// events share one down time, as one gesture.
		int[] o = at(v);
		long down = SystemClock.uptimeMillis();
		send(down, MotionEvent.ACTION_DOWN, o[0] + x0, o[1] + y0);
		if (longPress) {
			// Advances the looper clock by 700 ms, so long-press callbacks posted on down run
			// while the finger is held.
			idleFor(700);
		}
		for (int i = 1; i <= 4; i++) {
			idleFor(10);
			// Four equal steps: from 80 to -276, for example, the x values are -9, -98, -187 and
			// -276 relative to v.
			send(down, MotionEvent.ACTION_MOVE, o[0] + x0 + (x1 - x0) * i / 4, o[1] + y0 + (y1 - y0) * i / 4);
		}
		send(down, MotionEvent.ACTION_UP, o[0] + x1, o[1] + y1);
		// Runs what the up event posted, such as click handling.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void send(long down, int action, float x, float y) {
		MotionEvent e = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0);
		// Sent to the decor view so the whole hierarchy handles it, including interception by
		// parents.
		act.getWindow().getDecorView().dispatchTouchEvent(e);
		e.recycle();
	}

	private void idleFor(long ms) {
		// Moves the paused looper's clock and runs whatever falls due, such as animation frames.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** Lets slides and fades run to their end. */
	private void settle() {
		// Ten steps of 100 ms, a second of animation time.
		for (int i = 0; i < 10; i++) {
			idleFor(100);
		}
	}

	/** Waits for a listener call that starts so (the controller makes them on threads). */
	private void waitFor(final String call) {
		waitFor(() -> calls.toString().contains(call));
	}

	private interface Check {
		boolean holds();
	}

	private void waitFor(Check check) {
		// At most 500 tries 20 ms apart, about ten seconds. The looper is idled between tries so
		// callbacks posted from background threads run.
		for (int i = 0; i < 500 && !check.holds(); i++) {
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
			shadowOf(Looper.getMainLooper()).idle();
		}
		// Checked once more after the loop, and fails with every recorded call in the message.
		assertTrue("condition not met; calls: " + calls, check.holds());
	}
}
