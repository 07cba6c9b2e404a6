/*
 * A bean for one card an app offers as the store lists it: ids, name and description, the two
 * numbers uiStyle and template, an icon, the pages it opens, and three flags. It only holds
 * values. Unset strings read null, the numbers read 0 and the flags read false.
 */
package org.sytavik.wbpalmstar.plugin.uexapplicationcenter.model;

/**
 * One card an app offers, as the store describes it.
 */
public class Tile {
	private String opId;
	private String appId;
	/**
	 * The tile's own id, kept beside the appId of the app that offers it.
	 */
	private String id;
	private String tilesname;
	private String tilesDesc;
	/**
	 * Read together with uiStyle; neither setter checks the range of its value.
	 */
	private int template;
	private int uiStyle;
	private String icon;
	private String startPage;
	private String tabUrl;
	/**
	 * Three independent switches; nothing here limits how many tiles are marked as the default
	 * tab.
	 */
	private boolean defaultTab;
	private boolean showCard;
	private boolean showShortcut;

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

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTilesname() {
		return tilesname;
	}

	public void setTilesname(String tilesname) {
		this.tilesname = tilesname;
	}

	public String getTilesDesc() {
		return tilesDesc;
	}

	public void setTilesDesc(String tilesDesc) {
		this.tilesDesc = tilesDesc;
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

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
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

	public boolean isDefaultTab() {
		return defaultTab;
	}

	public void setDefaultTab(boolean defaultTab) {
		this.defaultTab = defaultTab;
	}

	public boolean isShowCard() {
		return showCard;
	}

	public void setShowCard(boolean showCard) {
		this.showCard = showCard;
	}

	public boolean isShowShortcut() {
		return showShortcut;
	}

	public void setShowShortcut(boolean showShortcut) {
		this.showShortcut = showShortcut;
	}
}
