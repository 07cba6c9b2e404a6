/*
 * A bean for one line of a card's content list, tied to its card by opId, appId and cardId. It has
 * getters and setters only, and every field starts as null.
 */
package org.sytavik.wbpalmstar.plugin.uexapplicationcenter.model;

/**
 * One line of a card's content list.
 */
public class CardContent {
	private String opId;
	private String appId;
	private String cardId;
	private String content;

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

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
