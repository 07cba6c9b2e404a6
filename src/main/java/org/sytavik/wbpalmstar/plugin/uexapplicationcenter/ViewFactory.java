/*
 * Builds the views for a grid of cards. Each card is a layout inflated by size class and template,
 * or a chart view built in code. It is wrapped in a base RelativeLayout together with a hidden
 * delete button and an optional dim overlay, then sized, given density-scaled text sizes and
 * filled from a Card. All state is static: the inflater, context, density and one shared image
 * fetcher. init must therefore run before any create method, because the create methods inflate
 * through mInflater. updateCardView can be called again later on a built card, and it rebuilds
 * flipper pages through setFlipperData.
 */
package org.sytavik.wbpalmstar.plugin.uexapplicationcenter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.sytavik.wbpalmstar.engine.universalex.EUExUtil;
import org.sytavik.wbpalmstar.plugin.uexapplicationcenter.bitmap.util.ImageFetcher;
import org.sytavik.wbpalmstar.plugin.uexapplicationcenter.bitmap.util.ImageFetcherFactory;
import org.sytavik.wbpalmstar.plugin.uexapplicationcenter.chart.Line;
import org.sytavik.wbpalmstar.plugin.uexapplicationcenter.chart.Pie;
import org.sytavik.wbpalmstar.plugin.uexapplicationcenter.chart.view.ChartView11;
import org.sytavik.wbpalmstar.plugin.uexapplicationcenter.chart.view.LineView;
import org.sytavik.wbpalmstar.plugin.uexapplicationcenter.chart.view.PieView;
import org.sytavik.wbpalmstar.plugin.uexapplicationcenter.model.Card;
import org.sytavik.wbpalmstar.plugin.uexapplicationcenter.model.CardContent;
import org.sytavik.wbpalmstar.plugin.uexapplicationcenter.model.CardFlightInfo;
import org.sytavik.wbpalmstar.plugin.uexapplicationcenter.model.CardImage;
import org.sytavik.wbpalmstar.plugin.uexapplicationcenter.model.CardType;
import org.sytavik.wbpalmstar.plugin.uexapplicationcenter.model.Constants;
import org.sytavik.wbpalmstar.plugin.uexapplicationcenter.util.Utils;
import org.sytavik.wbpalmstar.plugin.uexapplicationcenter.view.MyWebView;

public class ViewFactory {
	/**
	 * Log tag passed to Utils.printInfo when a flipper image source is logged.
	 */
	private static final String TAG = ViewFactory.class.getSimpleName();
	/**
	 * Package-visible and set only on the first init call; every inflate in this class goes
	 * through it.
	 */
	static LayoutInflater mInflater;
	private static Context mContext;
	/**
	 * Created lazily by the first setImageViewData call with a non-empty source, then shared by
	 * every image load.
	 */
	private static ImageFetcher mImageFetcher;
	private static DisplayMetrics mDisplayMetrics;
	/**
	 * Stays 1f until init reads the display metrics; every text-size formula below multiplies by
	 * it, so sizes computed before init use density 1.
	 */
	private static float mDensity = 1f;

	/**
	 * The context is replaced and EUExUtil re-initialised on every call, but the inflater and
	 * density are captured only on the first call, so later calls with another context keep the
	 * first inflater and metrics.
	 */
	public static void init(Context context) {
		mContext = context;
		EUExUtil.init(context);
		if (mInflater == null) {
			mInflater = LayoutInflater.from(context);
		}
		if (mDisplayMetrics == null) {
			mDisplayMetrics = context.getResources().getDisplayMetrics();
			mDensity = mDisplayMetrics.density;
		}
	}

	/**
	 * A template not listed here leaves v null, and createParent then returns null, so callers
	 * must handle a null card view.
	 */
	public static View createSmallCardView(int template, Card card, FrameLayout.LayoutParams params) {
		View v = null;
		switch (template) {
		case CardType.TEMPLATE_SMALL_TEXT_NORMAL:
			v = mInflater.inflate(EUExUtil.getResLayoutID("plugin_app_center_card_small_layout_normal"), null);
			break;
		case CardType.TEMPLATE_SMALL_TEXT_CALENDAR:
			v = mInflater.inflate(EUExUtil.getResLayoutID("plugin_app_center_card_small_layout_calendar"), null);
			break;
		case CardType.TEMPLATE_SMALL_TEXT_WEATHER:
			v = mInflater.inflate(EUExUtil.getResLayoutID("plugin_app_center_card_small_layout_weather"), null);
			break;
		case CardType.TEMPLATE_SMALL_TEXT_SCROLL:
			v = mInflater.inflate(EUExUtil.getResLayoutID("plugin_app_center_card_small_layout_push_up"), null);
			break;
		}
		return createParent(v, params, card);
	}

	/**
	 * NORMAL and NORMAL_SMALL_ICON inflate the same layout; they differ only in setViewSize, where
	 * NORMAL gets an icon two thirds of the card height and NORMAL_SMALL_ICON one third.
	 */
	public static View createMiddleCardView(int template, Card card, FrameLayout.LayoutParams params) {
		View v = null;
		switch (template) {
		case CardType.TEMPLATE_MIDDLE_NORMAL:
			v = mInflater.inflate(EUExUtil.getResLayoutID("plugin_app_center_card_middle_layout_normal"), null);
			break;
		case CardType.TEMPLATE_MIDDLE_ICON_LEFT:
			v = mInflater.inflate(EUExUtil.getResLayoutID("plugin_app_center_card_middle_layout_icon_left_no_content"), null);
			break;
		case CardType.TEMPLATE_MIDDLE_IMAGE_TITLE:
			v = mInflater.inflate(EUExUtil.getResLayoutID("plugin_app_center_card_middle_layout_image_title"), null);
			break;
		case CardType.TEMPLATE_MIDDLE_ICON_LEFT_TOP:
			v = mInflater.inflate(EUExUtil.getResLayoutID("plugin_app_center_card_middle_layout_icon_left_top"), null);
			break;
		case CardType.TEMPLATE_MIDDLE_ICON_TOP:
			v = mInflater.inflate(EUExUtil.getResLayoutID("plugin_app_center_card_middle_layout_icon_top_no_content"), null);
			break;
		case CardType.TEMPLATE_MIDDLE_NORMAL_SMALL_ICON:
			v = mInflater.inflate(EUExUtil.getResLayoutID("plugin_app_center_card_middle_layout_normal"), null);
			break;
		case CardType.TEMPLATE_MIDDLE_ICON_RIGHT:
			v = mInflater.inflate(EUExUtil.getResLayoutID("plugin_app_center_card_middle_layout_icon_right_no_content"), null);
			break;
		case CardType.TEMPLATE_MIDDLE_TITLE_CENTER_HORIZONTAL:
			v = mInflater.inflate(EUExUtil.getResLayoutID("plugin_app_center_card_middle_layout_title_center_horizontal"), null);
			break;
		case CardType.TEMPLATE_MIDDLE_TEXT:
			v = mInflater.inflate(EUExUtil.getResLayoutID("plugin_app_center_card_middle_layout_content"), null);
			break;
		}

		return createParent(v, params, card);
	}

