/*
 * Draws a list of Pie slices inside the view, offset by (mX, mY). share() turns null entries and
 * NaN or negative values into zero. The total of the shares sets each slice's sweep, and the
 * legend lists every non-null entry with its rounded percentage. The pie fills the left 60% of the
 * width and the legend the rest; text size is height/14.
 */
package org.sytavik.wbpalmstar.plugin.uexapplicationcenter.chart.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import org.sytavik.wbpalmstar.engine.universalex.EUExUtil;
import org.sytavik.wbpalmstar.plugin.uexapplicationcenter.chart.Pie;

/**
 * A pie chart drawn over the view's size from (x, y): the title on top, the pie on the left with
 * one slice per value, sized by its share of the total and starting at 12 o'clock, and a legend of
 * the names with their shares on the right. Missing or negative values get no slice.
 */
public class PieView extends View {
	/**
	 * Slice i uses COLORS[i % 6], so the seventh slice repeats the first one's colour, and each
	 * legend square matches its slice.
	 */
	private static final int[] COLORS = { 0xFF1E88E5, 0xFFE53935, 0xFF43A047, 0xFFFDD835, 0xFF8E24AA,
			0xFFFB8C00 };
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int mX;
	private int mY;
	private List<Pie> mPies;

	public PieView(Context context, int x, int y, int width, int height) {
		super(context);
		mX = x;
		mY = y;
		setLayoutParams(new ViewGroup.LayoutParams(width, height));
	}

	public void setDataSet(List<Pie> pies) {
		mPies = pies;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float width = getWidth() - mX;
		float height = getHeight() - mY;
		if (mPies == null || mPies.isEmpty() || width <= 0 || height <= 0) {
			return;
		}
		double total = 0;
		for (Pie pie : mPies) {
			total += share(pie);
		}
		float pad = 6 * getResources().getDisplayMetrics().density;
		float textSize = height / 14;
		mPaint.setTextSize(textSize);
		int textColor = getResources().getColor(EUExUtil.getResColorID("plugin_app_center_chart_text_color"));
		mPaint.setColor(textColor);
		float top = mY + pad;
		// The title is taken from the first entry only.
		String title = mPies.get(0).getTitle();
		if (!TextUtils.isEmpty(title)) {
			mPaint.setTextAlign(Paint.Align.CENTER);
			canvas.drawText(title, mX + width / 2, top + textSize, mPaint);
			top += textSize * 1.8f;
		}
		float pieWidth = width * 0.6f;
		// The radius is bounded by both the pie column and the height left under the title; with
		// 600 wide and 300 free, the pie column is 360, so the radius is 150 minus the padding.
		float radius = Math.min(pieWidth, mY + height - top) / 2 - pad;
		float cx = mX + pieWidth / 2;
		float cy = (top + mY + height) / 2;
		RectF oval = new RectF(cx - radius, cy - radius, cx + radius, cy + radius);
		float legendX = mX + pieWidth;
		float legendY = top + textSize;
		// drawArc counts angles clockwise from 3 o'clock, so -90 starts the first slice at 12
		// o'clock.
		float start = -90;
		mPaint.setTextAlign(Paint.Align.LEFT);
		for (int i = 0; i < mPies.size(); i++) {
			Pie pie = mPies.get(i);
			double value = share(pie);
			int color = COLORS[i % COLORS.length];
			if (total > 0 && value > 0) {
				// For values 1 and 3 the total is 4, so the sweeps are 90 and 270 degrees.
				float sweep = (float) (360 * value / total);
				mPaint.setColor(color);
				canvas.drawArc(oval, start, sweep, true, mPaint);
				start += sweep;
			}
			// A null entry gets no legend line but still uses up a colour index.
			if (pie == null) {
				continue;
			}
			mPaint.setColor(color);
			canvas.drawRect(legendX, legendY - textSize * 0.8f, legendX + textSize * 0.8f, legendY, mPaint);
			mPaint.setColor(textColor);
			// Each percentage is rounded on its own, so three equal values show 33% each and the
			// shown total can differ from 100.
			String percent = total > 0 ? Math.round(100 * value / total) + "%" : "";
			String name = pie.getName() == null ? "" : pie.getName();
			canvas.drawText(name + " " + percent, legendX + textSize, legendY, mPaint);
			legendY += textSize * 1.5f;
		}
	}

	private static double share(Pie pie) {
		return pie == null || Double.isNaN(pie.getValue()) || pie.getValue() < 0 ? 0 : pie.getValue();
	}
}
