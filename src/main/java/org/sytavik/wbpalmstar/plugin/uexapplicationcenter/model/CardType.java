/*
 * Declares int codes for card styles and for card templates within each size. Template codes
 * restart at 0 for each size, so a template number has meaning only together with the card's size.
 */
package org.sytavik.wbpalmstar.plugin.uexapplicationcenter.model;

/**
 * Holds only static constants.
 */
public class CardType {

	// /** 风格 **/
	public static final int UI_STYLE_SMALL = 0;
	/**
	 * The style codes run from 0 to 3, the same numbers as the VIEW_TYPE_ constants in Constants.
	 */
	public static final int UI_STYLE_MIDDLE = 1;
	public static final int UI_STYLE_LARGE = 2;
	public static final int UI_STYLE_LARGE_WEB = 3;

	// / 组件类型 **/
	// 小尺寸
	public static final int TEMPLATE_SMALL_TEXT_NORMAL = 0;
	/**
	 * Small templates run from 0 to 3, and the same numbers reappear for middle and large. For
	 * example, 1 is calendar here, icon-left for middle and image-no-content for large.
	 */
	public static final int TEMPLATE_SMALL_TEXT_CALENDAR = 1;
	public static final int TEMPLATE_SMALL_TEXT_WEATHER = 2;
	/**
	 * Highest small template code; middle templates go up to 8 and large ones up to 15.
	 */
	public static final int TEMPLATE_SMALL_TEXT_SCROLL = 3;

	// 中尺寸
	/**
	 * 普通(普通摘要)
	 */
	public static final int TEMPLATE_MIDDLE_NORMAL = 0;
	/**
	 * 图片在左，标题内容在右
	 */
	public static final int TEMPLATE_MIDDLE_ICON_LEFT = 1;
	/**
	 * 图片和标题内容在上，内容在左
	 */
	public static final int TEMPLATE_MIDDLE_IMAGE_TITLE = 2;
	/**
	 * 图片在上，标题内容在左
	 */
	public static final int TEMPLATE_MIDDLE_ICON_LEFT_TOP = 3;
	/**
	 * 图片在上，标题内容下面
	 */
	public static final int TEMPLATE_MIDDLE_ICON_TOP = 4;
	/**
	 * 普通，小图标在左下
	 */
	public static final int TEMPLATE_MIDDLE_NORMAL_SMALL_ICON = 5;
	/**
	 * 图片在右，标题内容在左
	 */
	public static final int TEMPLATE_MIDDLE_ICON_RIGHT = 6;
	/**
	 * 标题内容在中部要居中(跑马灯的标题内容是居中的)
	 */
	public static final int TEMPLATE_MIDDLE_TITLE_CENTER_HORIZONTAL = 7;
	/**
	 * 只有标题和内容
	 */
	public static final int TEMPLATE_MIDDLE_TEXT = 8;

	// 大尺寸
	/**
	 * 图片在上，摘要在下，无缝轮播图片
	 */
	public static final int TEMPLATE_LARGE_IMAGE_TOP = 0;
	/**
	 * 图片在上，摘要在下，没有content
	 */
	public static final int TEMPLATE_LARGE_IMAGE_NO_CONTENT = 1;
	/**
	 * 饼状图
	 */
	public static final int TEMPLATE_LARGE_PIE = 2;
	/**
	 * 折线图
	 */
	public static final int TEMPLATE_LARGE_LINE = 3;
	/**
	 * 普通和进度条中间以标题划分
	 */
	public static final int TEMPLATE_LARGE_BAR = 4;
	/**
	 * 图片在上，标题在下，列表在中间
	 */
	public static final int TEMPLATE_LARGE_BULLET = 5;
	/**
	 * 摘要在上，下部图片
	 */
	public static final int TEMPLATE_LARGE_APPAR = 6;
	/**
	 * 标题作为摘要分别在上下，中间大图为摘要
	 */
	public static final int TEMPLATE_LARGE_TITLE_TOP = 7;
	/**
	 * 图片为摘要内容
	 */
	public static final int TEMPLATE_LARGE_IMAGE = 8;
	/**
	 * 图片为摘要，下面加一行天气的文字大小日期
	 */
	public static final int TEMPLATE_LARGE_IMAGE_DATE = 9;
	/**
	 * 列表的形式
	 */
	public static final int TEMPLATE_LARGE_LIST = 10;
	/**
	 * 通话记录（下方diy高为220，离上下左右间距为6）
	 */
	public static final int TEMPLATE_LARGE_11 = 11;
	/**
	 * 短信
	 */
	public static final int TEMPLATE_LARGE_12 = 12;
	/**
	 * 唐僧满意表
	 */
	public static final int TEMPLATE_LARGE_13 = 13;
	/**
	 * 表盘 12围 DashedCurve
	 */
	public static final int TEMPLATE_LARGE_14 = 14;
	/**
	 * 坐标图
	 */
	public static final int TEMPLATE_LARGE_15 = 15;

}
