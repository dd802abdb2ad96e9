/*
 * Offers a new version to the user and, on confirmation, downloads it and opens the package
 * installer. check shows the version and description, and OK starts a background download into a
 * folder on external storage named by MyConfig. If a file for that version already exists, the
 * network is skipped. The result is posted to the main thread, where either the installer intent
 * starts or a failure dialog is shown.
 */
package talvimex.sip.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import jc.sanqitongsip.R;

import talvimex.sip.models.UpdateInfo;
import talvimex.sip.utils.MyConfig;

public class DownLoadManager {

	private Context context;
	private UpdateInfo info;
	/**
	 * Bound to the main looper so the download thread can post UI work.
	 */
	private Handler handler = new Handler(Looper.getMainLooper());

	public DownLoadManager(Context context, UpdateInfo info, boolean showResultDialog) {
		this.context = context;
		this.info = info;
	}

	/**
	 * Replaces whatever info the constructor received, and download uses this one.
	 */
	public void check(final UpdateInfo info) {
		this.info = info;
		new TalvimexDialog(context, new TalvimexDialog.TalvimexDialogListener() {
			public void onOkClick() {
				download();
			}

			public void onCancelClick() {
			}
		}, context.getString(R.string.title_warning),
				context.getString(R.string.download_new_version, info.getVersion(), info.getDescription()),
				true, true, false).show();
	}

	private void download() {
		new Thread("download") {
			public void run() {
				File dir = new File(Environment.getExternalStorageDirectory(), MyConfig.getSDCardFolder());
				// The file name includes the version, so app name "X" and version "1.2" give
				// "X_1.2.apk". Each version therefore gets its own file, and an existing one is
				// reused.
				final File file = new File(dir, context.getString(R.string.app_name) + "_" + info.getVersion() + ".apk");
				boolean ok = file.exists();
				if (!ok) {
					try {
						dir.mkdirs();
						HttpURLConnection conn = (HttpURLConnection) new URL(info.getUrl()).openConnection();
						try {
							// Any reply other than 200 is thrown and ends in the catch as a failed
							// download.
							if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
								throw new Exception("HTTP " + conn.getResponseCode());
							}
							InputStream in = conn.getInputStream();
							OutputStream out = new FileOutputStream(file);
							try {
								byte[] buf = new byte[8192];
								int n;
								// The loop stops at end of stream, when read returns -1.
								while ((n = in.read(buf)) > 0) {
									out.write(buf, 0, n);
								}
							} finally {
								out.close();
								in.close();
							}
						} finally {
							conn.disconnect();
						}
						ok = true;
					} catch (Exception e) {
						e.printStackTrace();
						// Deleting a partial file stops a later exists() check from treating it as
						// complete.
						file.delete();
					}
				}
				// Copied into a final variable so the posted Runnable can read it.
				final boolean success = ok;
				handler.post(new Runnable() {
					public void run() {
						if (success) {
							Intent intent = new Intent(Intent.ACTION_VIEW);
							intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							context.startActivity(intent);
						} else {
							new TalvimexDialog(context, null, context.getString(R.string.title_warning),
									context.getString(R.string.download_fail), true, false, false).show();
						}
					}
				});
			}
		}.start();
	}
}
