/*
 * A bean for one picture in a card's flipper: its source, the title shown with it and the link it
 * opens, tied to its card by opId, appId and cardId. It only holds values, and every field starts
 * as null.
 */
package org.sytavik.wbpalmstar.plugin.uexapplicationcenter.model;

/**
 * An image shown in a card's flipper, with the link it opens.
 */
public class CardImage {
	private String opId;
	private String appId;
	private String cardId;
	private String imageTitle;
	/**
	 * Holds either a URL or a local file path; the picture test loads one of each.
	 */
	private String imageSrc;
	private String imageLink;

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

	public String getImageTitle() {
		return imageTitle;
	}

	public void setImageTitle(String imageTitle) {
		this.imageTitle = imageTitle;
	}

	public String getImageSrc() {
		return imageSrc;
	}

	public void setImageSrc(String imageSrc) {
		this.imageSrc = imageSrc;
	}

	public String getImageLink() {
		return imageLink;
	}

	public void setImageLink(String imageLink) {
		this.imageLink = imageLink;
	}
}