	/**
	 * PIE and LINE build chart views from params.width and params.height, so params must be
	 * non-null for them; BAR and BULLET yield null and so produce no card at all.
	 */
	public static View createLargeCardView(int template, Card card, FrameLayout.LayoutParams params) {
		View v = null;
		switch (template) {
		case CardType.TEMPLATE_LARGE_IMAGE_TOP:
			v = mInflater.inflate(EUExUtil.getResLayoutID("plugin_app_center_card_large_layout_normal"), null);
			break;
		case CardType.TEMPLATE_LARGE_IMAGE_NO_CONTENT:
			v = mInflater.inflate(EUExUtil.getResLayoutID("plugin_app_center_card_large_layout_no_content"), null);
			break;
		case CardType.TEMPLATE_LARGE_PIE:
			v = createLargePieView(params);
			break;
		case CardType.TEMPLATE_LARGE_LINE:
			v = createLargeLineView(params);
			break;
		case CardType.TEMPLATE_LARGE_BAR:
			v = createLargeBarView();
			break;
		case CardType.TEMPLATE_LARGE_BULLET:
			v = createLargeBulletView();
			break;
		case CardType.TEMPLATE_LARGE_TITLE_TOP:
			v = mInflater.inflate(EUExUtil.getResLayoutID("plugin_app_center_card_large_layout_title_up"), null);
			break;
		case CardType.TEMPLATE_LARGE_IMAGE:
			v = mInflater.inflate(EUExUtil.getResLayoutID("plugin_app_center_card_large_layout_image"), null);
			break;
		case CardType.TEMPLATE_LARGE_LIST:
			v = mInflater.inflate(EUExUtil.getResLayoutID("plugin_app_center_card_large_layout_info_list"), null);
			break;
		// LARGE_11 and LARGE_12 share one layout and differ only in the view type handed to its
		// chart view (1 or 2).
		case CardType.TEMPLATE_LARGE_11:
			v = mInflater.inflate(EUExUtil.getResLayoutID("plugin_app_center_card_large_layout_11"), null);
			((ChartView11) v.findViewById(EUExUtil.getResIdID("plugin_app_center_chart_11"))).setViewType(1);
			break;
		case CardType.TEMPLATE_LARGE_12:
			v = mInflater.inflate(EUExUtil.getResLayoutID("plugin_app_center_card_large_layout_11"), null);
			((ChartView11) v.findViewById(EUExUtil.getResIdID("plugin_app_center_chart_11"))).setViewType(2);
			break;
		case CardType.TEMPLATE_LARGE_13:
			v = mInflater.inflate(EUExUtil.getResLayoutID("plugin_app_center_card_large_layout_13"), null);
			break;
		case CardType.TEMPLATE_LARGE_14:
			v = mInflater.inflate(EUExUtil.getResLayoutID("plugin_app_center_card_large_layout_14"), null);
			break;
		case CardType.TEMPLATE_LARGE_15:
			v = mInflater.inflate(EUExUtil.getResLayoutID("plugin_app_center_card_large_layout_15"), null);
			break;
		}
		return createParent(v, params, card);
	}

	/**
	 * The template argument is not read; the card type comes from card inside createParent. The
	 * web view has focus, clicking and long press turned off, and its page is loaded later by
	 * updateCardView through createParent.
	 */
	@SuppressLint("SetJavaScriptEnabled")
	public static View createLargeWebView(int template, Card card,
			FrameLayout.LayoutParams lp) {
		View v = mInflater.inflate(EUExUtil.getResLayoutID("plugin_app_center_card_large_layout_webview"), null);
		MyWebView webView = (MyWebView) v.findViewById(EUExUtil.getResIdID("plugin_uex_info_center_webview"));
		final WebSettings settings = webView.getSettings();
		settings.setLightTouchEnabled(false);
		settings.setUseWideViewPort(false);
		settings.setJavaScriptEnabled(true);
		settings.setNeedInitialFocus(false);
		webView.setLongClickable(false);
		webView.setClickable(false);
		webView.cancelLongPress();
		webView.setFocusable(false);
		webView.setFocusableInTouchMode(false);
		webView.requestDisallowInterceptTouchEvent(false);
		webView.setWebChromeClient(new WebChromeClient() {
		});
		return createParent(v, lp, card);
	}

