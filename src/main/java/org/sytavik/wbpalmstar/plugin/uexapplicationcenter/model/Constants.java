/*
 * Shared constants for card layout: int truth flags, view type codes, counts, margins, view ids
 * and a cache directory name.
 */
package org.sytavik.wbpalmstar.plugin.uexapplicationcenter.model;

public class Constants {
	/**
	 * Ints standing for true and false, 1 and 0.
	 */
	public static final int TRUE = 1;
	public static final int FALSE = 0;
	/**
	 * View type codes 0 to 3 equal the UI_STYLE_ codes in CardType.
	 */
	public final static int VIEW_TYPE_SMALL = 0;
	public final static int VIEW_TYPE_MIDDLE = 1;
	public final static int VIEW_TYPE_LARGE = 2;
	public final static int VIEW_TYPE_WEB = 3;
	public final static float TITLE_TOP_MARGIN = 10f;
	// 显示在一行的应用最大个数
	public final static int CARD_COLUMN_NUMS = 4;
	public final static int SHORTCUT_NUMS = 5;
	public final static int SHORTCUT_PADDING = 10;
	// 大图标id
	public static final int LARGE_IMAGE_ID = 5001;
	// 小图标id
	public static final int ICON_IMAGE_ID = 5002;
	// 标题id
	public final static int TITLE_TEXT_ID = 5003;
	// 角标id
	public final static int NOTICE_TEXT_ID = 5004;
	// content内容id
	public final static int ID_CONTENT = 5005;
	// 年号
	public final static int ID_YEAR = 0;
	// 月号
	public final static int ID_MONTH = 0;
	// 日号
	public final static int ID_DAY = 0;
	// 星期号
	public final static int ID_WEEK = 0;
	/**
	 * These four repeat the values of NOTICE_TEXT_ID, LARGE_IMAGE_ID, ICON_IMAGE_ID and
	 * TITLE_TEXT_ID, so either name gives the same id.
	 */
	public final static int ID_NOTICE = 5004;
	public final static int ID_LARGE_IMAGE = 5001;
	public final static int ID_ICON = 5002;
	public final static int ID_TITLE = 5003;
	public final static int ID_DELETE = 0;
	public final static int ID_WEB = 5007;

	public final static int LARGE_MARGIN = 10;
	public final static int SMALL_MARGIN = 10;
	// 标题根据宽度分成数目
	public final static int TITLE_WIDTH_NUM = 10;
	// 标题根据宽度高度成数目
	public final static int TITLE_HEIGHT_NUM = 12;
	/**
	 * Template type codes 0 to 2, separate from the per-size template codes in CardType.
	 */
	public final static int TEMPLATE_TYPE_APP = 0;
	public final static int TEMPLATE_TYPE_INFO_1 = 1;
	public final static int TEMPLATE_TYPE_INFO_2 = 2;

	// 缓存目录
	public static final String CACHE_DIR = "InfoCenter";
}
