/*
 * Static helpers for the app center's files and packages. Two folders are made on demand, one on
 * external storage for downloads and one in private storage. The other helpers unpack a zip,
 * delete a folder tree, and hand an apk to the system installer or uninstaller through intents.
 * unzip logs its failures, delete ignores them, and the intent helpers let exceptions pass to the
 * caller.
 */
package org.sytavik.wbpalmstar.plugin.uexapplicationcenter.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * The app center's folders, zip unpacking, deleting, and handing packages to the system's
 * package installer.
 */
public class FileUtil {

	private static final String TAG = FileUtil.class.getSimpleName();
	private static final String APP_FOLDER = "appCenter";

	/**
	 * The folder downloads are saved and widgets unpacked in, on the external storage; made if
	 * missing.
	 */
	public static String getDownloadDir() {
		// The path is rebuilt on every call, so it always points at appCenter/download under the
		// current storage root.
		File dir = new File(Environment.getExternalStorageDirectory(), APP_FOLDER
				+ File.separator + "download");
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir.getAbsolutePath();
	}

	/**
	 * The app center's folder in the app's private files; made if missing.
	 */
	public static String getAppDataDir(Context context) {
		File dir = new File(context.getFilesDir(), APP_FOLDER);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir.getAbsolutePath();
	}

	/**
	 * Unpacks every entry of the zip file under outDir, keeping the entries' folders.
	 */
	public static void unzip(String zipPath, String outDir) {
		ZipInputStream in = null;
		try {
			in = new ZipInputStream(new FileInputStream(zipPath));
			// One 8 KB buffer is reused for the entries' data.
			byte[] buf = new byte[8192];
			ZipEntry entry;
			// getNextEntry ends the previous entry, so the read below returns -1 at the end of the
			// current entry, not at the end of the whole zip.
			while ((entry = in.getNextEntry()) != null) {
				File target = new File(outDir, entry.getName());
				if (entry.isDirectory()) {
					target.mkdirs();
					continue;
				}
				// Parent folders are made here too, because a file's folder entry may come later
				// in the zip or not appear at all.
				target.getParentFile().mkdirs();
				OutputStream out = new FileOutputStream(target);
				int n;
				while ((n = in.read(buf)) != -1) {
					out.write(buf, 0, n);
				}
				out.close();
			}
		} catch (IOException e) {
			// A failure stops the unpacking at that entry. Entries already written stay on disk,
			// and the caller isn't told.
			Utils.printInfo(TAG, "unzip", zipPath + ": " + e);
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Deletes a file, or a folder with everything in it. A null or missing path does nothing.
	 */
	public static void delete(String path) {
		if (path != null) {
			deleteFile(new File(path));
		}
	}

	private static void deleteFile(File file) {
		// listFiles returns null for a plain file or a missing path, which ends the recursion.
		// Children are deleted first because a folder must be empty before it can be deleted.
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				deleteFile(child);
			}
		}
		file.delete();
	}

	public static void installApk(Context context, String apkPath) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(new File(apkPath)),
				"application/vnd.android.package-archive");
		// This flag is needed because the context passed in need not be an activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	public static void uninstallApk(Context context, String pkgName) {
		Intent intent = new Intent(Intent.ACTION_DELETE,
				Uri.parse("package:" + pkgName));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	public static boolean isAppInstalled(Context context, String pkgName) {
		if (pkgName == null) {
			return false;
		}
		try {
			// Flags 0 asks for no extra details; only whether the lookup succeeds matters.
			context.getPackageManager().getPackageInfo(pkgName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
}
