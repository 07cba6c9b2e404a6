/*
 * A bean for the store's answer to an update check: the newest version, the package URL and two
 * flags for applying it. It only holds values. The version is kept as text, so any comparison with
 * the current version is up to the caller.
 */
package org.sytavik.wbpalmstar.plugin.uexapplicationcenter.model;

/**
 * The store's answer to an update check: the newest version of an app and its package.
 */
public class UpdateApp {
	private String opId;
	private String appId;
	private String version;
	private String pkgUrl;
	private boolean patchFile;
	/**
	 * Both flags read false when the answer leaves them unset.
	 */
	private boolean needConfirm;
	private String widgetUpdateHints;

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

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getPkgUrl() {
		return pkgUrl;
	}

	public void setPkgUrl(String pkgUrl) {
		this.pkgUrl = pkgUrl;
	}

	public boolean isPatchFile() {
		return patchFile;
	}

	public void setPatchFile(boolean patchFile) {
		this.patchFile = patchFile;
	}

	public boolean isNeedConfirm() {
		return needConfirm;
	}

	public void setNeedConfirm(boolean needConfirm) {
		this.needConfirm = needConfirm;
	}

	public String getWidgetUpdateHints() {
		return widgetUpdateHints;
	}

	public void setWidgetUpdateHints(String widgetUpdateHints) {
		this.widgetUpdateHints = widgetUpdateHints;
	}
}
