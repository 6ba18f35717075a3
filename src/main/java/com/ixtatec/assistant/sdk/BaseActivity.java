package com.ixtatec.assistant.sdk;

import android.app.Dialog;
import android.support.v4.app.FragmentActivity;

import com.ixtatec.assistant.widgets.DialogUtils;

public class BaseActivity extends FragmentActivity {

    private Dialog loadingDialog;

    public void showLoading() {
        if (loadingDialog == null || !loadingDialog.isShowing()) {
            loadingDialog = DialogUtils.showLoading(this);
        }
    }

    public void hideLoading() {
        DialogUtils.dismiss(loadingDialog);
        loadingDialog = null;
    }
}
