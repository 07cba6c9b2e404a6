/*
 * Declares an empty model type with no fields or methods.
 */
package org.sytavik.wbpalmstar.plugin.uexapplicationcenter.model;

public class CardData {
}
