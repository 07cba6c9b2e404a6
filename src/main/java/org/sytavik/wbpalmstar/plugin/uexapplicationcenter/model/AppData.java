/*
 * Holds one store app as plain fields with getters and setters: the opId it belongs to, appId,
 * name, appKey, category and type, the applyDefault flag, curVersion, pkgName and pkgUrl, the
 * downlad flag, appPath and its Tile list. Nothing here validates or derives a value; each setter
 * stores what it is given.
 */
package org.sytavik.wbpalmstar.plugin.uexapplicationcenter.model;

import java.util.List;

/**
 * An app of the store: its identity, package, download state and tiles (cards).
 */
public class AppData {
	private String opId;
	private String appId;
	private String name;
	private String appKey;
	private String appCategory;
	private String appType;
	/**
	 * A primitive, so it is false until set; the same holds for downlad.
	 */
	private boolean applyDefault;
	private String curVersion;
	private String pkgName;
	private String pkgUrl;
	private boolean downlad;
	private String appPath;
	/**
	 * Null until set; the getter returns this list object itself, so a caller's changes to it show
	 * in the app.
	 */
	private List<Tile> tileList;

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

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAppKey() {
		return appKey;
	}

	public void setAppKey(String appKey) {
		this.appKey = appKey;
	}

	public String getAppCategory() {
		return appCategory;
	}

	public void setAppCategory(String appCategory) {
		this.appCategory = appCategory;
	}

	public String getAppType() {
		return appType;
	}

	public void setAppType(String appType) {
		this.appType = appType;
	}

	public boolean isApplyDefault() {
		return applyDefault;
	}

	public void setApplyDefault(boolean applyDefault) {
		this.applyDefault = applyDefault;
	}

	public String getCurVersion() {
		return curVersion;
	}

	public void setCurVersion(String curVersion) {
		this.curVersion = curVersion;
	}

	public String getPkgName() {
		return pkgName;
	}

	public void setPkgName(String pkgName) {
		this.pkgName = pkgName;
	}

	public String getPkgUrl() {
		return pkgUrl;
	}

	public void setPkgUrl(String pkgUrl) {
		this.pkgUrl = pkgUrl;
	}

	public boolean isDownlad() {
		return downlad;
	}

	public void setDownlad(boolean downlad) {
		this.downlad = downlad;
	}

	public String getAppPath() {
		return appPath;
	}

	public void setAppPath(String appPath) {
		this.appPath = appPath;
	}

	public List<Tile> getTileList() {
		return tileList;
	}

	public void setTileList(List<Tile> tileList) {
		this.tileList = tileList;
	}
}