	/**
	 * Sizes the named children of a built card from its pixel size, UI style and template. Small
	 * card 300x150: title 240x50, icon 75x75, delete button 100x100, flipper 300x100. Large LIST
	 * card 620x600: icon 50, title 120, flipper 620x480, delete button 100. Children missing from
	 * the layout are skipped, except the delete button, which createParent always adds before this
	 * runs.
	 */
	public static void setViewSize(View v, int width, int height, Card card) {
		if (v != null) {
			int viewType = card.getUiStyle();
			int template = card.getTemplate();
			// These WRAP_CONTENT defaults survive for styles that no case below handles;
			// UI_STYLE_LARGE_WEB, for example, only changes the delete button width.
			int deleteViewWidth = ViewGroup.LayoutParams.WRAP_CONTENT;
			int iconWidth = ViewGroup.LayoutParams.WRAP_CONTENT;
			int iconHeight = 0;
			int iconLeft = 0;
			int iconTop = 0;
			int titleWidth = ViewGroup.LayoutParams.WRAP_CONTENT;
			int titleHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
			int titleLeft = 0;
			int titleTop = 0;
			int flipperWidth = width;
			// Default flipper height is two thirds of the card, e.g. 100 for a 150-pixel-high
			// card.
			int flipperHeight = height * 2 / 3;
			TextView noticeView = (TextView) v.findViewById(EUExUtil.getResIdID("plugin_app_center_notice"));
			switch (viewType) {
			case CardType.UI_STYLE_SMALL:
				titleHeight = height / 3;
				titleWidth = width * 4 / 5;
				iconWidth = height / 2;
				deleteViewWidth = width / 3;
				break;
			case CardType.UI_STYLE_MIDDLE:
				// Dividing by 6.2f before the int cast gives a 620-pixel-wide card a 100-pixel
				// delete button.
				deleteViewWidth = (int) (width / 6.2f);
				switch (template) {
				case CardType.TEMPLATE_MIDDLE_ICON_LEFT_TOP:
				case CardType.TEMPLATE_MIDDLE_ICON_TOP:
				case CardType.TEMPLATE_MIDDLE_NORMAL_SMALL_ICON:
				case CardType.TEMPLATE_MIDDLE_ICON_RIGHT:
					iconWidth = height / 3;
					titleHeight = height / 3;
					break;
				case CardType.TEMPLATE_MIDDLE_TITLE_CENTER_HORIZONTAL:
					iconWidth = height / 3;
					titleWidth = width / 3;
					titleHeight = height / 3;
					break;
				default:
					iconWidth = height * 2 / 3;
					titleHeight = height / 3;
					break;
				}
				break;
			case CardType.UI_STYLE_LARGE:
				deleteViewWidth = (int) (width / 6.2f);
				switch (template) {
				case CardType.TEMPLATE_LARGE_LIST:
					iconWidth = height / 12;
					break;
				case CardType.TEMPLATE_LARGE_11:
				case CardType.TEMPLATE_LARGE_12:
				case CardType.TEMPLATE_LARGE_13:
					iconWidth = height / 5;
					break;
				default:
					iconWidth = height / 10;
					break;
				}
				// Large cards default to a title one seventh of the height; the LIST and
				// IMAGE_NO_CONTENT branch below replaces it with one fifth.
				titleHeight = height / 7;
				if (template == CardType.TEMPLATE_LARGE_LIST || template == CardType.TEMPLATE_LARGE_IMAGE_NO_CONTENT) {
					flipperHeight = height * 4 / 5;
					titleHeight = height / 5;
				} else {
					flipperHeight = height * 2 / 3;
				}
				// The notice is forced visible and red here, but createParent calls updateCardView
				// afterwards, and setNotice hides it again when the card's notice count is below
				// 1.
				if(template == CardType.TEMPLATE_LARGE_IMAGE_TOP && noticeView != null){
					noticeView.setVisibility(View.VISIBLE);
					noticeView.setTextColor(Color.RED);
				}
				break;
			case CardType.UI_STYLE_LARGE_WEB:
				deleteViewWidth = (int) (width / 6.2f);
				break;
			}

			// Icons are always square; iconWidth decides both sides.
			iconHeight = iconWidth;
			View imageView = v.findViewById(EUExUtil.getResIdID("plugin_app_center_image"));
			View iconView = v.findViewById(EUExUtil.getResIdID("plugin_app_center_icon"));
			View titleView = v.findViewById(EUExUtil.getResIdID("plugin_app_center_title"));
			View flipperView = v.findViewById(EUExUtil.getResIdID("plugin_app_center_viewflipper"));
			// Found by the id createParent gives the button it adds; a view built without
			// createParent would have no such child and the cast result would be null.
			ImageView deleteImage = (ImageView) v.findViewById(EUExUtil.getResIdID("plugin_app_center_app_delete_button"));
			deleteImage.setImageResource(EUExUtil.getResDrawableID("plugin_app_center_app_delete_button"));
			setViewSize(flipperView, 0, 0, flipperWidth, flipperHeight);
			setViewSize(iconView, iconLeft, iconTop, iconWidth, iconHeight);
			setViewSize(imageView, 0, 0, width, height);
			setViewSize(titleView, titleLeft, titleTop, titleWidth, titleHeight);
			// The notice badge is a square whose side equals the title height, e.g. 50x50 on a
			// 150-pixel small card.
			setViewSize(noticeView, 0, 0, titleHeight, titleHeight);
			setViewSize(deleteImage, 0, 0, deleteViewWidth, deleteViewWidth);
		}
	}

	/**
	 * Rewrites width and height on existing params so their concrete type (such as RelativeLayout
	 * rules from XML) is kept; a view with no params gets plain ViewGroup.LayoutParams.
	 */
	private static void setViewSize(View view, int left, int top, int width, int height) {
		if (view != null) {
			ViewGroup.LayoutParams params = view.getLayoutParams();
			if (params == null) {
				params = new ViewGroup.LayoutParams(width, height);
			} else {
				params.width = width;
				params.height = height;
			}
			view.setLayoutParams(params);
		}
	}

