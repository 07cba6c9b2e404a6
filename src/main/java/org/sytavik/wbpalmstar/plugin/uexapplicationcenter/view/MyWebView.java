package org.sytavik.wbpalmstar.plugin.uexapplicationcenter.view;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

// SKELETON: to be written
public class MyWebView extends WebView {
	public MyWebView(Context context, AttributeSet attrs) { super(context, attrs); }
}
