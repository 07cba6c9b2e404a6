/*
 * Downloads one file over HTTP on a background thread and writes it to a given path, reporting
 * start, percentage progress and a final result to an optional listener keyed by an app id.
 * onPreExecute sends the start event. doInBackground sends signed headers, copies the body to disk
 * and returns the save path or null. onProgressUpdate relays each published percentage, and
 * onPostExecute turns the returned value into an end or error event. A cancelled task gets neither
 * of those last two events, because AsyncTask then skips onPostExecute.
 */
package org.sytavik.wbpalmstar.plugin.uexapplicationcenter.download;

import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.sytavik.wbpalmstar.platform.certificates.Http;
import org.sytavik.wbpalmstar.plugin.uexapplicationcenter.EUExApplicationCenter;
import org.sytavik.wbpalmstar.plugin.uexapplicationcenter.util.Utils;

public class DownLoadAsyncTask extends AsyncTask<String, Integer, String> {

	private static final String TAG = DownLoadAsyncTask.class.getSimpleName();
	/**
	 * Set from the response Content-Length cast to int, and used as the divisor for progress
	 * percentages.
	 */
	private int mTotalSize = 0;
	private int mDownloadedSize = 0;
	private String mFileUrl;
	private String mSavePath;
	/**
	 * Stays null until a listener is set; every callback is guarded, so a task without one still
	 * downloads.
	 */
	private DownLoadAsyncTaskListener mDownloadListener;
	private String mAppId;

	public interface DownLoadAsyncTaskListener {
		public void onDownloadStart(String appId);

		public void onDownloadProgress(String appId, int progress);

		public void onDownloadError(String appId);

		public void onDownloadEnd(String appId, String path);
	}

	public DownLoadAsyncTask(String appId, String fileUrl, String savePath) {
		this.mAppId = appId;
		this.mFileUrl = fileUrl;
		this.mSavePath = savePath;
	}

	public void setDownLoadAsyncTaskListener(
			DownLoadAsyncTaskListener downloadListener) {
		mDownloadListener = downloadListener;
	}

	@Override
	protected void onPreExecute() {
		Utils.printInfo(TAG, "onPreExecute");
		if (mDownloadListener != null) {
			mDownloadListener.onDownloadStart(mAppId);
		}
	}

	@Override
	protected String doInBackground(String... params) {
		// A missing URL or save path ends the task with null, which onPostExecute reports as an
		// error.
		if (TextUtils.isEmpty(mFileUrl) || TextUtils.isEmpty(mSavePath)) {
			return null;
		}
		RandomAccessFile out = null;
		HttpGet request = null;
		try {
			// Characters listed in the second argument are left as they are, so the URL keeps its
			// structure while other characters are percent-encoded; for example, a space becomes
			// %20.
			String inDLUrl = Uri.encode(mFileUrl, "/?:=&#@+$");
			Utils.printInfo(TAG, "doInBackground", "url = " + inDLUrl);
			request = new HttpGet(inDLUrl);
			// One timestamp feeds both signed headers, so the two agree.
			long timeStamp = System.currentTimeMillis();
			request.addHeader("appverify",
					HttpHeader.getAppVerifyValue(null, timeStamp));
			request.addHeader("x-mas-app-id", EUExApplicationCenter.appId);
			request.addHeader(
					"varifyApp",
					HttpHeader.getMD5Code(EUExApplicationCenter.appId + ":"
							+ EUExApplicationCenter.key + ":" + timeStamp)
							+ ";" + timeStamp + ";");

			HttpClient httpClient = Http.getHttpClient(60000);
			File targetFile = new File(mSavePath);
			if (!targetFile.getParentFile().exists()) {
				targetFile.getParentFile().mkdirs();
			}

			// RandomAccessFile in rw mode does not truncate, so an older, longer file would keep
			// its tail past the new bytes; deleting it first avoids that.
			if (targetFile.exists())
				targetFile.delete();

			HttpResponse httpResponse = httpClient.execute(request);
			int responseStatusCode = httpResponse.getStatusLine()
					.getStatusCode();
			// Only 200 and 206 carry on. Any other status is a failed download.
			if (HttpStatus.SC_OK != responseStatusCode
					&& HttpStatus.SC_PARTIAL_CONTENT != responseStatusCode) {
				return null;
			}
			// Content-Length is -1 when the server does not send it, so such responses also fail
			// the size check below.
			mTotalSize = (int) httpResponse.getEntity().getContentLength();
			if (mTotalSize < 500) {
				Utils.printInfo(TAG, "doInBackground", "connect failed, size="
						+ mTotalSize);
				// Returning null makes onPostExecute report the error on the main thread.
				return null;
			}
			out = new RandomAccessFile(mSavePath, "rw");
			BufferedInputStream bis = new BufferedInputStream(httpResponse
					.getEntity().getContent());
			// A read buffer of 300 × 1024 bytes.
			byte[] buf = new byte[307200];
			int numread = 0;
			// 读完或任务被取消时结束
			while ((numread = bis.read(buf, 0, buf.length)) != -1) {
				// Checked after each read. The bytes of that read are not written, and the partial
				// file stays on disk.
				if (isCancelled()) {
					break;
				}
				mDownloadedSize += numread;
				out.write(buf, 0, numread);
				// Float division keeps the fraction: 150000 of 600000 bytes gives 0.25, times 100,
				// so 25 is published.
				publishProgress((int) (((float) mDownloadedSize / mTotalSize) * 100));

			}
		} catch (Exception e) {
			// Any failure, from the network or the file, ends with null and so with the error
			// callback.
			e.printStackTrace();
			return null;
		} finally {
			if (out != null)
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			// Aborting closes the response stream and its connection on every path, a cancelled
			// download included, without reading the rest of the body.
			if (request != null)
				request.abort();
		}
		return mSavePath;
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		// Only the first value is used, since each publishProgress call passes one percentage.
		Utils.printInfo(TAG, "onProgressUpdate", "progress = " + values[0]);
		if (mDownloadListener != null) {
			mDownloadListener.onDownloadProgress(mAppId, values[0]);
		}
	}

	@Override
	protected void onPostExecute(String result) {
		Utils.printInfo(TAG, "onPostExecute", "result = " + result);
		// A null result is a failed download, reported once, here on the main thread.
		if (mDownloadListener != null) {
			if (result == null) {
				mDownloadListener.onDownloadError(mAppId);
			} else {
				mDownloadListener.onDownloadEnd(mAppId, result);
			}
		}
	}

}
