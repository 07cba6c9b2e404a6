/*
 * Robolectric tests run AppCenterManager against a local StoreServer that serves catalogue.json
 * and package folders from a temporary folder. Each test rewrites the catalogue and starts
 * refreshes or card opens on new threads, as the page does. It then polls listener calls,
 * AppCenterDao rows, files under FileUtil's download dir, dialogs, registered receivers and
 * started intents. setUp needs its order: the files exist before the server starts, the soft token
 * is stored before the manager is built, and initData comes before open.
 */
package org.sytavik.wbpalmstar.plugin.uexapplicationcenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.sytavik.wbpalmstar.plugin.uexapplicationcenter.db.AppCenterDao;
import org.sytavik.wbpalmstar.plugin.uexapplicationcenter.model.AppData;
import org.sytavik.wbpalmstar.plugin.uexapplicationcenter.model.Card;
import org.sytavik.wbpalmstar.plugin.uexapplicationcenter.model.Tile;
import org.sytavik.wbpalmstar.plugin.uexapplicationcenter.util.FileUtil;

import stubs.store.StoreServer;

/** Refreshing from the store stand-in, and opening, downloading, updating, deleting apps. */
@RunWith(RobolectricTestRunner.class)
public class StoreJobsTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	/**
	 * Every listener call as "name:[args]", appended from whatever thread calls it.
	 */
	private final List<String> calls = Collections.synchronizedList(new ArrayList<String>());
	/**
	 * The calls made away from the main looper; Looper.myLooper is null on plain threads, so those
	 * land here too.
	 */
	private final List<String> offMain = Collections.synchronizedList(new ArrayList<String>());
	private ActivityGroup act;
	private AppCenterManager manager;
	private StoreServer server;
	private String base;
	private File catalogue;
	private AppCenterDao dao;
	private View page;

	@Before
	public void setUp() throws Exception {
		catalogue = tmp.newFile("catalogue.json");
		for (String app : new String[] { "W", "N" }) {
			File folder = tmp.newFolder("packages", app);
			// Packages W and N get an index.html that holds this line twelve times, since each of
			// the twelve NUL chars is replaced by it.
			String html = "<html><body>" + app + " sample page, long enough for a package.</body></html>\n";
			Files.write(new File(folder, "index.html").toPath(), new String(new char[12]).replace("\0",
					html).getBytes("UTF-8"));
		}
		server = new StoreServer(catalogue);
		// start returns the base URL, which initData points the manager at.
		base = server.start();
		act = Robolectric.buildActivity(ActivityGroup.class).setup().get();
		// The same softToken value that store writes into every catalogue.
		act.getSharedPreferences("app", Context.MODE_PRIVATE).edit().putString("softToken", "tok")
				.commit();
		manager = new AppCenterManager(act);
		manager.setInfoManagerListener((AppCenterManager.InfoManagerListener) Proxy.newProxyInstance(
				getClass().getClassLoader(), new Class<?>[] { AppCenterManager.InfoManagerListener.class },
				(proxy, m, args) -> {
					// No arguments give "name:", e.g. "onLoadingEnd:", which refresh counts.
					String call = m.getName() + ":" + (args == null ? "" : Arrays.toString(args));
					calls.add(call);
					if (Looper.myLooper() != Looper.getMainLooper()) {
						offMain.add(call);
					}
					return null;
				}));
		manager.initData("op", base);
		page = manager.open("op", 0, 0, 720, 1200, true, 5);
		act.setContentView(page, new ViewGroup.LayoutParams(720, 1200));
		idle();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void refreshAddsUpdatesAndRemovesCardsAndEndsEvenWhenStoreIsDown() throws Exception {
		// Only tiles with defaultTab true become cards, so w3 stays off the page.
		store(app("W", "AppCanWgt", "'1'", tile("w1", "One", true) + "," + tile("w2", "Two", true) + ","
				+ tile("w3", "Three", false)) + "," + app("G", "Web", "'1'", tile("g1", "G1", true) + ","
				+ tile("g2", "G2", true)));
		refresh(1);
		assertEquals("[g1, g2, w1, w2]", ids(manager.getCardList("op")));
		assertEquals("[G1, G2, One, Two]", texts(page, new ArrayList<String>()));
		waitFor(() -> "[g1, g2, w1, w2]".equals(ids(dao().findCard("op"))));
		// A shortcut for card g1 of app G in slot 0.
		manager.addShortcut("op", "G", "g1", 0);
		waitFor(() -> dao().findShortcut("op") != null);

		// G and w2 are dropped, w1 is renamed Uno, and w4 is new.
		store(app("W", "AppCanWgt", "'1'", tile("w1", "Uno", true) + "," + tile("w3", "Three", false) + ","
				+ tile("w4", "Four", true)));
		refresh(2);
		assertEquals("[w1, w4]", ids(manager.getCardList("op")));
		waitFor(() -> "[w1, w4]".equals(ids(dao().findCard("op"))));
		assertEquals("Uno", dao().findCard("op", "w1").getCardName());
		assertEquals("[Four, Uno]", texts(page, new ArrayList<String>()));
		// G's shortcut and app data go with it, while W's stored tiles keep the hidden w3.
		waitFor(() -> dao().findShortcut("op") == null);
		assertNull(manager.getShortcutList("op"));
		assertNull(dao().findAppData("op", "G"));
		assertEquals("[w1, w3, w4]", ids(dao().findAppData("op", "W").getTileList()));

		// With the store down, the refresh still ends (a third onLoadingEnd) and leaves cards and
		// rows as they were.
		server.stop();
		refresh(3);
		assertEquals("[w1, w4]", ids(manager.getCardList("op")));
		assertEquals("[w1, w4]", ids(dao().findCard("op")));
	}

	@Test
	public void widgetDownloadsStartsUpdatesAndGoesWithItsLastCard() throws Exception {
		// Package S holds one five-byte file.
		Files.write(new File(tmp.newFolder("packages", "S"), "a.txt").toPath(), "small".getBytes("UTF-8"));
		store(app("W", "AppCanWgt", "'1'", tile("w1", "One", true)) + "," + app("X", "AppCanWgt", "'1'",
				tile("x1", "Gone", true)) + "," + app("S", "AppCanWgt", "'1'", tile("s1", "Small", true)));
		refresh(1);
		waitFor(() -> dao().findCard("op") != null);
		File dir = new File(FileUtil.getDownloadDir(), "W");
		// a package the store lacks (404) and one too small both fail, told on the main thread
		tap("x1", null);
		waitFor(() -> calls.contains("onAppDownload:[X, -1]"));
		tap("s1", null);
		waitFor(() -> calls.contains("onAppDownload:[S, -1]"));
		assertFalse(calls.contains("onAppDownload:[X, 100]"));
		assertFalse(dao().findAppData("op", "X").isDownlad());
		// S's failure is reported on the main thread.
		assertFalse(offMain.contains("onAppDownload:[S, -1]"));

		tap("w1", null);
		waitFor(() -> calls.contains("onAppDownload:[W, 100]"));
		// Progress 0 is reported before 100.
		assertTrue(calls.indexOf("onAppDownload:[W, 0]") < calls.indexOf("onAppDownload:[W, 100]"));
		Dialog loading = ShadowDialog.getLatestDialog();
		assertTrue(loading instanceof CustomLoadDialog);
		// The loading dialog closes and its progress receiver is unregistered.
		waitFor(() -> !loading.isShowing() && !progressReceiverRegistered());
		assertTrue(new File(dir, "index.html").isFile());
		// The downloaded zip is removed once unpacked.
		assertFalse(new File(FileUtil.getDownloadDir(), "W.zip").exists());
		AppData stored = dao().findAppData("op", "W");
		assertTrue(stored.isDownlad());
		assertEquals(dir.getPath(), stored.getAppPath());

		// Version 2 is now listed as well.
		store(app("W", "AppCanWgt", "'1','2'", tile("w1", "One", true)));
		// The widget starts with the link, and an alert follows.
		tap("w1", "http://link");
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertTrue(calls.contains("onWidgetStart:[W, " + dir + ", W-key, w1, start-w1, http://link]"));
		// Accepting the alert closes the widget and updates it, so the stored version and
		// version.txt both read 2.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> "2".equals(dao().findAppData("op", "W").getCurVersion()));
		assertTrue(calls.contains("onWidgetClose:[W]"));
		assertEquals("2", new String(Files.readAllBytes(new File(dir, "version.txt").toPath()), "UTF-8"));
		waitFor(() -> !loading.isShowing() && !progressReceiverRegistered());

		// w1 is W's last card, so deleting it removes W's folder and clears the downloaded flag.
		manager.deleteCard("op", Arrays.asList("w1"));
		waitFor(() -> !dir.exists());
		assertFalse(dao().findAppData("op", "W").isDownlad());
	}

	@Test
	public void nativeAppInstallsStartsAndUninstallsAndWebAppOpensItsUrl() throws Exception {
		store(app("N", "Native", "'1'", tile("n1", "Mail", true)) + "," + app("B", "Web", "'1'",
				tile("b1", "Site", true)));
		refresh(1);
		waitFor(() -> dao().findCard("op") != null);

		// N is not installed: its package is downloaded as N.apk and handed to an install intent.
		tap("n1", null);
		waitFor(() -> shadowOf(act).peekNextStartedActivity() != null);
		Intent install = shadowOf(act).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(new File(FileUtil.getDownloadDir(), "N.apk").getPath(), install.getData().getPath());
		assertTrue(new File(install.getData().getPath()).length() > 500);

		PackageInfo info = new PackageInfo();
		info.packageName = "org.example.N";
		// Installs org.example.N in the shadow package manager, so the next tap starts the app
		// instead of downloading it.
		shadowOf(act.getPackageManager()).installPackage(info);
		tap("n1", null);
		waitFor(() -> calls.contains("onNativeStart:[N, org.example.N, N-key, n1, start-n1]"));

		tap("b1", null);
		// The web app's URL is base + /storeIn/packages/ + app id + version + start file.
		waitFor(() -> calls.contains("onWapStart:[B, " + base + "/storeIn/packages/B/1/index.html]"));

		// Deleting the installed native app's card asks for an uninstall of its package.
		manager.deleteCard("op", Arrays.asList("n1"));
		waitFor(() -> shadowOf(act).peekNextStartedActivity() != null);
		Intent uninstall = shadowOf(act).getNextStartedActivity();
		assertEquals(Intent.ACTION_DELETE, uninstall.getAction());
		assertEquals("package:org.example.N", uninstall.getDataString());
	}

	/**
	 * Written with single quotes, which store turns into double quotes. The regex wraps each
	 * quoted version, so "'1','2'" becomes two objects with widgetUpdateHints 'new'.
	 */
	private static String app(String id, String category, String versions, String tiles) {
		return "{'appId':'" + id + "','name':'" + id + "','appKey':'" + id + "-key','appCategory':'"
				+ category + "','pkgName':'org.example." + id + "','startFile':'index.html','versions':["
				+ versions.replaceAll("'([^',]+)'", "{'version':'$1','widgetUpdateHints':'new'}")
				+ "],'tileList':[" + tiles + "]}";
	}

	private static String tile(String id, String name, boolean shown) {
		// defaultTab decides whether the tile becomes a card on the page.
		return "{'id':'" + id + "','tilesname':'" + name + "','uiStyle':0,'template':0,'startPage':'start-"
				+ id + "','defaultTab':" + shown + "}";
	}

	private void store(String apps) throws Exception {
		String json = "{'softToken':'tok','apps':[" + apps + "]}";
		Files.write(catalogue.toPath(), json.replace('\'', '"').getBytes("UTF-8"));
	}

	/** Refreshes off the main thread, as the pull gesture does, until the n-th onLoadingEnd. */
	private void refresh(final int n) throws Exception {
		new Thread(() -> manager.refreshApps("op")).start();
		// n counts onLoadingEnd calls over the whole test, so the third refresh waits for 3.
		waitFor(() -> Collections.frequency(calls, "onLoadingEnd:") == n);
	}

	/** Opens the card off the main thread, as the card page does. */
	private void tap(String id, final String link) {
		// Read from the manager's list on the test thread; null if no card has that id.
		final Card card = card(id);
		new Thread(() -> manager.onCardOpen(card, link)).start();
	}

	private boolean progressReceiverRegistered() {
		for (ShadowApplication.Wrapper w : shadowOf(act.getApplication()).getRegisteredReceivers()) {
			// A registered receiver whose filter carries CustomLoadDialog.ACTION means the loading
			// dialog is still listening.
			if (w.getIntentFilter().hasAction(CustomLoadDialog.ACTION)) {
				return true;
			}
		}
		return false;
	}

	private AppCenterDao dao() {
		// One DAO per test, created on first use and reused by every check.
		if (dao == null) {
			dao = new AppCenterDao(act);
		}
		return dao;
	}

	private Card card(String id) {
		for (Card card : manager.getCardList("op")) {
			if (card.getCardId().equals(id)) {
				return card;
			}
		}
		return null;
	}

	private static String ids(List<?> list) {
		List<String> ids = new ArrayList<String>();
		// A null list gives "[]"; Cards give card ids and Tiles give tile ids.
		for (Object o : list == null ? new ArrayList<Object>() : list) {
			ids.add(o instanceof Card ? ((Card) o).getCardId() : ((Tile) o).getId());
		}
		// Sorted so the assertions ignore order.
		Collections.sort(ids);
		return ids.toString();
	}

	/** The texts the page shows, sorted. */
	private static String texts(View view, List<String> texts) {
		// Only shown TextViews with non-empty text count.
		if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
			texts.add(((TextView) view).getText().toString());
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			texts(((ViewGroup) view).getChildAt(i), texts);
		}
		// Sorted at every level of the recursion; the outermost call returns the full sorted list.
		Collections.sort(texts);
		return texts.toString();
	}

	private void waitFor(Callable<Boolean> condition) throws Exception {
		// Ten-second deadline, polled every 20 ms.
		for (long end = System.currentTimeMillis() + 10000; !condition.call(); ) {
			if (System.currentTimeMillis() > end) {
				fail("timed out; calls: " + calls);
			}
			Thread.sleep(20);
			// Lets main-looper work posted by background threads run between polls.
			idle();
		}
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}
}
