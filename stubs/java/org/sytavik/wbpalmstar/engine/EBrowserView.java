/*
 * Stand-in for the host engine's web view that runs the page's script. The plug-in talks back to
 * the page with loadUrl("javascript:..."); this stand-in also prints each such line, so a run
 * shows what the page received.
 */
package org.sytavik.wbpalmstar.engine;

import android.content.Context;
import android.webkit.WebView;

import org.sytavik.wbpalmstar.widgetone.dataservice.WWidgetData;

public class EBrowserView extends WebView {

	/** The host here runs one widget, which is its own root. */
	private final WWidgetData mWidget;

	public EBrowserView(Context context, WWidgetData widget) {
		super(context);
		mWidget = widget;
	}

	public WWidgetData getCurrentWidget() {
		return mWidget;
	}

	public WWidgetData getRootWidget() {
		return mWidget;
	}

	@Override
	public void loadUrl(String url) {
		if (url != null && url.startsWith("javascript:")) {
			System.out.println("[page] " + url.substring("javascript:".length()));
		}
		super.loadUrl(url);
	}
}