	/**
	 * Title size is parentHeight * density / divisor, where the divisor grows with density so the
	 * result stays in proportion to the card; TextView.setTextSize(float) treats it as sp. Small
	 * card 150 high at density 2: 150*2/25 = 12. Middle cards above density 4 and
	 * UI_STYLE_LARGE_WEB keep the 4*density default.
	 */
	private static void setTextSize(View v, int parentHeight, int viewType, int template) {
		float titleTextSize = 4 * mDensity;
		float contentTextSize = 3 * mDensity;
		switch (viewType) {
		case CardType.UI_STYLE_SMALL:
			if (mDensity <= 1.5) {
				titleTextSize = parentHeight * mDensity / 15;
			} else if (mDensity <= 2.0) {
				titleTextSize = parentHeight * mDensity / 25;
			} else if (mDensity <= 3.0) {
				titleTextSize = parentHeight * mDensity / 70;
			} else if (mDensity <= 4.0) {
				titleTextSize = parentHeight * mDensity / 115;
			} else {
				titleTextSize = parentHeight * mDensity / 115;
			}
			break;
		case CardType.UI_STYLE_MIDDLE:
			if (mDensity <= 1.5) {
				titleTextSize = parentHeight * mDensity / 12;
			} else if (mDensity <= 2.0) {
				titleTextSize = parentHeight * mDensity / 25;
			} else if (mDensity <= 3.0) {
				titleTextSize = parentHeight * mDensity / 62;
			} else if (mDensity <= 4.0) {
				titleTextSize = parentHeight * mDensity / 93;
			}
			break;
		case CardType.UI_STYLE_LARGE:
			if (mDensity <= 1.5) {
				titleTextSize = parentHeight * mDensity / 24;
			} else if (mDensity <= 2.0) {
				titleTextSize = parentHeight * mDensity / 45;
			} else if (mDensity <= 3.0) {
				// At densities above 2, LARGE_12, 13 and 14 use a smaller divisor than other large
				// templates, giving them a larger title: 600 high at density 3 gives 18 against
				// 15.
				if (CardType.TEMPLATE_LARGE_14 == template || CardType.TEMPLATE_LARGE_12 == template
						|| CardType.TEMPLATE_LARGE_13 == template) {
					titleTextSize = parentHeight * mDensity / 100;
				} else {
					titleTextSize = parentHeight * mDensity / 120;
				}
			} else {
				if (CardType.TEMPLATE_LARGE_14 == template || CardType.TEMPLATE_LARGE_12 == template
						|| CardType.TEMPLATE_LARGE_13 == template) {
					titleTextSize = parentHeight * mDensity / 140;
				} else {
					titleTextSize = parentHeight * mDensity / 176;
				}
			}
			break;
		}
		// Content text is six sevenths of the title size, e.g. 12 becomes about 10.3.
		contentTextSize = titleTextSize * 6 / 7;
		if (v != null) {
			TextView titleView = (TextView) v.findViewById(EUExUtil.getResIdID("plugin_app_center_title"));
			TextView noticeView = (TextView) v.findViewById(EUExUtil.getResIdID("plugin_app_center_notice"));
			TextView contentView = (TextView) v.findViewById(EUExUtil.getResIdID("plugin_app_center_content"));
			LinearLayout contentLayout = (LinearLayout) v.findViewById(EUExUtil.getResIdID("plugin_app_center_content_layout"));

			setTextSize(titleView, titleTextSize);
			setTextSize(noticeView, titleTextSize);
			setTextSize(contentView, contentTextSize);
			// Rows of the content layout get the title size, not the content size.
			setContentLayoutTextSize(contentLayout, titleTextSize);
		}
	}

	/**
	 * Walks the view tree recursively and sizes each TextView from the height in params, which
	 * setFlipperData takes from the flipper. At height 480 and density 3 the title is 480*3/80 =
	 * 18 and the rest 18*8/9 = 16. Flight number and status get the title size; all other text
	 * views get the content size. Null params leave every size unchanged.
	 */
	private static void setInfoListChildTextSize(View v, ViewGroup.LayoutParams params) {
		if (params != null) {
			int parentHeight = params.height;
			float contentTimeViewSize = parentHeight * mDensity / 80;
			float contentStartViewSize = parentHeight * mDensity / 90;
			float titleTextSize = 5 * mDensity;
			float contentTextSize = 5 * mDensity;
			if (mDensity <= 1.5) {
				titleTextSize = parentHeight * mDensity / 22;
			} else if (mDensity <= 2.0) {
				titleTextSize = parentHeight * mDensity / 38;
			} else if (mDensity <= 3.0) {
				titleTextSize = parentHeight * mDensity / 80;
			} else {
				titleTextSize = parentHeight * mDensity / 145;
			}
			contentTextSize = titleTextSize * 8 / 9;
			if (v instanceof ViewGroup) {
				int childCount = ((ViewGroup) v).getChildCount();
				for (int i = 0; i < childCount; i++) {
					View child = ((ViewGroup) v).getChildAt(i);
					setInfoListChildTextSize(child, params);
				}
			} else if (v instanceof TextView) {
				int flightNoId = EUExUtil.getResIdID("plugin_app_center_flight_no");
				int statusId = EUExUtil.getResIdID("plugin_app_center_flight_status");
				if (v.getId() == flightNoId || v.getId() == statusId) {
					((TextView) v).setTextSize(titleTextSize);
				} else {
					((TextView) v).setTextSize(contentTextSize);
				}

			}
		}
	}

	/**
	 * Null-tolerant wrapper, so callers can pass views that a layout may not contain.
	 */
	public static void setTextSize(TextView textView, float textSize) {
		if (textView != null) {
			textView.setTextSize(textSize);
		}
	}

	private static View createLargeBulletView() {
		return null;
	}

	private static View createLargeBarView() {
		return null;
	}

	/**
	 * The id lets updateCardView find this view again to hand it the card's line data.
	 */
	private static View createLargeLineView(FrameLayout.LayoutParams params) {
		LineView lineView = new LineView(mContext, 0, 0, params.width, params.height);
		lineView.setId(EUExUtil.getResIdID("plugin_app_center_chart_line"));
		return lineView;
	}

	/**
	 * Same pattern as the line view: sized from params and given a fixed id so updateCardView can
	 * pass it the pie list.
	 */
	private static View createLargePieView(FrameLayout.LayoutParams params) {
		PieView pieView = new PieView(mContext, 0, 0, params.width, params.height);
		pieView.setId(EUExUtil.getResIdID("plugin_app_center_chart_pie"));
		return pieView;
	}

	/**
	 * Order matters. The child is added first and the delete button second, so the button draws
	 * above the content. The status overlay is added last so it covers both. setViewSize needs the
	 * button to exist already. updateCardView runs last so data is written into views that are
	 * already sized. params is checked before setLayoutParams, but its width and height are read a
	 * few lines later, so callers must pass non-null params. A null child returns null.
	 */
	private static ViewGroup createParent(View child, FrameLayout.LayoutParams params, Card card) {
		RelativeLayout parent = null;
		if (child != null) {
			parent = (RelativeLayout) mInflater.inflate(EUExUtil.getResLayoutID("plugin_app_center_card_base_layout"),
					null);
			if (params != null) {
				parent.setLayoutParams(params);
			}
			addViewToParent(parent, child);
			ImageView deleteImage = new ImageView(mContext);
			deleteImage.setImageResource(EUExUtil.getResDrawableID("plugin_app_center_app_delete_button"));
			deleteImage.setId(EUExUtil.getResIdID("plugin_app_center_app_delete_button"));
			deleteImage.setVisibility(View.INVISIBLE);
			addViewToParent(parent, deleteImage);
			setCardStatus(parent, card.getStatus());
			setContainer(child, params.width, params.height);
			setViewSize(parent, params.width, params.height, card);
			setTextSize(child, params.height, card.getUiStyle(), card.getTemplate());
			parent.setTag(card);
			updateCardView(parent, card);
		}
		return parent;
	}

