/*
 * Copies the bundled database from assets/data/nhactrutinh.db into the app's databases folder,
 * under the file name DatabaseHelper opens, when the file is missing or an update is forced.
 */
package com.lanvania.nhactrutinh.database;

import android.content.Context;
import android.os.Build;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class DatabaseFiles {
	public static String getDatabasePath(Context context) {
		String path;
		int sdkVersion = Build.VERSION.SDK_INT;
		// Both branches name the same app-private databases folder; from API 17 on, the path comes
		// from ApplicationInfo instead of a fixed prefix.
		if (sdkVersion >= 17) {
			path = context.getApplicationInfo().dataDir + "/databases/nhactrutinh.db";
		} else {
			path = "/data/data/" + context.getPackageName() + "/databases/nhactrutinh.db";
		}
		return path;
	}

	public static void copyDatabase(Context context, boolean isUpdate) {
		try {
			File dbFile = new File(getDatabasePath(context));
			if (!dbFile.exists() || isUpdate) {
				File dbFileFolder = dbFile.getParentFile();
				if (!dbFileFolder.exists()) {
					dbFileFolder.mkdirs();
				}
				// An existing file is overwritten, because FileOutputStream truncates it.
				dbFile.createNewFile();
				OutputStream outputStream = new FileOutputStream(dbFile);
				InputStream inputStream = context.getAssets().open("data/nhactrutinh.db");

				int length;
				byte[] buffer = new byte[1024];
				// read returns -1 at end of stream, which ends the loop, and only the bytes read
				// in each pass are written.
				while ((length = inputStream.read(buffer)) > 0) {
					outputStream.write(buffer, 0, length);
				}
				inputStream.close();
				outputStream.flush();
				outputStream.close();
			}
		} catch (Exception e) {
			// A partial copy is removed, so the next launch copies the file again.
			new File(getDatabasePath(context)).delete();
		}
	}

}
