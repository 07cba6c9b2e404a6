/*
 * Runs the plugin end to end under Robolectric with native graphics. A local store server supplies
 * the catalogue, and the plugin entry class is built over a real Activity and web view. Its open
 * and refresh calls are then made the way the page script makes them. System.out is swapped for a
 * tee, so the script lines sent to the page are both shown and searchable. The method polls that
 * text, pumping the main looper, until loading has ended and a card was added, then renders the
 * Activity's content to a PNG; the finally block always restores System.out and stops the server.
 */
package org.sytavik.wbpalmstar.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityGroup;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.sytavik.wbpalmstar.engine.EBrowserView;
import org.sytavik.wbpalmstar.plugin.uexapplicationcenter.EUExApplicationCenter;
import org.sytavik.wbpalmstar.widgetone.dataservice.WWidgetData;

import stubs.store.StoreServer;

/**
 * Plays the host engine's part once: starts the store stand-in, makes the host Activity and the
 * page's web view, signs a user in, and calls open and refresh as the page script would. The
 * script lines the page receives are printed as "[page] ..."; the page is drawn to
 * target/page.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ExampleHost {

	@Test
	public void start() throws Exception {
		// The catalogue path is relative to the working directory; start() returns the base URL
		// that open later receives as its baseUrl argument.
		StoreServer server = new StoreServer(new File("stubs/store/catalogue.json"));
		String base = server.start();
		// Keeps what is printed, so the wait below can see the page's lines.
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		PrintStream out = System.out;
		// The poll below sees only text that passes through this wrapper, so it must stay
		// installed until the finally block puts the original stream back.
		System.setOut(new PrintStream(new TeeStream(out, printed), true));
		try {
			// setup() drives the Activity through create, start and resume, so it has a content
			// frame for the plugin's addContentView.
			ActivityGroup activity = Robolectric.buildActivity(ActivityGroup.class).setup().get();
			WWidgetData widget = new WWidgetData();
			widget.m_indexUrl = "file:///android_asset/widget/index.html";
			widget.m_appId = "example-app";
			widget.m_appkey = "example-app-key";
			EBrowserView page = new EBrowserView(activity, widget);
			// A signed-in user's token, where the host keeps it.
			activity.getSharedPreferences("app", Context.MODE_PRIVATE).edit()
					.putString("softToken", "example-token").commit();

			EUExApplicationCenter center = new EUExApplicationCenter(activity, page);
			// The qualifiers give 360x640 dp at xhdpi, where one dp is two pixels, so width and
			// height come out as 720 and 1280 pixels.
			int width = activity.getResources().getDisplayMetrics().widthPixels;
			int height = activity.getResources().getDisplayMetrics().heightPixels;
			// Arguments in the order open parses them: opId "home", the server's base URL, x 0, y
			// 0, the full screen size, showShortcut "true" and a shortcut count of 5.
			center.open(new String[] { "home", base, "0", "0", String.valueOf(width),
					String.valueOf(height), "true", "5" });
			// refresh only starts a worker thread and returns; its results arrive later as printed
			// script lines, which is why the loop below waits.
			center.refresh(new String[] { "home" });

			// A 20 second deadline, after which the run fails instead of hanging.
			long end = System.currentTimeMillis() + 20000;
			String lines = "";
			// Both names must appear somewhere in the printed text; the order in which they arrive
			// doesn't matter.
			while (!(lines.contains("onLoadingEnd()") && lines.contains("onCardAdd("))) {
				if (System.currentTimeMillis() > end) {
					throw new AssertionError("the page got no onLoadingEnd and onCardAdd");
				}
				Thread.sleep(20);
				// Idling runs the tasks that worker threads posted to the main looper, such as the
				// loadUrl runnables from sendToPage, between sleeps.
				shadowOf(Looper.getMainLooper()).idle();
				// The whole buffer is decoded again on each pass, so a line split across two
				// writes is still found once it is complete.
				lines = printed.toString("UTF-8");
			}
			// Lets the card pictures, loaded off the main thread, reach their views.
			for (int i = 0; i < 50; i++) {
				// 50 rounds of 20 ms give roughly one more second for posted image results.
				Thread.sleep(20);
				shadowOf(Looper.getMainLooper()).idle();
			}

			// The host window's content, with the page at its rect.
			View root = activity.findViewById(android.R.id.content);
			Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			// Measure and layout are run by hand with EXACTLY specs, so the content frame and the
			// plugin view at its margins have sizes before draw.
			root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
			root.layout(0, 0, width, height);
			root.draw(new Canvas(bitmap));
			File png = new File("target/page.png");
			FileOutputStream file = new FileOutputStream(png);
			// PNG is lossless, so the quality argument of 100 has no effect here.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, file);
			file.close();
			// Printed through the saved console stream, so this line skips the copy.
			out.println("wrote " + png.getPath() + " (" + width + "x" + height + ")");
		} finally {
			// System.out is restored first, so later output never goes to a tee whose copy nobody
			// reads.
			System.setOut(out);
			server.stop();
		}
	}

	/** Writes to the console and keeps a copy. */
	private static class TeeStream extends java.io.OutputStream {
		/**
		 * The console stream that was current before the swap, so output still shows as usual.
		 */
		private final PrintStream mConsole;
		private final ByteArrayOutputStream mCopy;

		TeeStream(PrintStream console, ByteArrayOutputStream copy) {
			mConsole = console;
			mCopy = copy;
		}

		@Override
		public synchronized void write(int b) {
			// Synchronized so that, when several threads print at once, the console and the copy
			// receive the writes in the same order.
			mConsole.write(b);
			mCopy.write(b);
		}

		@Override
		public synchronized void write(byte[] b, int off, int len) {
			// The bulk write goes to both targets with the same slice, so they stay byte-for-byte
			// equal.
			mConsole.write(b, off, len);
			mCopy.write(b, off, len);
		}
	}
}