	/**
	 * A true status lays a full-size black overlay at 0x60 alpha over the whole card; false adds
	 * nothing. Since createParent calls this only once per card, the overlay is not removed or
	 * added later by this class.
	 */
	private static void setCardStatus(View parent, boolean status) {
		if (parent != null && parent instanceof ViewGroup) {
			ImageView image = new ImageView(mContext);
			image.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			image.setScaleType(ImageView.ScaleType.FIT_XY);
			image.setImageDrawable(new ColorDrawable(0x60000000));
			if (status) {
				addViewToParent((ViewGroup) parent, image);
			}
		}
	}

	/**
	 * The card body gets a white background and is sized 2*density pixels smaller than the
	 * container on each axis, e.g. 300x150 at density 2 becomes 296x146. It is placed with zero
	 * margins.
	 */
	private static void setContainer(View v, int parentWidth, int parentHeight) {
		v.setBackgroundColor(Color.WHITE);
		/*
		 *  布局大小要相对于容器小一点，这样子布局边缘和容器边缘会存在一定的空白距离
		 */
		int width = (int) (parentWidth - 2 * mDensity);
		int height = (int) (parentHeight - 2 * mDensity );
		RelativeLayout.LayoutParams lp = createRelativeLayoutParams(width, height);
		lp.leftMargin = 0;
		lp.topMargin = 0;
		v.setLayoutParams(lp);
	}

	/**
	 * Linear in height, e.g. 140 pixels at density 2 gives 140*2/35 = 8.
	 */
	public static float getTitleTextSize(int height) {
		return height * mDensity / 35;
	}

	/**
	 * Flipping starts at once; stopFlipping below is the matching call to pause it.
	 */
	public static void loadFlipperByAnim(ViewFlipper flipper, int inAnimId, int outAnimId) {
		if (flipper != null) {
			Animation inAnimation = AnimationUtils.loadAnimation(mContext, inAnimId);
			Animation outAnimation = AnimationUtils.loadAnimation(mContext, outAnimId);
			flipper.setInAnimation(inAnimation);
			flipper.setOutAnimation(outAnimation);
			flipper.startFlipping();
		}
	}

	/**
	 * A null text shows as empty; the view is centred and limited to one line.
	 */
	public static TextView createTextView(int id, String text) {
		TextView textView = new TextView(mContext);
		textView.setId(id);
		textView.setGravity(Gravity.CENTER);
		textView.setSingleLine(true);
		textView.setSingleLine();
		textView.setText(text == null ? "" : text);
		return textView;
	}

	private static RelativeLayout.LayoutParams createRelativeLayoutParams(int width, int height) {
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
		return params;
	}

	public static RelativeLayout createBaseLayout(FrameLayout.LayoutParams params) {
		RelativeLayout layout = new RelativeLayout(mContext);
		layout.setLayoutParams(params);
		return layout;
	}

	/**
	 * Resolves a layout by name through getResId.
	 */
	static int getLayoutId(Context context, String name) {
		return getResId(context, name, "layout");
	}

	/**
	 * Resources.getIdentifier looks the name up in the context's own package and returns 0 when
	 * nothing matches.
	 */
	static int getResId(Context context, String name, String defType) {
		return context.getResources().getIdentifier(name, defType, context.getPackageName());
	}

	/**
	 * Finds every view id any template might use. Each setter below ignores a null view, so one
	 * routine fills all templates, and calling it again refreshes a card in place. Flipper pages
	 * are rebuilt on each call. Large LIST cards show flight infos, other large cards show images,
	 * and small scroll cards show content lines.
	 */
	public static void updateCardView(View v, Card card) {
		if (card != null && v != null) {
			WebView webView = (WebView) v.findViewById(EUExUtil.getResIdID("plugin_uex_info_center_webview"));
			TextView titleView = (TextView) v.findViewById(EUExUtil.getResIdID("plugin_app_center_title"));
			TextView noticeView = (TextView) v.findViewById(EUExUtil.getResIdID("plugin_app_center_notice"));
			TextView smallNoticeView = (TextView) v.findViewById(EUExUtil.getResIdID("plugin_app_center_small_notice"));
			ImageView iconView = (ImageView) v.findViewById(EUExUtil.getResIdID("plugin_app_center_icon"));
			ImageView imageView = (ImageView) v.findViewById(EUExUtil.getResIdID("plugin_app_center_image"));
			TextView contentView = (TextView) v.findViewById(EUExUtil.getResIdID("plugin_app_center_content"));
			ViewFlipper flipper = (ViewFlipper) v.findViewById(EUExUtil.getResIdID("plugin_app_center_viewflipper"));
			TextView yearView = (TextView) v.findViewById(EUExUtil.getResIdID("plugin_app_center_year"));
			TextView monthView = (TextView) v.findViewById(EUExUtil.getResIdID("plugin_app_center_month"));
			TextView dayView = (TextView) v.findViewById(EUExUtil.getResIdID("plugin_app_center_day"));
			TextView weekView = (TextView) v.findViewById(EUExUtil.getResIdID("plugin_app_center_week"));
			PieView pieView = (PieView) v.findViewById(EUExUtil.getResIdID("plugin_app_center_chart_pie"));
			LineView lineView = (LineView) v.findViewById(EUExUtil.getResIdID("plugin_app_center_chart_line"));
			ChartView11 chart = (ChartView11) v.findViewById(EUExUtil.getResIdID("plugin_app_center_chart_11"));
			LinearLayout contentLayout = (LinearLayout) v.findViewById(EUExUtil.getResIdID("plugin_app_center_content_layout"));
			setTitle(titleView, card);
			setNotice(noticeView, card.getNotice());
			setNotice(smallNoticeView, card.getNotice());
			setText(contentView, card.getContent());
			setIcon(iconView, card);
			// The image view is filled from the same card icon as the icon view; a missing icon
			// shows the default background in both.
			setIcon(imageView, card);
			setDate(yearView, monthView, dayView);
			setContentLayoutData(contentLayout, card);
			setWeek(weekView);
			setChart(chart, card);

			int uiStyle = card.getUiStyle();
			int template = card.getTemplate();
			if (CardType.UI_STYLE_LARGE == uiStyle) {
				if (template == CardType.TEMPLATE_LARGE_LIST) {
					setFlipperData(flipper, card.getFlightInfos());
				} else {
					setFlipperData(flipper, card.getCardImageList());
				}
				switch (template) {
				case CardType.TEMPLATE_LARGE_PIE:
					setPieData(pieView, card.getPieList());
					break;
				case CardType.TEMPLATE_LARGE_LINE:
					setLineData(lineView, card.getLine());
					break;
				}
			} else if (uiStyle == CardType.UI_STYLE_SMALL && CardType.TEMPLATE_SMALL_TEXT_SCROLL == template) {
				setFlipperData(flipper, card.getContentList());

			}

			// A string starting with "http" (which includes https) is loaded as a URL, and
			// anything else is rendered as inline HTML with a null base URL. A null html leaves
			// the page as it was.
			if (webView != null) {
				String html = card.getHtml();
				if (html != null) {
					if (html.startsWith("http")) {
						webView.loadUrl(html);
					} else {
						webView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
					}
				}
			}
		}
	}

