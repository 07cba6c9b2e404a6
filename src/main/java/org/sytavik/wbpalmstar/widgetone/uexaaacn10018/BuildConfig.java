package org.sytavik.wbpalmstar.widgetone.uexaaacn10018;

public final class BuildConfig {
  public final static boolean DEBUG = false;
}
