/*
 * Sorts card lists in place for display: grid cards by their rectangle's top and then its left,
 * shortcuts by their index. Both methods return null for null or empty input, and otherwise return
 * the same list, now sorted.
 */
package org.sytavik.wbpalmstar.plugin.uexapplicationcenter.util;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.sytavik.wbpalmstar.plugin.uexapplicationcenter.model.Card;
import org.sytavik.wbpalmstar.plugin.uexapplicationcenter.model.CardRect;

public class SortUtil {
	
	/**
	 * 排序
	 * @param cardList
	 * @return
	 */
	public static List<Card> sortCards(List<Card> cardList) {
		if (cardList == null || cardList.size() == 0) {
			cardList = null;
		} else {
			Collections.sort(cardList, new Comparator<Card>() {
				@Override
				public int compare(Card card1, Card card2) {
					CardRect c1 = card1.getCardRect();
					CardRect c2 = card2.getCardRect();
					// Row-major order: a card at top 0, left 200 comes before one at top 100, left
					// 0. Every card needs a non-null CardRect.
					int result = c1.getTop() - c2.getTop();
					if (result == 0) {
						result = c1.getLeft() - c2.getLeft();
					}
					return result;
				}
			});
		}
		return cardList;
	}
	
	/**
	 * 快捷方式排序
	 * @param shortcutCards
	 * @return
	 */
	public static List<Card> sortShortcut(List<Card> shortcutCards) {
		if (shortcutCards == null || shortcutCards.size()==0) {
			shortcutCards = null;
		} else {
			Collections.sort(shortcutCards, new Comparator<Card>() {
				@Override
				public int compare(Card card1, Card card2) {
					// Ascending by shortcutIndex; Collections.sort is stable, so shortcuts with
					// equal indexes keep their order.
					return card1.getShortcutIndex()-card2.getShortcutIndex();
				}
			});
		}
		return shortcutCards;
	}
}