	/**
	 * Passes the card's line to the chart even when getLine returns null; no null check is made on
	 * the line itself.
	 */
	private static void setChart(ChartView11 chart, Card card) {
		if (chart != null && card != null) {
			Line line = card.getLine();
			chart.setLine(line);
		}
	}

	/**
	 * Only direct TextView children are resized; nested views are not visited.
	 */
	private static void setContentLayoutTextSize(LinearLayout parent, float textSize) {
		if (parent != null) {
			int childCount = parent.getChildCount();
			for (int i = 0, len = childCount; i < len; i++) {
				View v = parent.getChildAt(i);
				if (v instanceof TextView) {
					((TextView) v).setTextSize(textSize);
				}
			}
		}
	}

	/**
	 * Pairs content items with child views by index. Items beyond the child count are ignored,
	 * children beyond the item count keep their old text, and null items or non-TextView children
	 * are skipped.
	 */
	private static void setContentLayoutData(LinearLayout parent, Card card) {
		if (parent != null && card != null) {
			List<CardContent> contentList = card.getContentList();
			int childCount = parent.getChildCount();
			if (contentList != null && childCount >= 1) {
				for (int i = 0, len = contentList.size(); i < len; i++) {
					if (i < childCount) {
						CardContent cardContent = contentList.get(i);
						View v = parent.getChildAt(i);
						if (v instanceof TextView && null != cardContent) {
							TextView textView = (TextView) v;
							textView.setText(cardContent.getContent());
						}
					}
				}
			}
		}
	}

	private static void setLineData(LineView lineView, Line line) {
		if (lineView != null && line != null) {
			lineView.setData(line);
		}
	}

	private static void setPieData(PieView pieView, List<Pie> pieList) {
		if (pieView != null && pieList != null) {
			pieView.setDataSet(pieList);
		}
	}

	/**
	 * Shows the full weekday name for the device's default locale at the moment of the call; the
	 * text does not update by itself later.
	 */
	@SuppressLint("SimpleDateFormat")
	private static void setWeek(TextView weekView) {
		Date date = new Date();
		SimpleDateFormat dateFm = new SimpleDateFormat("EEEE");
		setText(weekView, dateFm.format(date));
	}

	/**
	 * One formatter is reused with its pattern swapped, giving a four-digit year and a two-digit,
	 * zero-padded month and day.
	 */
	@SuppressLint("SimpleDateFormat")
	private static void setDate(TextView yearView, TextView monthView, TextView dayView) {
		Date date = new Date();
		SimpleDateFormat sdf = new SimpleDateFormat();
		sdf.applyPattern("yyyy");
		String year = sdf.format(date);
		sdf.applyLocalizedPattern("MM");
		String month = sdf.format(date);
		sdf.applyPattern("dd");
		String day = sdf.format(date);

		setText(yearView, year);
		setText(monthView, month);
		setText(dayView, day);
	}

	/**
	 * A count of 0 or below hides the badge (GONE); any positive count shows it with the number as
	 * text, e.g. 5 gives "5".
	 */
	private static void setNotice(TextView noticeView, int notice) {
		if (noticeView != null) {
			if (notice < 1) {
				if (noticeView.getVisibility() == View.VISIBLE) {
					noticeView.setVisibility(View.GONE);
				}
			} else {
				if (noticeView.getVisibility() != View.VISIBLE) {
					noticeView.setVisibility(View.VISIBLE);
				}
				setText(noticeView, String.valueOf(notice));
			}
		}
	}

	/**
	 * An empty or null icon shows the bundled default background at once; otherwise the image is
	 * fetched asynchronously through setImageViewData.
	 */
	private static void setIcon(ImageView iconView, Card card) {
		String icon = card.getIcon();
		if (TextUtils.isEmpty(icon)) {
			if (iconView != null) {
				int loadResId = EUExUtil.getResDrawableID("plugin_app_center_default_bg");
				iconView.setImageResource(loadResId);
			}
		} else {
			setImageViewData(iconView, card.getIcon());
		}
	}

	/**
	 * Falls back to the card name whenever the title is null or empty.
	 */
	private static void setTitle(TextView titleView, Card card) {
		if (TextUtils.isEmpty(card.getTitle())) {
			setText(titleView, card.getCardName());
		} else {
			setText(titleView, card.getTitle());
		}
	}

