/*
 * Holds the op id, card id and tab URL of a card tab, given at construction and changeable through
 * setters.
 */
package org.sytavik.wbpalmstar.plugin.uexapplicationcenter.model;

public class TabCard {
	private String opId;
	private String cardId;
	private String tabUrl;

	/**
	 * All three arguments are strings, so a swapped order still compiles; pass them as opId,
	 * cardId, tabUrl.
	 */
	public TabCard(String opId, String cardId, String tabUrl) {
		this.opId = opId;
		this.cardId = cardId;
		this.tabUrl = tabUrl;
	}

	public String getOpId() {
		return opId;
	}

	public void setOpId(String opId) {
		this.opId = opId;
	}

	public String getCardId() {
		return cardId;
	}

	public void setCardId(String cardId) {
		this.cardId = cardId;
	}

	public String getTabUrl() {
		return tabUrl;
	}

	public void setTabUrl(String tabUrl) {
		this.tabUrl = tabUrl;
	}

}
