/*
 * Keeps the open dialog in a static field, so each show first dismisses the one before it.
 */
package com.obtator.imoney.utility;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * One progress dialog at a time.
 */
public class LoadingDialogUtility {
	private static ProgressDialog dialog;

	public static void show(Context context, String message) {
		cancel();
		// The dialog is indeterminate and not cancelable, so it stays until cancel is called.
		dialog = ProgressDialog.show(context, null, message, true, false);
	}

	public static void cancel() {
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
	}
}