	/**
	 * Replaces the flipper's pages with one page per non-null item, each tagged with its item. The
	 * type of the last item decides the animation: CardContent slides up, while CardImage and
	 * CardFlightInfo slide left. Flipping starts only when the list has more than one item.
	 */
	private static void setFlipperData(ViewFlipper flipper, List<?> list) {
		if (flipper != null && list != null) {
			// Pages are cleared first, so repeated calls replace the pages instead of appending.
			flipper.removeAllViews();
			final int len = list.size();
			if (len >= 1) {
				boolean isPushLeft = true;
				for (int i = 0; i < len; i++) {
					Object o = list.get(i);
					if (o != null) {
						View v = null;
						if (o instanceof CardImage) {
							if (isPushLeft == false) {
								isPushLeft = true;
							}
							CardImage cardImage = (CardImage) o;
							v = mInflater.inflate(
									EUExUtil.getResLayoutID("plugin_app_center_card_item_image_layout"),
									null);
							ImageView imageView = (ImageView) v.findViewById(EUExUtil.getResIdID("plugin_app_center_flipper_image"));
							imageView.setScaleType(ImageView.ScaleType.FIT_XY);
							Utils.printInfo(TAG, "setFlipperData", "flipperSrc=" + cardImage.getImageSrc());
							setImageViewData(imageView, cardImage.getImageSrc());
							TextView titleView = (TextView) v.findViewById(EUExUtil.getResIdID("plugin_app_center_flipper_title"));
							String adTitle = cardImage.getImageTitle();
							if (titleView != null) {
								if (!TextUtils.isEmpty(adTitle)) {
									setText(titleView, adTitle);
								} else {
									titleView.setBackgroundColor(Color.TRANSPARENT);
								}
							}
							// getHeight is 0 before the flipper has been laid out, so the caption
							// size is adjusted only once the flipper has a measured height, e.g.
							// 300 pixels gives a 50-pixel basis.
							int flipperTitleHeight = flipper.getHeight() / 6;
							if (flipperTitleHeight > 0) {
								setFlipperTitleTextSize(titleView, flipperTitleHeight);
							}
						} else if (o instanceof CardFlightInfo) {
							isPushLeft = true;
							CardFlightInfo info = (CardFlightInfo) o;
							v = mInflater.inflate(
									EUExUtil.getResLayoutID("plugin_app_center_card_large_layout_info_list_item"),
									null);
							setCardFlightInfo(v, info);
							// Text sizes come from the flipper's layout-params height, which
							// setViewSize set earlier.
							setInfoListChildTextSize(v, flipper.getLayoutParams());
						} else if (o instanceof CardContent) {
							isPushLeft = false;
							CardContent content = (CardContent) o;
							v = mInflater.inflate(
									EUExUtil.getResLayoutID("plugin_app_center_card_item_text"),
									null);
							if (v instanceof TextView) {
								TextView textView = (TextView) v;
								textView.setTextColor(textView.getResources().getColor(EUExUtil.getResColorID("plugin_app_center_small_text_scroll_text_color")));
								setText(textView, content.getContent());
							}
						}
						// Items of any other type leave v null; addViewToParent then skips them,
						// so they produce no page.
						if (v != null && o != null) {
							v.setTag(o);
						}
						addViewToParent(flipper, v);
					}
				}
				// len counts null entries too, so a list of two where one is null still starts the
				// animation with a single page.
				if (len > 1) {
					if (isPushLeft) {
						loadFlipperByAnim(flipper, EUExUtil.getResAnimID("plugin_app_center_push_left_in"),
								EUExUtil.getResAnimID("plugin_app_center_push_left_out"));
					} else {
						loadFlipperByAnim(flipper, EUExUtil.getResAnimID("plugin_app_center_push_up_in"),
								EUExUtil.getResAnimID("plugin_app_center_push_up_out"));
					}
				}
			}
		}
	}

	/**
	 * Caption size is height * density / 5 up to density 2.0 and height * density / 22 above it. A
	 * 50-pixel basis gives 20 at density 2 and about 6.8 at density 3.
	 */
	private static void setFlipperTitleTextSize(TextView titleView, int height) {
		if (titleView != null) {
			float titleTextSize = 5 * mDensity;
			if (mDensity <= 1.5) {
				titleTextSize = height * mDensity / 5;
			} else if (mDensity <= 2.0) {
				titleTextSize = height * mDensity / 5;
			} else if (mDensity <= 2.0) {
				titleTextSize = height * mDensity / 12;
			} else {
				titleTextSize = height * mDensity / 22;
			}
			titleView.setTextSize(titleTextSize);
		}
	}

	/**
	 * Both arguments may be null; nothing is added in that case.
	 */
	public static void addViewToParent(ViewGroup parent, View child) {
		if (parent != null && child != null) {
			parent.addView(child);
		}
	}

	/**
	 * Fills all ten flight fields; null strings become empty text through setText.
	 */
	private static void setCardFlightInfo(View v, CardFlightInfo info) {
		if (v != null && info != null) {
			TextView flightNoView = (TextView) v.findViewById(EUExUtil.getResIdID("plugin_app_center_flight_no"));
			TextView statusView = (TextView) v.findViewById(EUExUtil.getResIdID("plugin_app_center_flight_status"));
			TextView startView = (TextView) v.findViewById(EUExUtil.getResIdID("plugin_app_center_flight_start"));
			TextView arriveView = (TextView) v.findViewById(EUExUtil.getResIdID("plugin_app_center_flight_arrive"));
			TextView planStartView = (TextView) v.findViewById(EUExUtil.getResIdID("plugin_app_center_flight_plan_start"));
			TextView planArriveView = (TextView) v.findViewById(EUExUtil.getResIdID("plugin_app_center_flight_plan_arrive"));
			TextView actualStartView = (TextView) v.findViewById(EUExUtil.getResIdID("plugin_app_center_flight_actual_start"));
			TextView actualArriveView = (TextView) v.findViewById(EUExUtil.getResIdID("plugin_app_center_flight_actual_arrive"));
			TextView predictStartView = (TextView) v.findViewById(EUExUtil.getResIdID("plugin_app_center_flight_predict_start"));
			TextView predictArriveView = (TextView) v.findViewById(EUExUtil.getResIdID("plugin_app_center_flight_predict_arrive"));

			setText(flightNoView, info.getFlightNo());
			setText(statusView, info.getStatus());
			setText(startView, info.getStart());
			setText(arriveView, info.getArrive());
			setText(planStartView, info.getPlanStart());
			setText(planArriveView, info.getPlanArrive());
			setText(actualStartView, info.getActualStart());
			setText(actualArriveView, info.getActualArrive());
			setText(predictStartView, info.getPredictStart());
			setText(predictArriveView, info.getPredictArrive());
		}
	}

	/**
	 * Also forces the view VISIBLE, so any view this fills is shown, even when the text is null
	 * and it shows as empty.
	 */
	public static void setText(TextView textView, String text) {
		if (null != textView) {
			String s = text == null ? "" : text;

			textView.setVisibility(View.VISIBLE);
			textView.setText(s);
		}
	}

