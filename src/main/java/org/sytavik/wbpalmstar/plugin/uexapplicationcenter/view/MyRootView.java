package org.sytavik.wbpalmstar.plugin.uexapplicationcenter.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import org.json.JSONException;

// SKELETON: to be written
public class MyRootView extends LinearLayout {
	public interface RootViewListener {
		void onWeatherHiddenStateChanged(boolean hidden);
	}
	public MyRootView(Context context, AttributeSet attrs) { super(context, attrs); }
	public void setRootViewListener(RootViewListener listener) { }
	public void addWeatherView(String opId, String json, int width) throws JSONException { }
	public void setWeatherStatus(boolean hidden) { }
}
