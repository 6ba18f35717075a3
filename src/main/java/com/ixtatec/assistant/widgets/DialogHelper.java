package com.ixtatec.assistant.widgets;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

import com.boxx.pz.help.k9.R;

public class DialogHelper {

    /**
     * Builds a dialog around the view; the caller shows it.
     */
    public static Dialog createDialog(View view, Activity activity) {
        Dialog dialog = new Dialog(activity, R.style.dialog);
        dialog.setContentView(view);
        return dialog;
    }
}