	/**
	 * The fetcher is built from the first image view's context, with the default background as its
	 * loading image. Only the text after the last "/" is URL-encoded, e.g. "a/b c.png" becomes
	 * "a/b+c.png". With no "/", lastIndexOf gives -1, so the whole string is encoded. Empty
	 * sources do nothing.
	 */
	public static void setImageViewData(ImageView imageView, String src) {
		if (imageView != null && !TextUtils.isEmpty(src)) {
			if (mImageFetcher == null) {
				mImageFetcher = ImageFetcherFactory.getAppImageFetcher(imageView.getContext(), Constants.CACHE_DIR, -1);
				int loadResId = EUExUtil.getResDrawableID("plugin_app_center_default_bg");
				mImageFetcher.setLoadingImage(loadResId);
			}
			try {
				// 只对路径最后一段（文件名）做 URL 编码
				String source = src.substring(src.lastIndexOf("/") + 1);
				src = src.replace(source, URLEncoder.encode(source, "utf-8"));
			} catch (UnsupportedEncodingException e) {
				// utf-8 is always supported by the platform, so this branch is not expected to
				// run; the raw source is used if it does.
				e.printStackTrace();
			}
			mImageFetcher.loadImage(src, imageView);
		}
	}

	/**
	 * v must be non-null; a card without a flipper is ignored.
	 */
	public static void startFlipping(View v) {
		ViewFlipper flipper = (ViewFlipper) v.findViewById(EUExUtil.getResIdID("plugin_app_center_viewflipper"));
		if (flipper != null) {
			flipper.startFlipping();
		}
	}

	public static void stopFlipping(View v) {
		ViewFlipper flipper = (ViewFlipper) v.findViewById(EUExUtil.getResIdID("plugin_app_center_viewflipper"));
		if (flipper != null) {
			flipper.stopFlipping();
		}
	}

	/**
	 * Returns the inflated weather layout already filled with the given values.
	 */
	public static View createWeatherView(String icon, String temperature, String city) {
		View weatherView = mInflater.inflate(EUExUtil.getResLayoutID("plugin_app_center_card_weather"), null);
		upeateWeatherView(weatherView, icon, temperature, city);
		return weatherView;
	}

	/**
	 * The temperature is joined to the unit string resource, so a null temperature shows as the
	 * text "null" followed by the unit. The city and temperature each go into two views.
	 */
	public static void upeateWeatherView(View parent, String icon, String temperature, String city) {
		ImageView iconView = (ImageView) parent.findViewById(EUExUtil.getResIdID("plugin_app_center_icon"));
		TextView cityView = (TextView) parent.findViewById(EUExUtil.getResIdID("plugin_app_center_city"));
		TextView cityView2 = (TextView) parent.findViewById(EUExUtil.getResIdID("plugin_app_center_city_2"));
		TextView temperatureView = (TextView) parent.findViewById(EUExUtil.getResIdID("plugin_app_center_temperature"));
		TextView temperatureView2 = (TextView) parent.findViewById(EUExUtil.getResIdID("plugin_app_center_temperature_2"));
		String temp = temperature + mContext.getString(EUExUtil.getResStringID("plugin_app_center_flight_comm_temperature"));
		setImageViewData(iconView, icon);
		setText(cityView, city);
		setText(cityView2, city);
		setText(temperatureView, temp);
		setText(temperatureView2, temp);
	}
	/**
	 * parentWidth / divisor is integer division done before multiplying by density. Width 720 at
	 * density 2 gives 720/160 = 4, times 2 = 8; widths below the divisor give 0.
	 */
	public static float getAppTypeTextSize(int parentWidth) {
		float baseSize = 10 * mDensity;
		float textSize = baseSize;
		if (mDensity <= 1.5) {
			textSize = parentWidth / 60 * mDensity;
		} else if (mDensity <= 2.0) {
			textSize = parentWidth / 160 * mDensity;
		} else if (mDensity <= 3.0) {
			textSize = parentWidth / 160 * mDensity;
		} else if (mDensity <= 4.0) {
			textSize = parentWidth / 220 * mDensity;
		} else {
			textSize = parentWidth / 160 * mDensity;
		}
		return textSize;
	}
	/**
	 * E.g. a 720-pixel-wide parent gives a 48-pixel icon.
	 */
	public static int getAppTypeIconSize(int parentWidth) {
		/*
		 * 小图标大小，大概占1/15
		 */
		return parentWidth / 15 ;
	}

	/**
	 * Uses the same integer division before the density multiply, e.g. width 720 at density 3
	 * gives 720/140 = 5, times 3 = 15 sp. The icon is a square one fifth of the width (144 for
	 * 720). Existing params are changed in place, otherwise new FrameLayout params are set. The
	 * layout must contain the icon view.
	 */
	public static void setWeatherViewSize(View parent, int width) {
		ImageView iconView = (ImageView) parent.findViewById(EUExUtil.getResIdID("plugin_app_center_icon"));
		TextView cityView = (TextView) parent.findViewById(EUExUtil.getResIdID("plugin_app_center_city"));
		TextView cityView2 = (TextView) parent.findViewById(EUExUtil.getResIdID("plugin_app_center_city_2"));
		TextView temperatureView = (TextView) parent.findViewById(EUExUtil.getResIdID("plugin_app_center_temperature"));
		TextView temperatureView2 = (TextView) parent.findViewById(EUExUtil.getResIdID("plugin_app_center_temperature_2"));

		float baseSize = width / 180 * mDensity;
		float textSize = baseSize;
		if (mDensity <= 1.5) {
			textSize = width / 45 * mDensity;
		} else if (mDensity <= 2.0) {
			textSize = width / 80 * mDensity;
		} else if (mDensity <= 3.0) {
			textSize = width / 140 * mDensity;
		} else if (mDensity <= 4.0) {
			textSize = width / 260 * mDensity;
		} else {
			textSize = width / 260 * mDensity;
		}
		setTextSize(cityView, textSize);
		setTextSize(cityView2, textSize);
		setTextSize(temperatureView, textSize);
		setTextSize(temperatureView2, textSize);
		int iconWidth = width / 5;
		ViewGroup.LayoutParams lp = iconView.getLayoutParams();
		if (lp != null) {
			lp.width = iconWidth;
			lp.height = iconWidth;
		} else {
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(iconWidth, iconWidth);
			iconView.setLayoutParams(params);
		}
	}
}
