/*
 * Loads pictures into ImageViews on a pool of three daemon threads. loadImage tags the view with
 * its src and shows the loading resource. A worker then runs fetch to get a cached file and decode
 * to build a bitmap scaled toward the fetcher's size. The main-thread handler sets the bitmap only
 * if the view's tag still equals that src. The cache file is named HttpHeader.getMD5Code(src), so
 * each src is fetched once while its file stays in the folder; a failure logs a warning and leaves
 * the view as it was.
 */
package org.sytavik.wbpalmstar.plugin.uexapplicationcenter.bitmap.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.ImageView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import org.sytavik.wbpalmstar.plugin.uexapplicationcenter.download.HttpHeader;

/**
 * Loads a picture (an http or https URL, or a local file path) into an ImageView. The picture is
 * copied into the cache folder once, under a name made from its src, decoded off the main thread
 * and set on the main thread. The view is tagged with its src, so a view that was given another
 * src in the meantime keeps the newer one.
 */
public class ImageFetcher {
	private static final String TAG = "ImageFetcher";
	/**
	 * In milliseconds, applied to both connecting and reading.
	 */
	private static final int TIMEOUT = 15000;

	private final File mCacheDir;
	private final int mSize;
	/**
	 * At most three loads run at once; later ones wait in the pool's queue.
	 */
	private final ExecutorService mExecutor = Executors.newFixedThreadPool(3, new ThreadFactory() {

		@Override
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, TAG);
			// Loads never keep the process alive.
			t.setDaemon(true);
			return t;
		}
	});
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	/**
	 * Zero means no loading picture, as the check in loadImage shows.
	 */
	private int mLoadingResId;

	ImageFetcher(File cacheDir, int size) {
		mCacheDir = cacheDir;
		mSize = size;
	}

	public void setLoadingImage(int resId) {
		mLoadingResId = resId;
	}

	public void loadImage(final String src, final ImageView imageView) {
		if (src == null || imageView == null) {
			return;
		}
		// The tag is set before the task is queued, so a later loadImage on the same view makes
		// this load's result be dropped.
		imageView.setTag(src);
		if (mLoadingResId != 0) {
			imageView.setImageResource(mLoadingResId);
		}
		mExecutor.execute(new Runnable() {

			@Override
			public void run() {
				final Bitmap bitmap = decode(fetch(src));
				if (bitmap == null) {
					return;
				}
				mHandler.post(new Runnable() {

					@Override
					public void run() {
						if (src.equals(imageView.getTag())) {
							imageView.setImageBitmap(bitmap);
						}
					}
				});
			}
		});
	}

	/**
	 * Returns the cached copy of src, fetching it first when the cache lacks it, or null.
	 */
	private File fetch(String src) {
		// A file already under the src's name is reused without any network or disk read of the
		// source.
		File file = new File(mCacheDir, HttpHeader.getMD5Code(src));
		if (file.exists()) {
			return file;
		}
		// The folder must exist before createTempFile can write into it on the first miss.
		mCacheDir.mkdirs();
		File temp = null;
		InputStream in = null;
		HttpURLConnection conn = null;
		try {
			if (src.startsWith("http://") || src.startsWith("https://")) {
				conn = (HttpURLConnection) new URL(src).openConnection();
				conn.setConnectTimeout(TIMEOUT);
				conn.setReadTimeout(TIMEOUT);
				// Any response code other than 200 counts as failure and caches nothing.
				if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
					Log.w(TAG, "fetch " + src + ": HTTP " + conn.getResponseCode());
					return null;
				}
				in = conn.getInputStream();
			} else {
				// The caller URL-encodes the last part of the path; a local file has the plain name.
				String path = src.startsWith("file://") ? src.substring(7) : src;
				int slash = path.lastIndexOf('/') + 1;
				path = path.substring(0, slash) + URLDecoder.decode(path.substring(slash), "utf-8");
				in = new FileInputStream(path);
			}
			// Each load writes its own temp file, so two loads of one src don't mix.
			temp = File.createTempFile(file.getName(), ".tmp", mCacheDir);
			OutputStream out = new FileOutputStream(temp);
			try {
				byte[] buf = new byte[8192];
				int n;
				while ((n = in.read(buf)) != -1) {
					out.write(buf, 0, n);
				}
			} finally {
				out.close();
			}
			// The cache name is only given by a rename after the full copy, so another load never
			// finds a half-written file under it.
			return temp.renameTo(file) ? file : null;
		} catch (IOException e) {
			Log.w(TAG, "fetch " + src + ": " + e);
			if (temp != null) {
				temp.delete();
			}
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * Decodes the file, halving it while its longest side exceeds the fetcher's size.
	 */
	private Bitmap decode(File file) {
		if (file == null) {
			return null;
		}
		byte[] data;
		try {
			data = read(file);
		} catch (IOException e) {
			Log.w(TAG, "decode " + file + ": " + e);
			return null;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		if (mSize > 0) {
			options.inJustDecodeBounds = true;
			// A bounds-only decode fills outWidth and outHeight without allocating pixels.
			BitmapFactory.decodeByteArray(data, 0, data.length, options);
			int longest = Math.max(options.outWidth, options.outHeight);
			options.inSampleSize = 1;
			// For a 1000x600 picture with size 300, 1000/2=500 keeps halving and 1000/4=250 stops,
			// so inSampleSize is 2 and the bitmap is 500x300.
			while (longest / (options.inSampleSize * 2) >= mSize) {
				options.inSampleSize *= 2;
			}
			options.inJustDecodeBounds = false;
		}
		return BitmapFactory.decodeByteArray(data, 0, data.length, options);
	}

	private static byte[] read(File file) throws IOException {
		byte[] data = new byte[(int) file.length()];
		InputStream in = new FileInputStream(file);
		try {
			int off = 0;
			int n;
			// read may return fewer bytes than asked, so the loop keeps going until the buffer is
			// full or the stream ends.
			while (off < data.length && (n = in.read(data, off, data.length - off)) != -1) {
				off += n;
			}
		} finally {
			in.close();
		}
		return data;
	}
}
