/*
 * Shows a spinner dialog and returns it for the caller to pass to dismiss later.
 */
package com.ixtatec.assistant.widgets;

import android.app.Dialog;
import android.content.Context;
import android.widget.ProgressBar;

import com.boxx.pz.help.k9.R;

public class DialogUtils {

    /**
     * Shows a loading dialog that back cannot close.
     */
    public static Dialog showLoading(Context context) {
        Dialog dialog = new Dialog(context, R.style.dialog);
        dialog.setContentView(new ProgressBar(context));
        dialog.setCancelable(false);
        dialog.show();
        return dialog;
    }

    public static void dismiss(Dialog dialog) {
        // Skips null and already hidden dialogs, so it may be called more than once.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
