/*
 * Shows a looping animation decoded with Movie from a raw drawable resource, and redraws itself
 * every frame.
 */
package org.sytavik.wbpalmstar.plugin.uexapplicationcenter.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;

import org.sytavik.wbpalmstar.engine.universalex.EUExUtil;

/**
 * 加载动画
 *
 */
public class MyGifView extends ImageView {
	private Movie movie;
	/**
	 * Uptime in milliseconds of the first draw; 0 means the animation has not started.
	 */
	private long movieStart;

	public MyGifView(Context context, AttributeSet attrs) {
		super(context, attrs);
		EUExUtil.init(context);
		InputStream in = getResources().openRawResource(EUExUtil.getResDrawableID("plugin_app_center_card_refreshing"));
		// If decoding fails, movie is null and onDraw draws no frame of its own.
		movie = Movie.decodeStream(in);
		try {
			in.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {

		long curTime = SystemClock.uptimeMillis();
		if (movieStart == 0) {
			movieStart = curTime;
		}
		if (movie != null) {
			movie.duration();
			// the animation loops over a fixed one-second period
			int duraction = 1000;
			// Elapsed time wraps every second: 2500 ms after the start gives frame time 500.
			int relTime = (int) ((curTime - movieStart) % duraction);
			movie.setTime(relTime);
			movie.draw(canvas, 0, 0);
			// Invalidating from onDraw requests another draw, which keeps the animation running.
			this.invalidate();
		}
		super.onDraw(canvas);
	}
}
