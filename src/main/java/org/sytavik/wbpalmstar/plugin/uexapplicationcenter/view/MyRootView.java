/*
 * Puts a weather strip at the top of the page root from a JSON string and switches it between a
 * full form and a one-line form. addWeatherView builds the strip on the first call and updates it
 * on later calls. The click listener flips mWeatherHidden through setWeatherStatus and reports the
 * new state. Before the strip exists, setWeatherStatus only records the state, and addWeatherView
 * applies it afterwards.
 */
package org.sytavik.wbpalmstar.plugin.uexapplicationcenter.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import org.json.JSONException;
import org.json.JSONObject;
import org.sytavik.wbpalmstar.engine.universalex.EUExUtil;
import org.sytavik.wbpalmstar.plugin.uexapplicationcenter.ViewFactory;

/**
 * Root of the card page. It holds the weather strip on top once the page sends the weather; a
 * tap on the strip hides it down to one small line of city and temperature, or shows it again.
 */
public class MyRootView extends LinearLayout {
	public interface RootViewListener {
		void onWeatherHiddenStateChanged(boolean hidden);
	}

	private RootViewListener mListener;
	private View mWeatherView;
	private boolean mWeatherHidden;

	public MyRootView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setRootViewListener(RootViewListener listener) {
		mListener = listener;
	}

	public void addWeatherView(String opId, String json, int width) throws JSONException {
		// The weather: {"icon": picture URL or path, "temperature": "21", "city": "Oslo"}
		JSONObject weather = new JSONObject(json);
		// optString gives "" for a missing key, so a partial JSON still builds a strip. A string
		// that isn't JSON throws JSONException to the caller.
		String icon = weather.optString("icon");
		String temperature = weather.optString("temperature");
		String city = weather.optString("city");
		if (mWeatherView == null) {
			mWeatherView = ViewFactory.createWeatherView(icon, temperature, city);
			mWeatherView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					setWeatherStatus(!mWeatherHidden);
					if (mListener != null) {
						mListener.onWeatherHiddenStateChanged(mWeatherHidden);
					}
				}
			});
			// Index 0 puts the strip above the views already in the root.
			addView(mWeatherView, 0, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
		} else {
			ViewFactory.upeateWeatherView(mWeatherView, icon, temperature, city);
		}
		// The strip is resized on every call, so a new width passed later takes effect.
		ViewFactory.setWeatherViewSize(mWeatherView, width);
		// Reapplies the stored state, so a strip built after setWeatherStatus(true) starts in the
		// one-line form.
		setWeatherStatus(mWeatherHidden);
	}

	public void setWeatherStatus(boolean hidden) {
		mWeatherHidden = hidden;
		if (mWeatherView == null) {
			return;
		}
		int full = hidden ? View.GONE : View.VISIBLE;
		// The one-line views always get the opposite visibility to the full ones, so the two forms
		// swap.
		int line = hidden ? View.VISIBLE : View.GONE;
		show("plugin_app_center_icon", full);
		show("plugin_app_center_city", full);
		show("plugin_app_center_temperature", full);
		show("plugin_app_center_city_2", line);
		show("plugin_app_center_temperature_2", line);
	}

	private void show(String idName, int visibility) {
		View v = mWeatherView.findViewById(EUExUtil.getResIdID(idName));
		// An id missing from the strip's layout is skipped instead of failing.
		if (v != null) {
			v.setVisibility(visibility);
		}
	}
}
