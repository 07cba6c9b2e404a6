/*
 * Mutable data holder for one card: its ids, display settings, texts and the optional lists used
 * by the various layouts. It is filled through setters after the no-arg constructor and has no
 * checks, so every field keeps exactly what was set. The numeric layout fields are int codes, and
 * CardType declares named values with matching prefixes.
 */
package org.sytavik.wbpalmstar.plugin.uexapplicationcenter.model;

import java.util.List;

import org.sytavik.wbpalmstar.plugin.uexapplicationcenter.chart.Line;
import org.sytavik.wbpalmstar.plugin.uexapplicationcenter.chart.Pie;

public class Card {
	private String opId; // 本地使用，其值为各平台APPID
	private String appId;
	private String cardId;
	private String cardName;
	private String icon; // 图标url
	/**
	 * template and uiStyle both default to 0 until set.
	 */
	private int template; // 模板
	private int uiStyle; // 组件卡片
	/**
	 * Null until set.
	 */
	private CardRect cardRect;
	private String startPage;
	private String tabUrl;
	private String title;
	/**
	 * Defaults to 0 when never set.
	 */
	private int notice; // 角标：－1显示，大于0显示最大值
	/**
	 * Defaults to false and is read through getStatus rather than an is-prefixed getter.
	 */
	private boolean status; // 状态：上线下线
	/**
	 * Starts at -1, so an index that was never set differs from position 0.
	 */
	private int cardIndex = -1; // 排序（保留使用）
	private boolean shortcutFixed;// 不可删除，不可改变,默认false可删除
	/**
	 * Also starts at -1 rather than 0.
	 */
	private int shortcutIndex = -1; // shortcut排序
	/**
	 * The list fields stay null, not empty, until set, so readers must check for null.
	 */
	private List<CardImage> cardImageList;// 摘要展示内容：最多两行
	private List<CardContent> contentList;// 可变化3,4...行的内容展示，如：联系人，紧急会议，登记等等，最多3条
	private String content;// 电话号码
	private String wgtAppKey;
	private String wgtVersion;
	private List<CardFlightInfo> flightInfos; // 航班信息
	private List<Pie> pieList; // 饼状图
	private Line line; // 线状图
	private String html; // 出错提示
	private String packageName; // 样式一样，动态加载H5
	private String pkgUrl; // H5地址，公共组件下载使用
	private String animtion; // 切换，横向，竖向，渐变

	/**
	 * Leaves every field at its declared default.
	 */
	public Card() {

	};

	public String getOpId() {
		return opId;
	}

	public void setOpId(String opId) {
		this.opId = opId;
	}

	public String getAppId() {
		return appId;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public String getCardId() {
		return cardId;
	}

	public void setCardId(String cardId) {
		this.cardId = cardId;
	}

	public String getCardName() {
		return cardName;
	}

	public void setCardName(String cardName) {
		this.cardName = cardName;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public int getTemplate() {
		return template;
	}

	public void setTemplate(int template) {
		this.template = template;
	}

	public int getUiStyle() {
		return uiStyle;
	}

	public void setUiStyle(int uiStyle) {
		this.uiStyle = uiStyle;
	}

	public int getNotice() {
		return notice;
	}

	public void setNotice(int notice) {
		this.notice = notice;
	}

	public int getCardIndex() {
		return cardIndex;
	}

	public void setCardIndex(int cardIndex) {
		this.cardIndex = cardIndex;
	}

	public CardRect getCardRect() {
		return cardRect;
	}

	public void setCardRect(CardRect cardRect) {
		this.cardRect = cardRect;
	}

	public String getStartPage() {
		return startPage;
	}

	public void setStartPage(String startPage) {
		this.startPage = startPage;
	}

	public String getTabUrl() {
		return tabUrl;
	}

	public void setTabUrl(String tabUrl) {
		this.tabUrl = tabUrl;
	}

	/**
	 * Returns false for a card whose status was never set.
	 */
	public boolean getStatus() {
		return status;
	}

	public void setStatus(boolean status) {
		this.status = status;
	}

	public int getShortcutIndex() {
		return shortcutIndex;
	}

	public void setShortcutIndex(int index) {
		this.shortcutIndex = index;
	}

	/**
	 * False unless set, matching the field default.
	 */
	public boolean isShortcutFixed() {
		return shortcutFixed;
	}

	public void setShortcutFixed(boolean shortcutFixed) {
		this.shortcutFixed = shortcutFixed;
	}

	public List<CardImage> getCardImageList() {
		return cardImageList;
	}

	/**
	 * The list reference is stored as passed, not copied, so later changes the caller makes to the
	 * list show through this card.
	 */
	public void setCardImageList(List<CardImage> cardImageList) {
		this.cardImageList = cardImageList;
	}

	public List<CardContent> getContentList() {
		return contentList;
	}

	public void setContentList(List<CardContent> contentList) {
		this.contentList = contentList;
	}

	public List<CardFlightInfo> getFlightInfos() {
		return flightInfos;
	}

	public void setFlightInfos(List<CardFlightInfo> flightInfos) {
		this.flightInfos = flightInfos;
	}

	public List<Pie> getPieList() {
		return pieList;
	}

	/**
	 * Stores the reference as given, like the other list setters.
	 */
	public void setPieList(List<Pie> pieList) {
		this.pieList = pieList;
	}

	public Line getLine() {
		return line;
	}

	public void setLine(Line line) {
		this.line = line;
	}

	public String getHtml() {
		return html;
	}

	public void setHtml(String html) {
		this.html = html;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public String getPkgUrl() {
		return pkgUrl;
	}

	public void setPkgUrl(String pkgUrl) {
		this.pkgUrl = pkgUrl;
	}

	public String getWgtAppKey() {
		return wgtAppKey;
	}

	public void setWgtAppKey(String wgtAppKey) {
		this.wgtAppKey = wgtAppKey;
	}

	public String getWgtVersion() {
		return wgtVersion;
	}

	public void setWgtVersion(String wgtVersion) {
		this.wgtVersion = wgtVersion;
	}

	public String getAnimtion() {
		return animtion;
	}

	public void setAnimtion(String animtion) {
		this.animtion = animtion;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	@Override
	public String toString() {
		// Prints only the id and the name, as in {id=12, name=Mail}; a null field prints as null.
		return "{id=" + getCardId() + ", name=" + getCardName() + "}";
	}

}
