package org.sytavik.wbpalmstar.plugin.uexapplicationcenter.bitmap.util;

import android.widget.ImageView;

// SKELETON: to be written
public class ImageFetcher {
	public void setLoadingImage(int resId) { }
	public void loadImage(String src, ImageView imageView) { }
}
