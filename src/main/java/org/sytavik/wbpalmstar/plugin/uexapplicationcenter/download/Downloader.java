/*
 * Starts and tracks downloads through one process-wide instance that allows at most one running
 * task per app id. A map from app id to task is filled before each task starts. The wrapped
 * listener removes the entry when the task ends or fails, and cancelDownload removes it on cancel,
 * so the same id can then be downloaded again.
 */
package org.sytavik.wbpalmstar.plugin.uexapplicationcenter.download;

import android.text.TextUtils;

import java.util.HashMap;

import org.sytavik.wbpalmstar.plugin.uexapplicationcenter.util.Utils;

public class Downloader {

	/**
	 * Created on the first getInstance call and reused after that.
	 */
	private static Downloader mInstance;
	private static final String TAG = Downloader.class.getSimpleName();
	private HashMap<String, DownLoadAsyncTask> mDownloadTaskMap;

	public interface DownloaderCallback {
		public void onDownloadStart(String appId);

		public void onDownloadProgress(String appId, int progress);

		public void onDownloadError(String appId);

		public void onDownloadEnd(String appId, String path);
	}

	private Downloader() {
		mDownloadTaskMap = new HashMap<String, DownLoadAsyncTask>();
	}

	public static Downloader getInstance() {
		if (mInstance == null) {
			mInstance = new Downloader();
		}
		return mInstance;
	}

	public void download(String appId, String url, String savePath,
			final DownloaderCallback callback) {

		// An empty app id, URL or path returns without any callback.
		if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(url)
				|| TextUtils.isEmpty(savePath)) {
			return;
		}
		Utils.printInfo(TAG, "download", "appId=" + appId + ", url=" + url
				+ ", path=" + savePath);
		// 同一appId的下载任务已存在时不再重复下载
		DownLoadAsyncTask downloadTask = mDownloadTaskMap.get(appId);
		// A second request for an id that is already running is ignored, and its callback is never
		// attached.
		if (downloadTask == null) {
			downloadTask = new DownLoadAsyncTask(appId, url, savePath);
			if (callback != null) {
				downloadTask
						.setDownLoadAsyncTaskListener(new DownLoadAsyncTask.DownLoadAsyncTaskListener() {

							@Override
							public void onDownloadStart(String appId) {
								callback.onDownloadStart(appId);
							}

							@Override
							public void onDownloadProgress(String appId,
									int progress) {
								callback.onDownloadProgress(appId, progress);
							}

							@Override
							public void onDownloadError(String appId) {
								// The entry is removed before the caller hears of the result, so
								// the caller may start a fresh download for the same id from
								// inside the callback.
								mDownloadTaskMap.remove(appId);
								callback.onDownloadError(appId);
							}

							@Override
							public void onDownloadEnd(String appId, String path) {
								mDownloadTaskMap.remove(appId);
								callback.onDownloadEnd(appId, path);
							}
						});
			}
			// The task is registered before execute, because execute runs onPreExecute, and with
			// it the start callback, before it returns.
			mDownloadTaskMap.put(appId, downloadTask);
			downloadTask.execute();
		}
	}

	public void cancelDownload(String appId) {
		Utils.printInfo(TAG, "cancelDownload", "key=" + appId);
		DownLoadAsyncTask downloadTask = mDownloadTaskMap.get(appId);
		if (downloadTask != null) {
			// Cancelling makes AsyncTask skip onPostExecute, so neither end nor error reaches the
			// caller; an unknown id does nothing.
			mDownloadTaskMap.remove(appId);
			downloadTask.cancel(true);
		}
	}
}
