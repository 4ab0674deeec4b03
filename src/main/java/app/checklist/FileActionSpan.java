/*
 * Clickable text span on the about screen that acts on one file path when tapped. Type 0 shows the
 * file's content in an OK dialog titled with the file name. Any other type deletes the file and
 * then calls activity.showAppInfo(). Open, read and close errors are written into the dialog text
 * instead of being thrown.
 */
package app.checklist;

import android.app.AlertDialog;
import android.text.style.ClickableSpan;
import android.view.View;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

import zenveren.chknote.AboutActivity;
import zenveren.chknote.R;

public final class FileActionSpan
extends ClickableSpan {
	public final int type;
	public final AboutActivity activity;
	public final String path;

	public FileActionSpan(AboutActivity activity, String path, int type) {
		this.type = type;
		this.activity = activity;
		this.path = path;
	}

	@Override
	public final void onClick(View view) {
		AboutActivity activity = this.activity;
		String tempStr = this.path;
		switch (this.type) {
			case 0: {
				// Type 0 shows the raw content of the file in a dialog.
				String fileName;
				if (tempStr == null) {
					fileName = "";
				} else {
					// Only the part after the last separator is kept, because getFileStreamPath
					// and openFileInput take a bare name in the app's files directory; for
					// example, "/data/files/a.chknote" gives "a.chknote".
					int sep = tempStr.lastIndexOf(File.separator);
					fileName = sep >= 0 ? tempStr.substring(sep + 1) : tempStr;
				}
				if (tempStr == null) {
					tempStr = "";
				} else {
					int sep = tempStr.lastIndexOf(File.separator);
					if (sep >= 0) {
						tempStr = tempStr.substring(sep + 1);
					}
				}
				StringBuilder fileAndInfo = new StringBuilder();
				// If the file is missing, the dialog shows an empty message under the file-name
				// title.
				if (activity.getFileStreamPath(tempStr).exists()) {
					FileInputStream stream;
					try {
						stream = activity.openFileInput(tempStr);
					} catch (Exception e) {
						stream = null;
						fileAndInfo.append("Failed open file " + tempStr + " for read. " + e.toString());
					}
					if (stream != null) {
						InputStreamReader reader = new InputStreamReader(stream);
						BufferedReader lineReader = new BufferedReader(reader);
						try {
							String line;
							while ((line = lineReader.readLine()) != null) {
								fileAndInfo.append(line);
								// Each line ends with a visible NL marker so that line ends can be
								// seen in the dialog.
								fileAndInfo.append("NL\n");
							}
						} catch (Exception e) {
							fileAndInfo.append("Failed reading file " + tempStr + ". " + e.toString());
						}
						try {
							lineReader.close();
							reader.close();
							stream.close();
						} catch (IOException e) {
							fileAndInfo.append("Failed close file " + tempStr + " after read. " + e.toString());
						}
					}
				}
				String message = fileAndInfo.toString();
				AlertDialog.Builder builder = new AlertDialog.Builder(activity);
				builder.setMessage(message);
				builder.setTitle(fileName);
				builder.setPositiveButton(activity.getString(R.string.popup_ok), null);
				builder.setCancelable(true);
				builder.create().show();
				return;
			}
			default: {
				// Here the full path is used as given, not just the file name, and showAppInfo
				// runs only when the file existed.
				File textFile = new File(tempStr);
				if (textFile.exists()) {
					textFile.delete();
					activity.showAppInfo();
				}
				return;
			}
		}
	}

}
