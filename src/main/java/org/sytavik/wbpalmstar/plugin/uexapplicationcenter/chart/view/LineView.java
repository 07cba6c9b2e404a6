/*
 * Draws one Line inside the view, offset by (mX, mY): a title row, category labels under an axis
 * line, and the values either as a line with dots or as columns. All sizes come from the drawn
 * height and density: text is height/14 and padding is 6 dp. setData and the columns flag only
 * store their value and invalidate; all measuring happens in onDraw.
 */
package org.sytavik.wbpalmstar.plugin.uexapplicationcenter.chart.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import org.sytavik.wbpalmstar.engine.universalex.EUExUtil;
import org.sytavik.wbpalmstar.plugin.uexapplicationcenter.chart.Line;

/**
 * A line chart of one value per category, drawn over the view's size from (x, y): the title on
 * top, the categories as labels under the base line, and the values scaled so the largest one
 * reaches the top of the plot. Subclasses may draw the values as columns instead.
 */
public class LineView extends View {
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int mX;
	private int mY;
	private Line mLine;
	/**
	 * True draws a column per value instead of the line.
	 */
	boolean mColumns;

	public LineView(Context context, int x, int y, int width, int height) {
		super(context);
		mX = x;
		mY = y;
		setLayoutParams(new ViewGroup.LayoutParams(width, height));
	}

	/**
	 * This constructor leaves mX and mY at 0, so the chart fills the whole view.
	 */
	protected LineView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setData(Line line) {
		mLine = line;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mLine == null) {
			return;
		}
		int[] data = mLine.getData() == null ? new int[0] : mLine.getData();
		String[] categories = mLine.getCategories() == null ? new String[0] : mLine.getCategories();
		// There is one slot per value or label, whichever is more; 4 values with 3 labels give 4
		// slots.
		int count = Math.max(data.length, categories.length);
		// Width and height exclude the offset, so a view 400 wide with mX 40 draws over 360
		// pixels.
		float width = getWidth() - mX;
		float height = getHeight() - mY;
		if (count == 0 || width <= 0 || height <= 0) {
			return;
		}
		float density = getResources().getDisplayMetrics().density;
		float pad = 6 * density;
		float textSize = height / 14;
		mPaint.setTextSize(textSize);
		mPaint.setTextAlign(Paint.Align.CENTER);
		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setColor(getColor("plugin_app_center_chart_text_color"));
		float top = mY + pad;
		if (!TextUtils.isEmpty(mLine.getTitle())) {
			canvas.drawText(mLine.getTitle(), mX + width / 2, top + textSize, mPaint);
			top += textSize * 1.8f;
		}
		// The bottom leaves 1.6 text heights below the plot for the category labels.
		RectF plot = new RectF(mX + pad, top, mX + width - pad, mY + height - pad - textSize * 1.6f);
		float slot = plot.width() / count;
		for (int i = 0; i < categories.length; i++) {
			canvas.drawText(categories[i] == null ? "" : categories[i], plot.left + slot * (i + 0.5f),
					plot.bottom + textSize * 1.3f, mPaint);
		}
		mPaint.setColor(getColor("plugin_app_center_chart_axis_color"));
		mPaint.setStrokeWidth(density);
		canvas.drawLine(plot.left, plot.bottom, plot.right, plot.bottom, mPaint);

		int max = 0;
		for (int value : data) {
			max = Math.max(max, value);
		}
		// If no value is above zero, only the title, labels and axis are drawn.
		if (max <= 0) {
			return;
		}
		float lastX = 0;
		// lastX and lastY are read only from the second point on, after the first pass has set
		// them.
		float lastY = 0;
		for (int i = 0; i < data.length; i++) {
			float x = plot.left + slot * (i + 0.5f);
			// With a plot 200 high, a max of 50 and a value of 20, the point sits 80 pixels above
			// the axis; negative values sit on the axis.
			float y = plot.bottom - plot.height() * Math.max(data[i], 0) / max;
			if (mColumns) {
				mPaint.setColor(getColor("plugin_app_center_chart_column_color"));
				canvas.drawRect(x - slot * 0.3f, y, x + slot * 0.3f, plot.bottom, mPaint);
			} else {
				mPaint.setColor(getColor("plugin_app_center_chart_line_color"));
				mPaint.setStrokeWidth(2 * density);
				if (i > 0) {
					canvas.drawLine(lastX, lastY, x, y, mPaint);
				}
				canvas.drawCircle(x, y, 3 * density, mPaint);
			}
			lastX = x;
			lastY = y;
		}
	}

	private int getColor(String name) {
		return getResources().getColor(EUExUtil.getResColorID(name));
	}
}
