/*
 * Base activity with a helper that starts an intent from any context, plus one loading dialog that
 * showLoading opens and hideLoading closes.
 */
package com.ixtatec.assistant.sdk;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;

import com.ixtatec.assistant.widgets.DialogUtils;

public class BaseActivity extends FragmentActivity {

    private Dialog loadingDialog;

    /**
     * Starts the intent from any context; from outside an activity it needs a new task.
     */
    protected static void startFrom(Context context, Intent intent) {
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public void showLoading() {
        // A dialog still on screen is reused, so repeated calls show only one; a dismissed one is
        // replaced.
        if (loadingDialog == null || !loadingDialog.isShowing()) {
            loadingDialog = DialogUtils.showLoading(this);
        }
    }

    public void hideLoading() {
        DialogUtils.dismiss(loadingDialog);
        // Cleared so the next showLoading builds a new dialog.
        loadingDialog = null;
    }
}
