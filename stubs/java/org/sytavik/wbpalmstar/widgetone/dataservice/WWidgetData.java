/*
 * Stand-in for the host engine's widget description: the fields the plug-in reads.
 */
package org.sytavik.wbpalmstar.widgetone.dataservice;

public class WWidgetData {
	/** Start page of the widget. */
	public String m_indexUrl;
	/** 0 for a sub-widget, which defers to the root widget. */
	public int m_wgtType;
	/** The widget's app id and app key, used to sign the store requests. */
	public String m_appId;
	public String m_appkey;
}
