/*
 * Shows a titled dialog with one button that calls listener.onClick when it is pressed.
 */
package com.obtator.imoney.utility;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.obtator.imoney.listener.OnButtonClickListener;

public class AlertDialogUtility {
	public static void alert(Context context, String message, String title, String button,
			final OnButtonClickListener listener) {
		new AlertDialog.Builder(context).setTitle(title).setMessage(message)
				.setPositiveButton(button, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// listener must not be null, or pressing the button throws.
						listener.onClick();
					}
				}).show();
	}
}
